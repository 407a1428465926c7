/*
 * Holds a single default-configured Gson that all callers share. toJson and both fromJson forms
 * delegate to it directly; the Type form serves generic targets such as typed lists.
 */
package com.pellarix.framework.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson instance; parse errors are thrown to the caller.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
