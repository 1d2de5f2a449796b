/*
 * Reflection helper for bean-style objects that lists instance fields across a class hierarchy and
 * reads or writes a field by name through its public getter or setter. The setter path first looks
 * up the declared field to learn the parameter type, so it only works where both a field and a
 * matching setX method exist. Every lookup or call failure is thrown to the caller.
 */
package aym.util.entity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体类的反射工具：取全部属性，按属性名调用 getter 与 setter
 */
public final class EntityReflectionUtils {
	private static EntityReflectionUtils utils;

	private EntityReflectionUtils() {
	}

	public static synchronized EntityReflectionUtils getInstance() {
		if (utils == null) {
			utils = new EntityReflectionUtils();
		}
		return utils;
	}

	/** 类及其父类中的全部非静态属性 */
	public Field[] getAllFileds(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Subclass fields come first, then those of each superclass, stopping before Object; a
		// shadowed name appears once per declaring class.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					fields.add(field);
				}
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/** 调用 getXxx()，boolean 属性为 isXxx() */
	public Object invokeGetterMethod(Object target, String fieldName) throws Exception {
		String name = capitalize(fieldName);
		Method method;
		try {
			// getX is tried first and isX second; if neither is public, the NoSuchMethodException
			// from the isX lookup is thrown.
			method = target.getClass().getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			method = target.getClass().getMethod("is" + name);
		}
		return method.invoke(target);
	}

	/** 调用 setXxx(value)，参数类型取属性的类型 */
	public void invokeSetterMethod(Object target, String fieldName, Object value) throws Exception {
		// The setter's parameter type must equal the field type exactly. For an int field, invoke
		// unboxes an Integer value, but a null value then fails with IllegalArgumentException.
		Class<?> type = findField(target.getClass(), fieldName).getType();
		target.getClass().getMethod("set" + capitalize(fieldName), type).invoke(target, value);
	}

	private Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// 在父类中继续找
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	private String capitalize(String fieldName) {
		// "cid" becomes "Cid"; an empty name throws StringIndexOutOfBoundsException.
		return Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
	}
}
