package com.elravo.king.framework.json;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * Returns the setter's result. That is null for void setters and also when the field, the
	 * setter or the call fails, since every exception is swallowed.
	 */
	public static Object invokeSetter(Object pojo, String property, Object value) {
		Class<?> c = pojo.getClass(); // 如果property本身含public或private修饰符， 如何处理？

		Object ex = null;
		try {
			Field f = c.getDeclaredField(property);
			// The setter must take exactly the field's declared type. Text for an int or boolean
			// field is converted first; a value of any other type fails silently.
			Method m = c.getDeclaredMethod(setterName(f.getName()), f.getType());
			if (f.getType() == int.class) value = Integer.valueOf(value.toString());
			if (f.getType() == boolean.class) value = Boolean.valueOf(value.toString());
			ex = m.invoke(pojo, value);
		} catch (Exception ex1) {

		}
		return ex;
	}

	public static String setterName(String property) {
		return "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
	}
	
}
