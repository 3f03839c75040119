package com.evbevio.qqhapp.model;

/**
 * A coupon in the user's collection list (port/collect). isCollect is "1" when collected, "0" when not.
 */
public class CollectCoupon extends Coupon {
    private static final long serialVersionUID = -970082036043870921L;
    private String isCollect;

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }
}
