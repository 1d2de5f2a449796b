/*
 * HashMap subtype for parsed JSON whose getters convert whatever is stored: numbers, numeric
 * strings, booleans, nested maps, lists or JSON text. Numeric getters fall back to 0 for missing
 * or unparsable values, and getString strips the ".0" that parsed JSON numbers carry as Double.
 * The nested getters parse strings through JsonParseHelper and give empty results instead of
 * throwing.
 */
package aym.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json 对象对应的 Map，取值时按需转换类型，取不到或转换失败时返回默认值
 */
public class JsonMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public JsonMap() {
		super();
	}

	public JsonMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	/** 值为 null 时返回 "" */
	public String getStringNoNull(Object key) {
		String value = getString(key);
		return value == null ? "" : value;
	}

	/** 整数值不带小数点：1.0 返回 "1" */
	public String getString(Object key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		// Whole finite doubles print without a fraction: 3.0 gives "3", while 1.5 stays "1.5". NaN
		// fails the rint equality and prints "NaN".
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
			return String.valueOf(((Double) value).longValue());
		}
		return value.toString();
	}

	public int getInt(Object key) {
		// Truncates toward zero, so 2.9 gives 2; values out of int range clamp to
		// Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rule.
		return (int) getDouble(key);
	}

	public long getLong(Object key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// A missing key becomes the text "null", which fails both parses and yields 0. "12.7"
			// fails here and falls through to getDouble, giving 12.
			return Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return (long) getDouble(key);
		}
	}

	public double getDouble(Object key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float getFloat(Object key) {
		return (float) getDouble(key);
	}

	/** true、"true" 与 "1" 为真 */
	public boolean getBoolean(Object key) {
		Object value = get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String text = getStringNoNull(key);
		// Also true for a stored Double 1.0, because getString turns it into "1".
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	/** 值为 Map 或 Json 字符串时返回对应的 JsonMap，否则返回空的 JsonMap */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(Object key) {
		Object value = get(key);
		// An existing JsonMap is returned as the same instance, so changes to it show in this map;
		// any other Map is copied.
		if (value instanceof JsonMap) {
			return (JsonMap<String, Object>) value;
		}
		if (value instanceof Map) {
			return new JsonMap<String, Object>((Map<String, Object>) value);
		}
		if (value instanceof String) {
			return JsonParseHelper.getJsonMap((String) value);
		}
		return new JsonMap<String, Object>();
	}

	/** 值为数组或 Json 数组字符串时返回 JsonMap 列表，否则返回空列表 */
	@SuppressWarnings("unchecked")
	public List<JsonMap<String, Object>> getList_JsonMap(Object key) {
		Object value = get(key);
		if (value instanceof String) {
			return JsonParseHelper.getList_JsonMap((String) value);
		}
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (item instanceof JsonMap) {
					list.add((JsonMap<String, Object>) item);
				} else if (item instanceof Map) {
					list.add(new JsonMap<String, Object>((Map<String, Object>) item));
				}
			}
		}
		return list;
	}
}
