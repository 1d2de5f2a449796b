/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served: a registration result.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() { return token; }

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
