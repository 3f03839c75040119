/*
 * Builds Retrofit response converters: for each declared return type it asks the shared Gson for a
 * TypeAdapter and wraps that adapter, together with the same Gson, in a
 * CustomGsonResponseBodyConverter.
 */
package com.evbevio.qqhapp.converter.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands every answer body to CustomGsonResponseBodyConverter. No request body converter: the
 * services send only query parameters.
 */
public final class CustomGsonConverterFactory extends Converter.Factory {
    /**
     * The one Gson shared by every converter this factory makes; create keeps whichever instance
     * the caller passes.
     */
    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create(Gson gson) {
        return new CustomGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken.get(type) keeps generic arguments, so a return type such as
        // CommonResponse<List<Coupon>> gets an adapter for the full parameterized type, not only
        // the raw class.
        return new CustomGsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
