package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * showPer is not a JSON key: the home list sets it while binding, so it is transient.
 */
public class Merchant implements Serializable{
    private static final long serialVersionUID = 3104761358825316290L;
    private String id;
    private String showName;
    private String country;
    private String per;
    private String path;
    private transient boolean showPer;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isShowPer() {
        return showPer;
    }

    public void setShowPer(boolean showPer) {
        this.showPer = showPer;
    }
}
