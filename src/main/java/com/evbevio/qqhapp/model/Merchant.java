package com.evbevio.qqhapp.model;

/**
 * showPer is not a JSON key: the home list sets it while binding, so it is transient.
 */
public class Merchant extends IndexMerchant {
    private static final long serialVersionUID = 3104761358825316290L;
    private String country;
    private String per;
    private transient boolean showPer;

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

    public boolean isShowPer() {
        return showPer;
    }

    public void setShowPer(boolean showPer) {
        this.showPer = showPer;
    }
}
