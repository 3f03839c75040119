/*
 * Parses a JSON string into an instance of cls with a new default Gson on each call.
 */
package com.evbevio.qqhapp.utils;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
