/*
 * Builds a multipart body by hand: one part per text parameter, then the file part, then the
 * closing boundary. The exact byte total is computed up front so the request streams with a fixed
 * length. The callback gets byte counts after the header block, after each file chunk, and once at
 * the end.
 */
package aym.util.uploadfile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import aym.util.getservicesdata.GetServicesDataRunnable;

/**
 * 以 multipart/form-data 上传文件与常规参数，边发送边报告进度
 */
public final class SocketHttpRequester {
	private static final String BOUNDARY = "---------7d4a6d158c9";

	/**
	 * @return 服务器返回的文本；非 200 时为 "Error:" 加状态码
	 */
	public static String post(String actionUrl, Map<String, String> params, FormFile formFile,
			OnUploadProgressChange change) throws Exception {
		StringBuilder head = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				head.append("--").append(BOUNDARY).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
						.append(entry.getValue()).append("\r\n");
			}
		}
		head.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(formFile.getParameterName())
				.append("\"; filename=\"").append(formFile.getFileName()).append("\"\r\n")
				.append("Content-Type: ").append(formFile.getContentType()).append("\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] endBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		// Must match the bytes written exactly, or fixed-length streaming fails. A 200-byte header
		// block, a 1000-byte file and the 28-byte trailer give 1228.
		int total = headBytes.length + (int) formFile.getFile().length() + endBytes.length;

		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Fixed-length mode sends the body as it is written instead of buffering all of it to
		// learn its size.
		conn.setFixedLengthStreamingMode(total);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		out.write(headBytes);
		int sent = headBytes.length;
		change.onProgressChange(sent, total);
		InputStream in = new FileInputStream(formFile.getFile());
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				// 取消上传时中断线程，并断开连接
				if (Thread.currentThread().isInterrupted()) {
					conn.disconnect();
					throw new InterruptedIOException("cancel");
				}
				out.write(buffer, 0, len);
				sent += len;
				change.onProgressChange(sent, total);
			}
		} finally {
			in.close();
		}
		out.write(endBytes);
		out.close();
		change.onProgressChange(total, total);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return "Error:" + code;
		}
		String body = GetServicesDataRunnable.read(conn.getInputStream());
		conn.disconnect();
		return body;
	}
}
