/*
 * Turns JSON text into JsonMap trees by walking Gson's element tree. toValue maps objects to
 * JsonMap, arrays to List, numbers to Double, booleans to Boolean, strings to String and JSON null
 * to null. Both public entry points catch every exception, log it through the switchable Log, and
 * return a new empty result instead.
 */
package aym.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Json 字符串解析为 JsonMap 或 JsonMap 列表。解析失败时返回空的结果，不抛出异常
 */
public final class JsonParseHelper {

	public static JsonMap<String, Object> getJsonMap(String json) {
		try {
			JsonElement element = JsonParser.parseString(json);
			// Valid JSON that is not an object, such as "[1]", returns an empty map without
			// logging.
			if (element.isJsonObject()) {
				return toMap(element.getAsJsonObject());
			}
		} catch (Exception e) {
			aym.util.log.Log.e("JsonParseHelper", "not a json object: " + json);
		}
		return new JsonMap<String, Object>();
	}

	public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
		try {
			JsonElement element = JsonParser.parseString(json);
			if (element.isJsonArray()) {
				List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
				for (Object item : toList(element.getAsJsonArray())) {
					// Array items that are not objects are dropped, so [{"a":1},2] gives a
					// one-element list.
					if (item instanceof JsonMap) {
						list.add(cast(item));
					}
				}
				return list;
			}
		} catch (Exception e) {
			aym.util.log.Log.e("JsonParseHelper", "not a json array: " + json);
		}
		return new ArrayList<JsonMap<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	private static JsonMap<String, Object> cast(Object item) {
		return (JsonMap<String, Object>) item;
	}

	private static JsonMap<String, Object> toMap(JsonObject object) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			map.put(entry.getKey(), toValue(entry.getValue()));
		}
		return map;
	}

	private static List<Object> toList(JsonArray array) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement element : array) {
			list.add(toValue(element));
		}
		return list;
	}

	private static Object toValue(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			return toMap(element.getAsJsonObject());
		}
		if (element.isJsonArray()) {
			return toList(element.getAsJsonArray());
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			// Every number becomes a Double, so 1 is stored as 1.0; JsonMap.getString turns it
			// back into "1".
			return primitive.getAsDouble();
		}
		return primitive.getAsString();
	}
}
