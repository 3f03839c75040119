/*
 * Serializable bean holding six strings and one nested SmallImages value, each reachable through a
 * getter and a setter; it performs no logic of its own.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class RebateLink implements Serializable{
    /**
     * Underscored names such as coupon_use and small_images are kept as spelled; with Gson's
     * default naming, each binds only to a key written the same way.
     */
    private String coupon_use;
    private String couponvalue;
    /**
     * Serializing a RebateLink also serializes this object, so SmallImages must implement
     * Serializable whenever this field is non-null.
     */
    private SmallImages small_images;
    private String tkl;
    private String status_sc;
    private String merchantImg;
    private String commissionUrl;

    public SmallImages getSmall_images() {
        return small_images;
    }

    public void setSmall_images(SmallImages small_images) {
        this.small_images = small_images;
    }

    public String getCoupon_use() {
        return coupon_use;
    }

    public void setCoupon_use(String coupon_use) {
        this.coupon_use = coupon_use;
    }

    public String getCouponvalue() {
        return couponvalue;
    }

    public void setCouponvalue(String couponvalue) {
        this.couponvalue = couponvalue;
    }

    public String getTkl() {
        return tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
    }

    public String getStatus_sc() {
        return status_sc;
    }

    public void setStatus_sc(String status_sc) {
        this.status_sc = status_sc;
    }

    public String getMerchantImg() {
        return merchantImg;
    }

    public void setMerchantImg(String merchantImg) {
        this.merchantImg = merchantImg;
    }

    public String getCommissionUrl() {
        return commissionUrl;
    }

    public void setCommissionUrl(String commissionUrl) {
        this.commissionUrl = commissionUrl;
    }
}
