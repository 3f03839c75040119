/*
 * Holds one coupon record as Gson fills it from an answer. Each field is named after its JSON key,
 * including the snake_case ones. Every value except small_images is kept as a String, even counts,
 * prices and times. CollectCoupon extends this class with one more field, so a change here changes
 * both types.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * small_images is an array of image URLs, not SmallImages.
 */
public class Coupon implements Serializable{
    /**
     * Keep this fixed so that a Coupon or CollectCoupon written by Java serialization can still be
     * read back after fields are added.
     */
    private static final long serialVersionUID = 2963232292988464947L;
    private String id;
    private String picture;
    private String category;
    /**
     * price, sales, ratio, commission and the coupon counts are Strings, so any arithmetic needs
     * parsing first. A value such as "12.5" parses with Double.parseDouble, while a missing key
     * leaves null, which parsing would reject.
     */
    private String price;
    private String sales;
    private String commodityid;
    private String commodityname;
    private String ratio;
    private String commission;
    private String platform;
    private String couponid;
    private String couponcount;
    private String couponremain;
    private String couponvalue;
    /**
     * startTime, endTime and createTime stay as the text the answer sent; no format is imposed
     * here.
     */
    private String startTime;
    private String endTime;
    private String createTime;
    private String shop;
    private String item;
    /**
     * Snake_case names such as coupon_use and status_sc must match the JSON keys letter for
     * letter, since Gson binds by field name; renaming them for style would leave them null.
     */
    private String coupon_use;
    private String tkl;
    private String merchantImg;
    private String commissionUrl;
    private String jump;
    private String status_sc;
    /**
     * A plain array of strings; if the answer held a JSON array of objects here, Gson would fail
     * on the whole answer.
     */
    private String[] small_images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public String getCommodityname() {
        return commodityname;
    }

    public void setCommodityname(String commodityname) {
        this.commodityname = commodityname;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getCouponcount() {
        return couponcount;
    }

    public void setCouponcount(String couponcount) {
        this.couponcount = couponcount;
    }

    public String getCouponremain() {
        return couponremain;
    }

    public void setCouponremain(String couponremain) {
        this.couponremain = couponremain;
    }

    public String getCouponvalue() {
        return couponvalue;
    }

    public void setCouponvalue(String couponvalue) {
        this.couponvalue = couponvalue;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getCoupon_use() {
        return coupon_use;
    }

    public void setCoupon_use(String coupon_use) {
        this.coupon_use = coupon_use;
    }

    public String getTkl() {
        return tkl;
    }

    public void setTkl(String tkl) {
        this.tkl = tkl;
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

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getStatus_sc() {
        return status_sc;
    }

    public void setStatus_sc(String status_sc) {
        this.status_sc = status_sc;
    }

    /**
     * Returns the stored array itself, so writing into it changes this coupon; it is null when the
     * key was absent.
     */
    public String[] getSmall_images() {
        return small_images;
    }

    /**
     * Stores the caller's array without copying, so later changes to that array show through
     * getSmall_images.
     */
    public void setSmall_images(String[] small_images) {
        this.small_images = small_images;
    }
}
