/*
 * Bound Android service that keeps a list of upload queues and starts one background upload thread
 * for each newly added queue. Clients reach the instance through the binder, add queues, and then
 * read progress and results from the queue objects. A main-looper handler updates those objects
 * from the upload thread's messages. stopQueue flags a queue as cancelled by id, which turns its
 * final result into a cancel error.
 */
package aym.util.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import aym.util.uploadfile.UploadFileThread;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UploadService extends Service {
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Entries are only ever added, never removed, so finished queues stay in the list.
	 */
	private List<UploadQueue> queues;
	
	public UploadService()
	{
		queues=new Vector<UploadQueue>();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new UploadServiceBinder();
	}
	
	public class UploadServiceBinder extends Binder
	{
		public UploadService getService()
		{
			return UploadService.this;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The id acts as the key: if a queue with the same id is already listed, that queue is
	 * returned and no second upload starts.
	 */
	public UploadQueue addUpLoadQueue(UploadQueue queue)
	{
		boolean isExist=false;
		for (Iterator iterator = queues.iterator(); iterator.hasNext();) {
			UploadQueue item=(UploadQueue) iterator.next();
			if(item.getId()==queue.getId())
			{
				isExist=true;
				queue=item;
				break;
			}
		}
		if(!isExist){
			synchronized (queues) {
				queues.add(queue);
			}
			startUpLoad(queue);
		}
		
		return queue;
	}
	
	public List<UploadQueue> getQueueList() { return queues; }
	
	public void stopQueue(int queueId)
	{
		for (Iterator iterator = queues.iterator(); iterator.hasNext();) {
			UploadQueue item = (UploadQueue) iterator.next();
			if(queueId==item.getId())
			{
				synchronized (item) {
					item.setCancel(true);
				}
				break;
			}
		}
	}
	
	
	private void startUpLoad(final UploadQueue queue)
	{
		// what 1 is the result, what 2 the progress of this queue's upload
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// This runs on the main thread, so queue fields change on the UI thread; any other
				// what, here 1, carries the final state string.
				if (msg.what == 2) {
					queue.setProgress(String.valueOf(msg.obj));
				} else {
					queue.setResult(queue.isCancel() ? "Error:cancel" : String.valueOf(msg.obj));
				}
			}
		};
		Thread thread = new Thread(new UploadFileThread(handler, queue.getFile(), queue.getFileParam(),
				queue.getActionUrl(), queue.getParams(), 1, 2));
		// stopQueue interrupts this thread through the queue
		queue.setThread(thread);
		thread.start();
	}
}
