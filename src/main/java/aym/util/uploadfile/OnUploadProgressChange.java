/*
 * Reports bytes sent so far against the total, headers included.
 */
package aym.util.uploadfile;

/**
 * 上传进度：已发送的字节数与总字节数
 */
public interface OnUploadProgressChange {
	void onProgressChange(int cp, int tl);
}
