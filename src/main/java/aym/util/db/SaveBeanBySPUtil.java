/*
 * Stores SaveBean subclasses in SharedPreferences as a small table, with one preferences file per
 * class. Each record gets an integer id from a per-file counter "endId", the comma-separated
 * string "ids" lists the live ids, and each field value sits under the key "<id>_<fieldName>".
 * Fields are found through EntityReflectionUtils and read or written with their getters and
 * setters, and only the eight types in TYPES are handled. The public methods look the id up in
 * "ids" first, then call the private saveBean, findBean or delBean helpers, which touch only the
 * per-field keys.
 */
package aym.util.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import aym.util.entity.EntityReflectionUtils;
import aym.util.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences的保存数据的工具类 注入getApplicationContext()
 * 
 */
public final class SaveBeanBySPUtil {
	public static final int CLZ_BYTE = 1;
	public static final int CLZ_SHORT = 2;
	public static final int CLZ_INTEGER = 3;
	public static final int CLZ_LONG = 4;
	public static final int CLZ_STRING = 5;
	public static final int CLZ_BOOLEAN = 6;
	public static final int CLZ_FLOAT = 7;
	public static final int CLZ_DOUBLE = 8;
	/**
	 * Keys are primitive classes plus String, so a boxed field such as Integer finds no entry.
	 * saveBean and findBean then fail on unboxing null and report failure.
	 */
	public static final Map<Class<?>, Integer> TYPES = new HashMap<Class<?>, Integer>();

	static {
		TYPES.put(byte.class, 1);
		TYPES.put(short.class, 2);
		TYPES.put(int.class, 3);
		TYPES.put(long.class, 4);
		TYPES.put(String.class, 5);
		TYPES.put(boolean.class, 6);
		TYPES.put(float.class, 7);
		TYPES.put(double.class, 8);
	}
	private final String TAG = getClass().getSimpleName();
	private Context context;
	private SharedPreferences sp;
	private Class<? extends SaveBean> clazz;
	private EntityReflectionUtils utils;
	private Field[] arrFiled;

	private SaveBeanBySPUtil(Context context, Class<? extends SaveBean> clazz) {
		this.context = context;
		// Example: aym.util.clock.AYMClock gives the file name spSave_tb_aym_util_clock_aymclock.
		String spName = clazz.getName().replaceAll("\\.", "_").toLowerCase();
		sp = this.context.getApplicationContext().getSharedPreferences("spSave_tb_" + spName, Context.MODE_APPEND);
		this.clazz = clazz;
		utils = EntityReflectionUtils.getInstance();
		// The field list is read once per handle and drives every read, write and delete.
		arrFiled = utils.getAllFileds(this.clazz);
	}

	/**
	 * 获得SaveBean一个类的操作对象
	 * 
	 * @param context
	 *            Android的上下文
	 * @param clazz
	 *            某个SaveBean子类的Class
	 */
	public static synchronized SaveBeanBySPUtil init(Context context, Class<? extends SaveBean> clazz) {
		// Each call returns a new handle, and handles on the same class share data only through
		// the preferences file.
		SaveBeanBySPUtil util = new SaveBeanBySPUtil(context, clazz);
		return util;
	}

	/**
	 * dbTableId不为0且本地有这条数据时进行更新，否则以新增方式保存并为其设置新的dbTableId
	 * 
	 * @param saveBean
	 * 			继承 aym.util.db.SaveBean的java单元数据用于保存
	 * @return 保存或更新成功为true，失败为false
	 */
	public synchronized boolean doSaveOrUpdate(SaveBean saveBean) {
		boolean result = true;
		String ids = sp.getString("ids", "");
		// A bean whose id is still listed in ids is updated in place. An unlisted or zero id falls
		// through to a new insert.
		if (saveBean.getDbTableId() != 0) {
			String[] ides = ids.split(",");
			int dbTableId = 0;
			for (String id : ides) {
				int _id = string2Int(id);
				if (_id <= 0) {
					dbTableId = 0;
					continue;
				}
				if (_id == saveBean.getDbTableId()) {
					dbTableId = _id;
					break;
				} else {
					dbTableId = 0;
				}
			}
			if (dbTableId != 0) {
				return doUpdateByDbTableId(saveBean);
			}
		}
		// Ids are never reused: the counter only grows, even after deletions.
		int endId = sp.getInt("endId", 0);
		endId++;
		saveBean.setDbTableId(endId);
		if (endId == 1) {
			ids = endId + "";
		} else {
			ids += "," + endId;
		}
		// This is needed when every record was deleted: ids is then empty, so endId 6 gives ",6",
		// which is trimmed to "6".
		if (ids.indexOf(",") == 0) {
			ids = ids.substring(1);
		}
		// Field values are committed before endId and ids, so a failed write leaves the index
		// unchanged, although the bean already carries the new id.
		if (saveBean(saveBean, endId)) {
			Editor editor = sp.edit();
			editor.putInt("endId", endId);
			editor.putString("ids", ids);
			editor.commit();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 以SaveBean中dbTableId 查数据。
	 *
	 * @param saveBean
	 * 			继承 aym.util.db.SaveBean的java单元
	 * 			只需要用到其中的dbTableId
	 * @return
	 * 			数据库中的数据 由dbTableId锁定，没有找到为null
	 */
	public synchronized SaveBean doReadByDbTableId(SaveBean saveBean) {
		// Ids start at 1, so zero or a negative id never matches.
		if (saveBean.getDbTableId() < 1) {
			return null;
		}
		String ids = sp.getString("ids", "");
		if ("".equals(ids)) {
			return null;
		}
		String[] ides = ids.split(",");
		int dbTableId = 0;
		for (String id : ides) {
			int _id = string2Int(id);
			if (_id <= 0)
				continue;
			if (_id == saveBean.getDbTableId()) {
				dbTableId = _id;
				break;
			}
		}
		if (dbTableId != 0) {
			// Fills the passed bean in place; findBean returns null if any setter fails.
			saveBean = findBean(saveBean, dbTableId);
		} else {
			saveBean = null;
		}
		return saveBean;
	}

	/**
	 * 以SaveBean中dbTableId 删数据。
	 *
	 * @param saveBean
	 * 			继承 aym.util.db.SaveBean的java单元
	 * 			只需要用到其中的dbTableId
	 */
	public synchronized boolean doDelByDbTableId(SaveBean saveBean) {
		boolean result = false;
		if (saveBean.getDbTableId() < 1) {
			return result;
		}
		String ids = sp.getString("ids", "");
		if ("".equals(ids)) {
			return result;
		}
		String[] ides = ids.split(",");
		int dbTableId = 0;
		for (String id : ides) {
			int _id = string2Int(id);
			if (_id <= 0)
				continue;
			if (_id == saveBean.getDbTableId()) {
				dbTableId = _id;
				break;
			}
		}
		if (dbTableId != 0) {
			// 重建id列表，去掉要删除的id
			StringBuilder rest = new StringBuilder();
			// Rebuilds ids without the deleted one; for example "1,3,4" minus 3 gives "1,4".
			for (String id : ides) {
				if (string2Int(id) == dbTableId)
					continue;
				if (rest.length() > 0)
					rest.append(",");
				rest.append(id);
			}
			ids = rest.toString();
			Editor editor = sp.edit();
			editor.putString("ids", ids);
			// The id leaves the index before its field keys are removed. If the index commit
			// succeeds but delBean fails, the result is false while the record is already
			// unlisted.
			if (editor.commit()) {
				result = delBean(saveBean, dbTableId);
			}
		}
		return result;
	}

	/**
	 * 以SaveBean中dbTableId 更新数据。
	 *
	 * @param saveBean
	 * 			继承 aym.util.db.SaveBean的java单元
	 */
	public synchronized boolean doUpdateByDbTableId(SaveBean saveBean) {
		boolean result = false;
		if (saveBean.getDbTableId() < 1) {
			return result;
		}
		String ids = sp.getString("ids", "");
		if ("".equals(ids)) {
			return result;
		}
		String[] ides = ids.split(",");
		int dbTableId = 0;
		for (String id : ides) {
			int _id = string2Int(id);
			if (_id <= 0)
				continue;
			if (_id == saveBean.getDbTableId()) {
				dbTableId = _id;
				break;
			}
		}
		if (dbTableId != 0) {
			// An update is a delete followed by a write under the same id, and the index is left
			// untouched. If the write fails, the old field keys are already gone.
			if (delBean(saveBean, dbTableId)) {
				result = saveBean(saveBean, dbTableId);
			}
		}
		return result;
	}

	/**
	 * 此方法会遍历所有SaveBean子类的数据表。没有数据时返回null
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<? extends SaveBean> getAll() {
		List<SaveBean> sbs = new ArrayList<SaveBean>();
		SaveBean sbTemp;
		String ids = sp.getString("ids", "");
		// An empty index returns null, not an empty list, and callers check for that.
		if ("".equals(ids)) {
			return null;
		}
		String[] ides = ids.split(",");
		for (String id : ides) {
			int dbTableId;
			try {
				dbTableId = Integer.parseInt(id);
				// The class needs an accessible no-argument constructor. A failed id parse or
				// instantiation is logged and that entry is skipped.
				sbTemp = clazz.newInstance();
				// findBean can return null, and that null is added to the list too.
				sbTemp = findBean(sbTemp, dbTableId);
				sbs.add(sbTemp);
			} catch (Exception e) {
				Log.e(TAG, e.getClass().getName() + " : "+ e.getMessage());
			}
		}
		return sbs;
	}

	/**
	 * 根据数据属性名与值查询数据表。只支持Android基本数据类型。
	 * 
	 * @param attribute
	 *            属性名
	 * @param attributeValue
	 *            属性值
	 * @return null=没有任何数据，否则为匹配的SaveBean子类对像集合
	 */
	public synchronized List<? extends SaveBean> findByAttribute(
			String attribute, Object attributeValue){
		List<? extends SaveBean> sbs = getAll();
		if (sbs == null) {
			return null;
		}
		List<SaveBean> sb = new ArrayList<SaveBean>();
		try {
			for (SaveBean sb1 : sbs) {
				// Matches with equals on the getter's boxed result, so the value's type must match
				// the field: an Integer 5 does not equal a Long 5. A null getter result throws,
				// and any exception empties the whole result.
				if(utils.invokeGetterMethod(sb1, attribute).equals(attributeValue))
					sb.add(sb1);
			}
		} catch (Exception e) {
			sb.clear();
		}
		return sb;
	}

	/**
	 * 根据多个数据属性名与值查询数据表。只支持Android基本数据类型。
	 * 
	 * @param attributes
	 *            属性名
	 * @param attributeValues
	 *            属性值
	 * @return null=没有任何数据或参数长度不一致，否则为匹配的SaveBean子类对像集合
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<? extends SaveBean> findByAttribute( String[] attributes,Object[] attributeValues) {
		List<SaveBean> sbs = null;
		// No attributes returns every record, whatever attributeValues holds.
		if (attributes.length == 0)
			return getAll();
		if (attributes.length != attributeValues.length) {
			return sbs;
		}
		sbs = (List<SaveBean>) getAll();
		if (sbs == null) {
			return null;
		}
		List<SaveBean> sb = new ArrayList<SaveBean>();
		try {
			// Filters in passes that alternate between the two lists. Even passes move matches
			// from sbs into sb and clear sbs, and odd passes move matches from sb back into sbs
			// and clear sb. With two attributes, pass 0 keeps the records matching the first one
			// in sb, and pass 1 moves those also matching the second into sbs.
			for (int i = 0; i < attributeValues.length; i++) {
				if (i % 2 == 0) {//偶数
					for (SaveBean sb1 : sbs) {
						if(utils.invokeGetterMethod(sb1, attributes[i]).equals(attributeValues[i]))
							sb.add(sb1);
					}
					sbs.clear();
				} else {//奇数
					for (SaveBean sb1 : sb) {
						if(utils.invokeGetterMethod(sb1, attributes[i]).equals(attributeValues[i]))
							sbs.add(sb1);
					}
					sb.clear();
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null getter result, yields an empty list.
			sbs.clear();
			sb.clear();
		}
		// After an odd number of passes the survivors sit in sb, and after an even number they sit
		// in sbs.
		if(attributes.length%2!=0)
		{
			return sb;
		}
		return sbs;
	}
	
	/**
	 * 将字符串转换为整数
	 * @param src 纯数字的String
	 * @return 发生异常为0
	 */
	private int string2Int(String src) {
		// Bad input gives 0, which callers treat as no id because real ids start at 1.
		int result = 0;
		try {
			result = Integer.parseInt(src);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 调用成功会在子类添加一数据表 由endId决定
	 * 
	 * @param saveBean
	 * @param endId
	 */
	private synchronized boolean saveBean(SaveBean saveBean, int endId) {
		Editor editor = sp.edit();
		boolean result = true;
		try {
			for (Field field : arrFiled) {
				// A field type missing from TYPES makes get return null, and unboxing it throws,
				// so the save is reported as failed.
				int fType = TYPES.get(field.getType());
				Object obj = utils.invokeGetterMethod(saveBean,field.getName());
				switch (fType) {
				case CLZ_BYTE:
				// byte and short are widened to int for storage and narrowed back in findBean.
				case CLZ_SHORT:
				case CLZ_INTEGER:
					editor.putInt(endId + "_" + field.getName(),
							Integer.parseInt(obj.toString()));
					break;
				case CLZ_LONG:
					editor.putLong(endId + "_" + field.getName(),
							Long.parseLong(obj.toString()));
					break;
				case CLZ_STRING:
					editor.putString(endId + "_" + field.getName(),
							obj == null?"":obj.toString());
					break;
				case CLZ_BOOLEAN:
					editor.putBoolean(endId + "_" + field.getName(),
							Boolean.parseBoolean(obj.toString()));
					break;
				case CLZ_FLOAT:
					editor.putFloat(endId + "_" + field.getName(),
							Float.parseFloat(obj.toString()));
					break;
				case CLZ_DOUBLE:
					editor.putFloat(endId + "_" + field.getName(),
							Float.parseFloat(obj.toString()));
					break;
				}
			}
			// The editor is committed only after every field has converted, so a failure part way
			// writes nothing.
			result = editor.commit();
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getName() + " : " + e.getMessage(), e);
			result = false;
		}
		return result;
	}

	private synchronized SaveBean findBean(SaveBean saveBean, int dbTableId) {
		saveBean.setDbTableId(dbTableId);
		try {
			Field[] fields = arrFiled;
			for (Field field : fields) {
				int fType = TYPES.get(field.getType());
				switch (fType) {
				case CLZ_BYTE:
					// Missing keys read as the defaults 0, "" or false, so a field added after a
					// record was saved reads as its default.
					byte parameterByte = (byte) sp.getInt(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterByte);
					break;
				case CLZ_SHORT:
					short parameterShort = (short) sp.getInt(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterShort);
					break;
				case CLZ_INTEGER:
					int parameterInt = sp.getInt(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterInt);
					break;
				case CLZ_LONG:
					long parameterLong = sp.getLong(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterLong);
					break;
				case CLZ_STRING:
					String parameterString = sp.getString(dbTableId + "_"+ field.getName(), "");
					utils.invokeSetterMethod(saveBean, field.getName(), parameterString);
					break;
				case CLZ_BOOLEAN:
					boolean parameterBoolean = sp.getBoolean(dbTableId + "_"+ field.getName(), false);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterBoolean);
					break;
				case CLZ_FLOAT:
					float parameterFloat = sp.getFloat(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterFloat);
					break;
				case CLZ_DOUBLE:
					double parameterDouble = sp.getFloat(dbTableId + "_"+ field.getName(), 0);
					utils.invokeSetterMethod(saveBean, field.getName(), parameterDouble);
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getName() + " : " + e.getMessage(), e);
			// Any failure returns null instead of a partly filled bean.
			saveBean = null;
		}
		return saveBean;
	}

	/**
	 * 根据dbTableId删除子类的对应数据,这个方法不会删除dbTableId记录 需做dbTableId更新
	 */
	private synchronized boolean delBean(SaveBean saveBean, int dbTableId) {
		boolean result = false;
		Editor editor = sp.edit();
		try {
			for (Field field : arrFiled) {
				// Only the per-field keys are removed. The caller must drop the id from ids
				// itself, as doDelByDbTableId does.
				editor.remove(dbTableId + "_" + field.getName());
			}
			result = editor.commit();
		} catch (Exception e) {
			Log.e(TAG, e.getClass().getName() + " : " + e.getMessage(), e);
		}
		return result;
	}
}
