/*
 * Holds one url string, which Gson fills from the JSON key url; it stays null when the key is
 * missing.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class AppUpdate implements Serializable{
    private static final long serialVersionUID = 4130828842932024376L;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
