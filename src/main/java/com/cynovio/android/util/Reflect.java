/*
 * Thin wrappers over Java reflection that load classes by name, look up declared fields and
 * methods, and read or call them after forcing accessibility. The name-based overloads resolve the
 * class with Class.forName and then delegate to the Class-based ones. Checked reflection
 * exceptions pass straight to the caller.
 */
package com.cynovio.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
    private Reflect() {
    }

    public static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Requires an accessible no-argument constructor; any exception that constructor throws
        // propagates unchanged through Class.newInstance.
        return getClass(className).newInstance();
    }

    public static Object newInstance(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }

    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        // getDeclaredField sees fields of this exact class only, private ones included, but not
        // inherited ones; for a superclass field, pass that superclass.
        return clazz.getDeclaredField(fieldName);
    }

    public static Method getMethod(Class<?> clazz, String methodName) throws NoSuchMethodException {
        // Matches only a method with no parameters declared directly on clazz; overloads that take
        // arguments need the params variant.
        return clazz.getDeclaredMethod(methodName);
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class... params) throws NoSuchMethodException {
        return clazz.getDeclaredMethod(methodName, params);
    }

    public static Method getMethod(String className, String methodName) throws ClassNotFoundException, NoSuchMethodException {
        Class<?> clazz = getClass(className);
        return getMethod(clazz, methodName);
    }

    public static Method getMethod(String className, String methodName, Class... params) throws ClassNotFoundException, NoSuchMethodException {
        Class<?> clazz = getClass(className);
        return getMethod(clazz, methodName, params);
    }

    public static Object get(Object obj, Field field) throws IllegalAccessException {
        // setAccessible is what lets private members be read; for static fields obj is ignored and
        // may be null.
        field.setAccessible(true);
        return field.get(obj);
    }

    public static boolean getBoolean(Object obj, Field field) throws IllegalAccessException {
        field.setAccessible(true);
        // getBoolean and getInt throw IllegalArgumentException when the field's type cannot be
        // converted, for example a String field.
        return field.getBoolean(obj);
    }

    public static int getInt(Object obj, Field field) throws IllegalAccessException {
        field.setAccessible(true);
        return field.getInt(obj);
    }

    public static Object invoke(Object obj, Method method) throws InvocationTargetException, IllegalAccessException {
        method.setAccessible(true);
        // Any exception thrown by the called method arrives wrapped in InvocationTargetException,
        // with the real one as its cause.
        return method.invoke(obj);
    }

    public static Object invoke(Object obj, Method method, Object... args) throws InvocationTargetException, IllegalAccessException {
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object invoke(String className, Object obj, String methodName) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The class is resolved by name first, so it need not be obj's own class; this lets a
        // private method declared on a superclass be called on a subclass instance.
        Method method = getMethod(getClass(className), methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }

    public static Object invoke(Class<?> clazz, Object obj, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invoke(obj, getMethod(clazz, methodName));
    }

    public static Object invokeStatic(Method method) throws IllegalAccessException, InvocationTargetException {
        method.setAccessible(true);
        // A null receiver works only for static methods; an instance method passed here throws
        // NullPointerException.
        return method.invoke(null);
    }

    public static Object invokeStatic(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    public static Object invokeStatic(Class<?> clazz, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStatic(getMethod(clazz, methodName));
    }

    public static Object invokeStatic(String className, String methodName) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return invokeStatic(getMethod(className, methodName));
    }
}
