package com.evbevio.qqhapp.utils;

import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    /**
     * A new RequestOptions on every call, since callers change it (e.g. circleCrop()).
     * skipMemoryCache: load past Glide's memory cache.
     */
    public static RequestOptions createGlideOptions(boolean skipMemoryCache) {
        return new RequestOptions().skipMemoryCache(skipMemoryCache);
    }
}
