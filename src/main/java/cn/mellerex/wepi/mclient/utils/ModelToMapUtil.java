/*
 * Flattens an object's fields into a map from name to text using reflection. It walks from the
 * runtime class up through each superclass until it reaches Object, and turns each value into text
 * with String.valueOf.
 */
package cn.mellerex.wepi.mclient.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把模型的字段转为键值表（表单参数）
 */
public class ModelToMapUtil {

    /**
     * 字段名 → 字段值文本，包括父类中声明的字段；static、transient 字段和值为null的字段不放入。
     */
    public static Map<String, String> convertBean(Object bean) {
        Map<String, String> map = new HashMap<String, String>();
        if (bean == null) {
            return map;
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Subclass fields are visited first. When a superclass declares a field with the
                // same name, the subclass value is kept and the hidden field is skipped. Synthetic
                // fields, such as an inner class's reference to its outer instance, are skipped as
                // well.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        map.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and left out. The remaining fields are
                    // still converted.
                    MyLog.error(ModelToMapUtil.class, "read field " + field.getName() + " error", e);
                }
            }
        }
        return map;
    }
}
