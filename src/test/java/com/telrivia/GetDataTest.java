/*
 * Drives GetData.doPost against the test server and checks what reaches its response callback for
 * an answered request, a refusal, a malformed call, an HTTP error and a stopped server. Each
 * request runs on the ThreadPoolManager pool while the test thread waits for the callback to
 * record it. The assertions then read the callback's three arguments: the body, the value passed
 * as doPost's last argument, and an index that is -1 on success.
 */
package com.telrivia;

import static org.junit.Assert.*;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetDataTest extends AppTest {
	private final List<Object[]> answers = new ArrayList<>();
	/**
	 * Records each callback as {body, echoed value, message index}; post clears the list before
	 * every request, so element 0 belongs to the request just sent.
	 */
	private final GetData.ResponseCallBack callBack = (msage, what, index) -> answers.add(new Object[] { msage, what, index });

	private Object[] post(String url, HashMap<String, Object> params, String cls, String function) throws Exception {
		GetData getData = new GetData(app);
		answers.clear();
		ThreadPoolManager.getInstance().execute(() -> getData.doPost(callBack, url, params, cls, function, 7));
		waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	@Test
	public void answeredRefusedAndFailedRequests() throws Exception {
		GetData getData = new GetData(app);
		HashMap<String, Object> params = new HashMap<>();
		params.put("Type", "1");
		// the app's own host name, reached through the proxy setting alone
		Object[] config = post("http://app.courier.example/CommandHandler.ashx", params, "Config", "GetAppConfig");
		// The 7 given to doPost comes back unchanged as the second argument, and an index of -1
		// marks an answer that has a body.
		assertEquals(7, config[1]);
		assertEquals(-1, config[2]);
		JsonMap<String, Object> content = JsonParseHelper.getJsonMap((String) config[0]).getJsonMap("MessageContent");
		assertTrue(getData.isOk1(content));
		// The config entry at position 1 carries the service phone key.
		assertEquals("ServiceTel", content.getList_JsonMap("Result").get(1).getStringNoNull("ConfigKey"));
		// the server logs a request once it has answered
		waitFor(() -> server.requests.contains("GetAppConfig {\"Type\":\"1\"}"));

		// refused: Code 0, isOk shows the reason
		params.clear();
		params.put("CourierCode", "13800000001");
		params.put("Password", "wrong1");
		Object[] refused = post("http://app.courier.example/CommandHandler.ashx", params, null, "CheckCourierLogin");
		JsonMap<String, Object> refusal = JsonParseHelper.getJsonMap((String) refused[0]).getJsonMap("MessageContent");
		assertFalse(getData.isOk(refusal));
		assertEquals("密码错误", toast());

		// a missing parameter or an unknown function: ResultFlag 0 with ErrorMessage
		Object[] missing = post("http://app.courier.example/CommandHandler.ashx", null, null, "CheckCourierLogin");
		assertEquals("0", JsonParseHelper.getJsonMap((String) missing[0]).getStringNoNull("ResultFlag"));
		assertTrue(JsonParseHelper.getJsonMap((String) missing[0]).getStringNoNull("ErrorMessage").contains("CourierCode"));

		// HTTP errors and an unreachable server give the index of the message to show
		Object[] notFound = post("http://app.courier.example/nothing.ashx", params, null, "X");
		// A path the server doesn't serve gives no body and index 3.
		assertNull(notFound[0]);
		assertEquals(3, notFound[2]);
		server.stop();
		Object[] down = post("http://app.courier.example/CommandHandler.ashx", params, null, "CheckCourierLogin");
		// With the server stopped the index is 2, which picks the not-connected text out of
		// R.array.getdata_msg.
		assertEquals(2, down[2]);
		assertEquals("网络未连接，请检查网络", app.getResources().getStringArray(R.array.getdata_msg)[(Integer) down[2]]);
	}
}
