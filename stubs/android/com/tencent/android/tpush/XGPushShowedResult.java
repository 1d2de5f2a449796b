/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served: a notification shown.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final String url;
	private final String activity;

	XGPushShowedResult(long msgId, String title, String content, String customContent, String url, String activity) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.url = url;
		this.activity = activity;
	}

	public long getMsgId() { return msgId; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }
	public String getUrl() { return url; }
	public String getActivity() { return activity; }
}
