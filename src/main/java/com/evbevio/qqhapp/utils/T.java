package com.evbevio.qqhapp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts that show only while isShow is true.
 */
public class T {
    public static boolean isShow = true;

    public static void showShort(Context context, CharSequence message) {
        if (isShow) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
