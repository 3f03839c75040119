/*
 * Wraps a single token string read from the key token; a missing key leaves it null.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class Token implements Serializable{
    private static final long serialVersionUID = 4126995102724881443L;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
