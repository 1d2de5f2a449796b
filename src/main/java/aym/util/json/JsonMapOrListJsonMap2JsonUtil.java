/*
 * Serializes JsonMap objects and lists with one Gson instance; serializeNulls keeps null-valued
 * keys as "key":null instead of dropping them.
 */
package aym.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * JsonMap 或 JsonMap 列表转为 Json 字符串
 */
public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	private final Gson gson = new GsonBuilder().serializeNulls().create();

	public String map2Json(JsonMap<K, V> map) {
		return gson.toJson(map);
	}

	public String listJsonMap2Json(List<JsonMap<K, V>> list) {
		return gson.toJson(list);
	}
}
