/*
 * Holds a merchant's id, showName and path as Strings. Merchant extends this class, so these three
 * keys are read for both types, and this serialVersionUID covers the parent part of any serialized
 * Merchant.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class IndexMerchant implements Serializable{
    private static final long serialVersionUID = -3818962680377945896L;
    private String id;
    private String showName;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
