/*
 * Base record for a method call that RunMITUtil runs on a worker thread; each subclass says
 * whether the target is a class or an object.
 */
package aym.util.runmetodinthread;

/**
 * 需要在线程中运行的方法的相关信息：方法名、参数、运行后在主线程的回调
 */
public abstract class RunMITQueue {

	private String methodName;
	private Object[] parms = new Object[0];
	private RunMITUtil.IRunMITCallBack callBack;

	/** 为 true 时调用类的静态方法，否则调用实例的方法 */
	abstract boolean isStaticClass();

	String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	Object[] getParms() {
		return parms;
	}

	public void setParms(Object[] parms) {
		// A null array becomes an empty one, so RunMITUtil then looks for a no-argument method.
		this.parms = parms == null ? new Object[0] : parms;
	}

	RunMITUtil.IRunMITCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(RunMITUtil.IRunMITCallBack callBack) {
		this.callBack = callBack;
	}
}
