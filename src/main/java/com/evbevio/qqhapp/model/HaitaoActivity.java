/*
 * Holds one record of six String fields that Gson binds by name from JSON. HaitaoDealDetail
 * extends this class, so these fields and this serialVersionUID also shape that subtype.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * id is a String: it travels as a String extra read with getStringExtra.
 */
public class HaitaoActivity implements Serializable{
    private static final long serialVersionUID = 763584636350482936L;
    private String id;
    private String title;
    private String path;
    /**
     * per and time are held as text as sent; no parsing or formatting is done here.
     */
    private String per;
    private String time;
    /**
     * merchantname is all lowercase to match its JSON key; a camel-case rename would leave it
     * null.
     */
    private String merchantname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }
}
