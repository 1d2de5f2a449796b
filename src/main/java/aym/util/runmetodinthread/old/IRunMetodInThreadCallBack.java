/*
 * Callback reporting either a failure's exception or a successful result object.
 */
package aym.util.runmetodinthread.old;

public interface IRunMetodInThreadCallBack{
	public void onError(Exception e);
	public void onSucess(Object res);
}
