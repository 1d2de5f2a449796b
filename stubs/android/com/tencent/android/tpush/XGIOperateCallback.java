/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served: the result of a registration.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
