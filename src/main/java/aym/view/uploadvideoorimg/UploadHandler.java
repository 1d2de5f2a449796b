/*
 * Process-wide Handler on the main looper for upload messages. what 4 writes a percentage into the
 * ProgressDialog; what 3 stores the result and broadcasts UploadedBR within the app's own package.
 * getHandler always returns the same instance, so upload state outlives a recreated screen. init
 * must hand over the current dialog before any message arrives, and reset clears the state once
 * the result has been read.
 */
package aym.view.uploadvideoorimg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UploadVideoOrImgView 的上传结果：what 4 为进度，显示在对话框中；what 3 为结果，保存后广播 "UploadedBR"
 * 结束界面。界面重建时仍是同一个 handler，所以上传中的状态不丢失
 */
public class UploadHandler extends Handler {
	private static final String NO_UPLOAD = "Error:未上传";
	private static UploadHandler handler;
	private ProgressDialog pd;
	private boolean pdIsShow;
	private String msg = NO_UPLOAD;

	private UploadHandler() {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
	}

	public static synchronized UploadHandler getHandler() {
		if (handler == null) {
			handler = new UploadHandler();
		}
		return handler;
	}

	public void init(ProgressDialog pd) {
		this.pd = pd;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 4) {
			pdIsShow = true;
			// message.obj is appended as it is, so 42 is shown as 已上传 42%.
			pd.setMessage("已上传 " + message.obj + "%");
		} else if (message.what == 3) {
			pdIsShow = false;
			msg = String.valueOf(message.obj);
			// setPackage keeps the broadcast inside this app's package.
			pd.getContext().sendBroadcast(new Intent("UploadedBR").setPackage(pd.getContext().getPackageName()));
		}
	}

	/** 是否正在上传 */
	public boolean isPdIsShow() {
		return pdIsShow;
	}

	/** 上传的结果，失败时以 "Error:" 开头 */
	public String getMsg() {
		return msg;
	}

	/** 结果交出后复位 */
	public void reset() {
		pdIsShow = false;
		msg = NO_UPLOAD;
	}
}
