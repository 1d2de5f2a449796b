/*
 * Sends a form-encoded POST and reports the outcome on the main thread through a ResponseCallBack.
 * doPost blocks the calling thread while it connects. It builds the Class, Function and Params
 * fields, with the params map sent as Gson JSON. Each kind of failure maps to an index into
 * R.array.getdata_msg, and the result is posted once to a main-looper Handler. isOk and isOk1 then
 * read the status inside MessageContent.
 */
package com.telrivia.util.getdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import aym.util.getservicesdata.GetServicesDataRunnable;
import aym.util.json.JsonMap;
import aym.util.log.Log;
import aym.view.toast.Toast;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 向服务器 POST 请求：Class(可选)、Function 与 Params(参数的 Json)，在调用者的线程中执行，
 * 结果在主线程回调。成功时 response(返回内容, what, -1)，失败时 response(null, what, i)，
 * i 为 R.array.getdata_msg 中提示的下标
 */
public class GetData {
	private static final String TAG = "GetData";
	/** R.array.getdata_msg 的下标 */
	public static final int ERROR_RESULT = 0, ERROR_TIMEOUT = 1, ERROR_NOT_CONNECTED = 2, ERROR_SERVER = 3;
	/**
	 * A main-looper handler, so callbacks run on the UI thread even though doPost runs on the
	 * caller's thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Toast toast;
	private final Gson gson = new Gson();

	public interface ResponseCallBack {
		void response(String msage, int what, int index);
	}

	public GetData(Context context) {
		toast = new Toast(context);
	}

	/**
	 * Same as the six-argument form, without a Class field.
	 */
	public void doPost(ResponseCallBack callBack, String url, Map<String, Object> params, String function, int what) {
		doPost(callBack, url, params, null, function, what);
	}

	public void doPost(final ResponseCallBack callBack, String url, Map<String, Object> params, String className,
			String function, final int what) {
		String body = null;
		// -1 means success; any failure below replaces it with an error index.
		int index = -1;
		try {
			StringBuilder form = new StringBuilder();
			// When className is null, Class is left out of the form entirely.
			if (className != null) {
				form.append("Class=").append(URLEncoder.encode(className, "UTF-8")).append('&');
			}
			form.append("Function=").append(URLEncoder.encode(function, "UTF-8"));
			// A null map is sent as the empty JSON object {}.
			form.append("&Params=").append(URLEncoder.encode(params == null ? "{}" : gson.toJson(params), "UTF-8"));
			Log.d(TAG, url + " " + form);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read; if either runs out, the SocketTimeoutException
			// branch handles it.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes ERROR_SERVER with a null body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				body = GetServicesDataRunnable.read(conn.getInputStream());
			} else {
				index = ERROR_SERVER;
			}
			conn.disconnect();
		} catch (SocketTimeoutException e) {
			index = ERROR_TIMEOUT;
		} catch (ConnectException | UnknownHostException e) {
			index = ERROR_NOT_CONNECTED;
		} catch (Exception e) {
			// Anything else becomes ERROR_RESULT, including a NetworkOnMainThreadException when
			// doPost is called on the UI thread.
			Log.e(TAG, function + " failed", e);
			index = ERROR_RESULT;
		}
		final String msage = body;
		final int error = index;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.response(msage, what, error);
			}
		});
	}

	/** MessageContent 中 ResponseStatus 的 Code 为 "1" 时为真，否则提示其 Message */
	public boolean isOk(JsonMap<String, Object> content) {
		if (isOk1(content)) {
			return true;
		}
		// Shows the server's Message text before returning false.
		toast.showToast(content.getJsonMap("ResponseStatus").getStringNoNull("Message"));
		return false;
	}

	/** 同 isOk，但不提示 */
	public boolean isOk1(JsonMap<String, Object> content) {
		return "1".equals(content.getJsonMap("ResponseStatus").getStringNoNull("Code"));
	}
}
