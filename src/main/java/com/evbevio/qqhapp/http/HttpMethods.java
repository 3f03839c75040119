/*
 * Builds one OkHttp client with a body logger, a token interceptor and 30-second connect and read
 * timeouts. It then builds two Retrofit instances on that client with the same base URL: one
 * converts bodies with the custom Gson factory, and the other has no converter. Only the private
 * constructor fills these static fields, so getInstance must run before createBizService or
 * createNormalBizService; otherwise those calls throw NullPointerException.
 */
package com.evbevio.qqhapp.http;

import android.content.pm.ApplicationInfo;

import com.evbevio.qqhapp.YxeApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.evbevio.qqhapp.converter.json.CustomGsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class HttpMethods {

    private static final String TAG = "HttpMethods";
    /**
     * Read once at class load from a JVM system property, with the default used when it is absent;
     * Retrofit rejects a base URL that does not end in a slash.
     */
    private static final String BASE_URL = System.getProperty("qqhapp.base_url", "https://www.shop-api.example/index.php/");
    /**
     * One interceptor instance serves both Retrofit instances, so a token stored on it applies to
     * every request either of them sends.
     */
    private final TokenRequestInterceptor mTokenRequestInterceptor;
    private static HttpMethods mInstance;
    private static Retrofit mRetrofit;
    private static Retrofit mNormalRetrofit;

    private HttpMethods(){
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        mTokenRequestInterceptor = new TokenRequestInterceptor();
        // Bodies carry passwords, tokens and payout data: they are logged only by a debuggable build.
        boolean debuggable = (YxeApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        httpLoggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Interceptors run in the order they are added, so the logger sees each request before the
        // token interceptor adds its Authorization header.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(mTokenRequestInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(CustomGsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();

        mNormalRetrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
    }

    public static HttpMethods getInstance(){
        if (mInstance == null){
            mInstance = new HttpMethods();
        }
        return mInstance;
    }

    public static <T> T createBizService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    public static <T> T createNormalBizService(Class<T> clazz) {
        return mNormalRetrofit.create(clazz);
    }
}
