package com.evbevio.qqhapp.utils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image URL for Glide; url must not be null or empty.
 */
public class MyGlideUrl extends GlideUrl {
    public MyGlideUrl(String url) {
        super(url);
    }
}
