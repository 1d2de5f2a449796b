/*
 * Runs a queued method call by reflection on a new thread for each request, then posts the queue's
 * callback to the main thread. A call that fails for any reason is only logged. The callback still
 * runs in that case, so it cannot tell success from failure.
 */
package aym.util.runmetodinthread;

import android.os.Handler;
import android.os.Looper;

import aym.util.log.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 在工作线程中运行队列所指的方法，运行结束后在主线程回调队列的 IRunMITCallBack
 */
public final class RunMITUtil {
	private static final String TAG = "RunMITUtil";
	private static RunMITUtil util;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called
	 * runQueue.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private RunMITUtil() {
	}

	public static synchronized RunMITUtil init() {
		if (util == null) {
			util = new RunMITUtil();
		}
		return util;
	}

	public void runQueue(final RunMITQueue queue) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					invoke(queue);
				} catch (Exception e) {
					Log.e(TAG, "run " + queue.getMethodName() + " failed", e);
				}
				if (queue.getCallBack() != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							queue.getCallBack().onRuned(queue);
						}
					});
				}
			}
		}).start();
	}

	/** 按方法名与参数个数查找方法，参数按反射规则拆箱并放宽（如 Integer 对 long） */
	private void invoke(RunMITQueue queue) throws Exception {
		Object target = null;
		Class<?> cls;
		if (queue.isStaticClass()) {
			cls = ((RunMITStaticQueue) queue).getCls();
		} else {
			// Any non-static queue must be a RunMITObjectQueue; other subclasses fail this cast.
			target = ((RunMITObjectQueue) queue).getObject();
			cls = target.getClass();
		}
		Object[] parms = queue.getParms();
		IllegalArgumentException mismatch = null;
		// Only public methods are seen. Overloads with the right name, arity and static-ness are
		// tried in turn, and an IllegalArgumentException from a type mismatch moves on to the next
		// one.
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(queue.getMethodName()) || method.getParameterTypes().length != parms.length
					|| Modifier.isStatic(method.getModifiers()) != queue.isStaticClass()) {
				continue;
			}
			try {
				method.invoke(target, parms);
				return;
			} catch (IllegalArgumentException e) {
				mismatch = e;
			}
		}
		throw mismatch != null ? mismatch : new NoSuchMethodException(cls.getName() + "." + queue.getMethodName());
	}

	public interface IRunMITCallBack {
		void onRuned(RunMITQueue runMITQueue);
	}
}
