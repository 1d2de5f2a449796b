/*
 * Runnable, meant for a worker thread, that calls one HTTP endpoint and reports back through a
 * Handler. run encodes the parameter map and sends it in the query string for GET or as a form
 * body for POST. It then packs either the response text or an error string into a single Message.
 * setMsgTag must be called before the runnable starts for the tag to reach the message; read is
 * shared with the multipart uploader.
 */
package aym.util.getservicesdata;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求 ip + actionName，参数以 GET 查询串或 POST 表单发送。结果发给 handler：
 * what 0 为成功，obj 为返回的文本；what 1 为失败，obj 为错误信息；arg2 为 setMsgTag 的标识
 */
public class GetServicesDataRunnable implements Runnable {
	private final String ip;
	private final String actionName;
	private final Map<String, Object> params;
	private final Handler handler;
	private final boolean isGet;
	private int msgTag;

	public GetServicesDataRunnable(String ip, String actionName, Map<String, Object> params, Handler handler, boolean isGet) {
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.handler = handler;
		this.isGet = isGet;
	}

	public void setMsgTag(int msgTag) {
		this.msgTag = msgTag;
	}

	@Override
	public void run() {
		// The message is obtained before the try so that a failure at any step still sends exactly
		// one reply.
		Message msg = handler.obtainMessage();
		msg.arg2 = msgTag;
		try {
			String query = encode(params);
			String url = ip + actionName;
			if (isGet && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (!isGet) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200 counts as success; 201 or 204 also come back as what 1, with text such as
			// "HTTP 204".
			if (code == HttpURLConnection.HTTP_OK) {
				msg.what = 0;
				msg.obj = read(conn.getInputStream());
			} else {
				msg.what = 1;
				msg.obj = "HTTP " + code;
			}
			conn.disconnect();
		} catch (Exception e) {
			msg.what = 1;
			msg.obj = e.getClass().getName() + ":" + e.getMessage();
		}
		handler.sendMessage(msg);
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs follow the map's iteration order, and a null value is sent as the text "null".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** 读出整个流的 UTF-8 文本并关闭流 */
	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
		// two reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
