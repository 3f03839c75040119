/*
 * Holds app-wide static state, which is the instance, its Resources and the session token, all
 * filled in onCreate; onCreate also turns on L debug output, turns off T display and installs the
 * crash handler.
 */
package com.evbevio.qqhapp;

import android.app.Application;
import android.content.res.Resources;

import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.SPUtils;
import com.evbevio.qqhapp.utils.T;

public class YxeApplication extends Application {

    private static Resources mResources;
    private static String mToken;
    private static YxeApplication mInstance;
    private static final String TAG = "YxeApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        L.isDebug = true;
        T.isShow = false;
        mInstance = this;
        mToken = (String) SPUtils.get(this, "sp_key_token", null);
        mResources = getResources();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Reads the token from preferences again on each call, so a value given only to setToken is
     * replaced here unless it was also saved under sp_key_token, as SplashActivity does.
     */
    public static String getToken() {
        mToken = (String) SPUtils.get(getInstance(), "sp_key_token", null);
        return mToken;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    public static YxeApplication getInstance() {
        return mInstance;
    }

    public static Resources getRes() {
        return mResources;
    }

}
