/*
 * Checks the JSON helpers and the method queue. The first test parses a nested server reply, reads
 * one value under several types, and writes maps and lists back to text that parses equal. It also
 * shows that bad input turns into empty results. The second test runs a static method and an
 * instance method by name off the main thread, and expects each callback on the main looper, even
 * when the method is missing.
 */
package aym;

import static org.junit.Assert.*;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.runmetodinthread.RunMITObjectQueue;
import aym.util.runmetodinthread.RunMITQueue;
import aym.util.runmetodinthread.RunMITStaticQueue;
import aym.util.runmetodinthread.RunMITUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonAndQueueTest {

	@Test
	public void jsonRoundTripKeepsTypesAndNesting() {
		JsonMap<String, Object> reply = JsonParseHelper.getJsonMap(
				"{\"ResultFlag\":\"1\",\"MessageContent\":{\"ResponseStatus\":{\"Code\":\"1\"},"
						+ "\"Result\":[{\"CourierId\":12,\"Status\":true,\"X\":113.5,\"Name\":null}]}}");
		JsonMap<String, Object> row = reply.getJsonMap("MessageContent").getList_JsonMap("Result").get(0);
		// The JSON number 12 reads as the string "12", the int 12 and the long 12.
		assertEquals("12", row.getStringNoNull("CourierId"));
		assertEquals(12, row.getInt("CourierId"));
		assertEquals(12L, row.getLong("CourierId"));
		assertTrue(row.getBoolean("Status"));
		assertEquals(113.5, row.getDouble("X"), 0);
		assertEquals(113.5f, row.getFloat("X"), 0);
		// A JSON null gives null from getString but an empty string from getStringNoNull.
		assertNull(row.getString("Name"));
		assertEquals("", row.getStringNoNull("Name"));

		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<>();
		JsonMap<String, Object> again = JsonParseHelper.getJsonMap(util.map2Json(reply));
		// Turning the map into text and parsing it again gives an equal map, nested map and list
		// included.
		assertEquals(reply, again);
		List<JsonMap<String, Object>> list = new ArrayList<>();
		list.add(row);
		assertEquals(list, JsonParseHelper.getList_JsonMap(util.listJsonMap2Json(list)));
		// MessageContent "0" (nothing new) and broken text read as empty, not as an error
		assertTrue(JsonParseHelper.getJsonMap("{\"MessageContent\":\"0\"}").getJsonMap("MessageContent").isEmpty());
		// Text that is not JSON gives an empty map, and an object where a list is asked for gives
		// an empty list.
		assertTrue(JsonParseHelper.getJsonMap("<html>").isEmpty());
		assertTrue(JsonParseHelper.getList_JsonMap("{}").isEmpty());
	}

	/**
	 * A target for the object queue, which calls add by name with the given arguments.
	 */
	public static class Counter {
		public int total;

		public void add(int a, int b) {
			total += a + b;
		}
	}

	@Test
	public void queuedMethodsRunOffTheMainThreadThenCallBack() throws Exception {
		final List<String> calls = new ArrayList<>();
		RunMITStaticQueue sleep = new RunMITStaticQueue();
		sleep.setCls(Thread.class);
		sleep.setMethodName("sleep");
		sleep.setParms(new Object[] { 10 });
		sleep.setCallBack(q -> calls.add("sleep"));
		final Counter counter = new Counter();
		RunMITObjectQueue add = new RunMITObjectQueue();
		add.setObject(counter);
		add.setMethodName("add");
		add.setParms(new Object[] { 2, 3 });
		// Records the total after the call and whether the callback runs on the main looper, so 2
		// + 3 gives "add 5 true".
		add.setCallBack(q -> calls.add("add " + counter.total + " " + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())));
		RunMITUtil.init().runQueue(sleep);
		RunMITUtil.init().runQueue(add);
		// waitFor pumps the main looper, which is where the queued callbacks are delivered.
		TestHttp.waitFor(() -> calls.size() == 2);
		assertTrue(calls.contains("sleep"));
		assertTrue(calls.contains("add 5 true"));

		// a method that does not exist still calls back, so a waiting screen is not left hanging
		RunMITStaticQueue missing = new RunMITStaticQueue();
		missing.setCls(Thread.class);
		missing.setMethodName("noSuchMethod");
		final RunMITQueue[] back = new RunMITQueue[1];
		missing.setCallBack(q -> back[0] = q);
		RunMITUtil.init().runQueue(missing);
		// The callback receives the same queue object that was run.
		TestHttp.waitFor(() -> back[0] == missing);
	}
}
