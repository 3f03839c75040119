package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * Every value is a String: each is stored with SPUtils.put and read back with a (String) cast.
 */
public class UserInfo implements Serializable{
    private static final long serialVersionUID = -4041109332889367127L;
    private String uid;
    private String phone;
    private String vip;
    private String ic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }
}
