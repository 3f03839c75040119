/*
 * Serializable bean of eleven String fields, each exposed through a plain getter and setter with
 * no parsing, no validation and no derived values.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class MerchantDetail implements Serializable{
    /**
     * The pinned serial version lets Java serialization read instances written before compatible
     * edits; changing it makes earlier serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8455621674019194429L;
    /**
     * If these beans are filled by Gson's default field naming, each field binds only to a key
     * spelled exactly like it, so renaming one, for example click_url to clickUrl, stops it from
     * being filled.
     */
    private String click_url;
    /**
     * Like every field here, this stays null when it is never set, and callers must null-check it
     * and convert the String to any other type themselves.
     */
    private String path;
    private String showName;
    private String country;
    private String per;
    private String siteIntro;
    private String siteDescription;
    private String commissionDescription;
    private String siteIntroDetail;
    private String oneKey;
    private String jump;

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getSiteIntro() {
        return siteIntro;
    }

    public void setSiteIntro(String siteIntro) {
        this.siteIntro = siteIntro;
    }

    public String getSiteDescription() {
        return siteDescription;
    }

    public void setSiteDescription(String siteDescription) {
        this.siteDescription = siteDescription;
    }

    public String getCommissionDescription() {
        return commissionDescription;
    }

    public void setCommissionDescription(String commissionDescription) {
        this.commissionDescription = commissionDescription;
    }

    public String getSiteIntroDetail() {
        return siteIntroDetail;
    }

    public void setSiteIntroDetail(String siteIntroDetail) {
        this.siteIntroDetail = siteIntroDetail;
    }

    public String getOneKey() {
        return oneKey;
    }

    public void setOneKey(String oneKey) {
        this.oneKey = oneKey;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }
}
