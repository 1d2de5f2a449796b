/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served: a notification clicked
 * (action type 0) or cleared (1).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long actionType;
	private final String content;
	private final String customContent;

	XGPushClickedResult(long actionType, String content, String customContent) {
		this.actionType = actionType;
		this.content = content;
		this.customContent = customContent;
	}

	public long getActionType() { return actionType; }
	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", content=" + content + "]";
	}
}
