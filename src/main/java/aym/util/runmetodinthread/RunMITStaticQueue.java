/*
 * Queue variant whose call goes to a public static method of the class set with setCls.
 */
package aym.util.runmetodinthread;

/**
 * 表示需要在线程中运行的某个类的静态方法
 */
public class RunMITStaticQueue extends RunMITQueue {

	@Override
	final boolean isStaticClass() {
		return true;
	}

	/** 静态方法所在的类 */
	private Class<?> cls;

	Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}
}
