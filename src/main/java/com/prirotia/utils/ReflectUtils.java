/*
 * Reads a field by name through reflection and returns the value of the first match. The search
 * starts at the object's class and walks up through its superclasses.
 */
package com.prirotia.utils;

import java.lang.reflect.Field;

/**
 * 反射读取字段
 */
public class ReflectUtils {

    /** 读取 obj 的字段 name（包括父类的私有字段），找不到返回 null */
    public static Object getFiled(Object obj, String name) {
        // obj must not be null. The first class that declares the name wins, so a subclass field
        // hides a parent field of the same name.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // 到父类里找
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
