/*
 * Holds one url string bound from the key url; it is null when the answer leaves the key out.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class TopGradeVip implements Serializable{
    private static final long serialVersionUID = 765511299674109621L;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
