package com.telrivia.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * <p>
 * 类说明:Json 操作的工具包<BR>
 * 
 */
public class JsonUtil {

	/**
	 * 通过 JSON 字符串反射实体类。
	 * 
	 * @param string
	 * @param type
	 *            TypeToken.get(返回值类型).getType()
	 * @return 解析得到的对象，string 为 null 时返回 null
	 */
	public static Object jsonString2model(String string, Type type) {
		if (string == null) {
			return null;
		} else {
			// A new Gson is built on each call. The caller casts the result to the passed type.
			// Malformed JSON makes Gson throw.
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			return gson.fromJson(string, type);
		}
	}

}
