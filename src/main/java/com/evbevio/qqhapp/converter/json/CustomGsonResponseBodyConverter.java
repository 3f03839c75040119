/*
 * Turns a response body into a typed object through a Gson TypeAdapter. The body is read once into
 * a string, turned back into bytes with the response charset (UTF-8 when none is given), and
 * parsed. If parsing throws, a CommonResponse holding only the body's code and message is returned
 * in place of T. The body is closed on both paths.
 */
package com.evbevio.qqhapp.converter.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.evbevio.qqhapp.model.CommonResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        Object result = null;

        // Reads the whole body into memory once. Keeping the string lets the fallback parse it
        // again after the adapter has consumed the stream.
        String strValue = value.string();
        MediaType mediaType = value.contentType();
        // Example: a content type of "application/json; charset=GBK" gives GBK. A content type
        // without a charset, or a missing content type, gives UTF-8.
        Charset charset = mediaType != null ? mediaType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
        ByteArrayInputStream in = new ByteArrayInputStream(strValue.getBytes(charset));
        InputStreamReader reader = new InputStreamReader(in, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            // Any exception from the adapter, not only JSON syntax errors, sends control to the
            // fallback.
            result = this.adapter.read(jsonReader);
        } catch (Exception e) {
            e.printStackTrace();
            CommonResponse fallbackResponse = new CommonResponse<>();
            result = fallbackResponse;
            // 解析失败时只取出code和message
            try {
                JSONObject jsonObject = new JSONObject(strValue);
                // For the body {"code":401,"message":"x","data":5} with an unexpected data shape,
                // the fallback gets code 401 and message "x". If code is missing or not numeric,
                // getInt throws and message is never set.
                fallbackResponse.setCode(jsonObject.getInt("code"));
                fallbackResponse.setMessage(jsonObject.getString("message"));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs after success or failure, so the body is released whichever path the parse
            // took.
            value.close();
        }
        // Unchecked cast. On failure the object returned is the CommonResponse built above,
        // whatever T is.
        return (T) result;
    }
}
