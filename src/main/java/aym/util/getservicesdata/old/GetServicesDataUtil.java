/*
 * Keeps pending server requests in a shared list keyed by an int tag, starts each request on its
 * own thread through a runnable that is given this Handler, and matches each reply message back to
 * its request by tag. On a match it stores the reply text and success flag, calls the request's
 * callback, and then removes the request. Requests must be registered through getData before their
 * reply arrives; a reply whose tag matches no pending request is ignored.
 */
package aym.util.getservicesdata.old;

import android.os.Handler;
import android.os.Message;

import aym.util.getservicesdata.GetServicesDataRunnable;

import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * 简化服务器端数据请求工具类，以前的版本，已经抛弃
 */
@Deprecated
public final class GetServicesDataUtil {
    /**
     * Single shared instance, created on the first call to init and returned by every later call.
     */
    private static GetServicesDataUtil util;
    private List<GetServicesDataQueue> queues = new Vector<GetServicesDataQueue>();// 请求队列

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's arg2 is looked up as a request tag.
            GetServicesDataQueue queue = getQueueInQueuesByTag(msg.arg2);
            if (queue != null) {
                queue.setInfo(msg.obj.toString());
                // A what of 0 counts as success; any other value counts as failure.
                queue.setOk(msg.what == 0);
                queue.getCallBack().onLoaded(queue);
                // Removal happens after the callback, so a getData call made inside the callback
                // still sees this tag as taken.
                synchronized (queues) {
                    queues.remove(queue);
                }
            }
        }
    };

    @Deprecated
    public GetServicesDataUtil() {

    }

    public static GetServicesDataUtil init() {
        if (util == null) {
            util = new GetServicesDataUtil();
        }
        return util;
    }

    /**
     * 请求数据
     *
     * @param queue
     * @return
     */
    public int getData(GetServicesDataQueue queue) {
        // A tag of 0 means unset. A nonzero tag set by the caller is kept unchecked, and if two
        // pending requests share it, the lookup matches the one earlier in the list.
        if (queue.getTag() == 0) {
            queue.setTag(createTag());
        }
        synchronized (queues) {
            queues.add(queue);
        }
        GetServicesDataRunnable runnable = new GetServicesDataRunnable(queue.getIp(), queue.getActionName(),
                queue.getParams(), handler, queue.isGet());
        runnable.setMsgTag(queue.getTag());
        Thread thread = new Thread(runnable);
        thread.start();
        return queue.getTag();
    }

    /**
     * 设置唯一标识
     */
    private int createTag() {
        Random random = new Random();
        int tag = random.nextInt();
        GetServicesDataQueue queue = getQueueInQueuesByTag(tag);
        // Draws again while the random tag equals one already pending.
        if (queue != null) {
            tag = createTag();
        }
        return tag;
    }

    /**
     * 根据标识获取该请求队列
     *
     * @param tag
     * @return
     */
    private GetServicesDataQueue getQueueInQueuesByTag(int tag) {
        GetServicesDataQueue queue = null;
        // Linear scan that returns the first request with this tag, or null if none has it.
        int j = queues.size();
        for (int i = 0; i < j; i++) {
            if (queues.get(i).getTag() == tag) {
                queue = queues.get(i);
                break;
            }
        }
        return queue;
    }

    public interface IGetDataCallBack {
        void onLoaded(GetServicesDataQueue queue);
    }
}
