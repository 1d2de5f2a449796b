/*
 * State of one file upload shared between the caller and the uploading thread. The request data is
 * fixed at construction; progress, result and the cancel flag change while the upload runs.
 */
package aym.util.upload;

import java.io.File;
import java.util.Map;

/**
 * UploadService 的一个上传：文件、地址与参数，上传中的进度与结束后的结果
 */
public class UploadQueue {
	private final int id;
	private final File file;
	private final String fileParam;
	private final String actionUrl;
	private final Map<String, String> params;
	private boolean cancel;
	private Thread thread;
	/**
	 * Starts at "0.00", the same two-decimal format ProgressGet100Util produces.
	 */
	private String progress = "0.00";
	private String result;

	public UploadQueue(int id, File file, String fileParam, String actionUrl, Map<String, String> params) {
		this.id = id;
		this.file = file;
		this.fileParam = fileParam;
		this.actionUrl = actionUrl;
		this.params = params;
	}

	public int getId() { return id; }
	public File getFile() { return file; }
	public String getFileParam() { return fileParam; }
	public String getActionUrl() { return actionUrl; }
	public Map<String, String> getParams() { return params; }

	public boolean isCancel() {
		return cancel;
	}

	/** 取消时中断正在上传的线程 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
		// Before setThread has run there is no thread to interrupt, so only the flag records the
		// cancellation.
		if (cancel && thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Package-private, so only the upload code can attach its worker thread.
	 */
	void setThread(Thread thread) { this.thread = thread; }

	/** 已完成的百分比，如 "45.00" */
	public String getProgress() { return progress; }
	void setProgress(String progress) { this.progress = progress; }

	/** 上传结束前为 null；结束后为服务器返回的文本，失败时以 "Error:" 开头 */
	public String getResult() { return result; }
	void setResult(String result) { this.result = result; }
}
