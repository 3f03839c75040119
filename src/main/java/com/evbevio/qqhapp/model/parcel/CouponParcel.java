/*
 * Copies a Coupon's twenty-four String fields into a Parcelable so they can cross Android
 * component boundaries. writeToParcel and the Parcel constructor share one field order, and
 * CREATOR connects them for the framework. The write side is not a pure mirror of the read side:
 * an empty or null start, end or create time is replaced by the current time in milliseconds, so
 * the receiver never sees those times empty.
 */
package com.evbevio.qqhapp.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evbevio.qqhapp.model.Coupon;

public class CouponParcel implements Parcelable {

    public String id;
    public String picture;
    public String category;
    public String price;
    public String sales;
    public String commodityid;
    public String commodityname;
    public String ratio;
    public String commission;
    public String platform;
    public String couponid;
    public String couponcount;
    public String couponremain;
    public String couponvalue;  // 优惠券金额
    public String startTime;
    public String endTime;
    public String createTime;
    public String shop;
    public String item;
    public String coupon_use;
    public String tkl;
    public String merchantImg;
    public String commissionUrl;
    public String jump;

    /**
     * Copies every field through its getter; a null coupon throws NullPointerException, and null
     * field values stay null.
     */
    public CouponParcel(Coupon coupon) {
        this.id = coupon.getId();
        this.picture = coupon.getPicture();
        this.category = coupon.getCategory();
        this.price = coupon.getPrice();
        this.sales = coupon.getSales();
        this.commodityid = coupon.getCommodityid();
        this.commodityname = coupon.getCommodityname();
        this.ratio = coupon.getRatio();
        this.commission = coupon.getCommission();
        this.platform = coupon.getPlatform();
        this.couponid = coupon.getCouponid();
        this.couponcount = coupon.getCouponcount();
        this.couponremain = coupon.getCouponremain();
        this.couponvalue = coupon.getCouponvalue();
        this.startTime = coupon.getStartTime();
        this.endTime = coupon.getEndTime();
        this.createTime = coupon.getCreateTime();
        this.shop = coupon.getShop();
        this.item = coupon.getItem();
        this.coupon_use = coupon.getCoupon_use();
        this.tkl = coupon.getTkl();
        this.merchantImg = coupon.getMerchantImg();
        this.commissionUrl = coupon.getCommissionUrl();
        this.jump = coupon.getJump();
    }

    /**
     * Reads in writeToParcel's order; a new field must go in at the same position in both methods,
     * or every later field shifts by one.
     */
    public CouponParcel(Parcel in) {
        id = in.readString();
        picture = in.readString();
        category = in.readString();
        price = in.readString();
        sales = in.readString();
        commodityid = in.readString();
        commodityname = in.readString();
        ratio = in.readString();
        commission = in.readString();
        platform = in.readString();
        couponid = in.readString();
        couponcount = in.readString();
        couponremain = in.readString();
        couponvalue = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        createTime = in.readString();
        shop = in.readString();
        item = in.readString();
        coupon_use = in.readString();
        tkl = in.readString();
        merchantImg = in.readString();
        commissionUrl = in.readString();
        jump = in.readString();
    }

    /**
     * Framework entry point, found by the name CREATOR, that rebuilds instances and arrays from a
     * Parcel.
     */
    public static final Creator<CouponParcel> CREATOR = new Creator<CouponParcel>() {
        @Override
        public CouponParcel createFromParcel(Parcel in) {
            return new CouponParcel(in);
        }

        @Override
        public CouponParcel[] newArray(int size) {
            return new CouponParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(picture);
        dest.writeString(category);
        dest.writeString(price);
        dest.writeString(sales);
        dest.writeString(commodityid);
        dest.writeString(commodityname);
        dest.writeString(ratio);
        dest.writeString(commission);
        dest.writeString(platform);
        dest.writeString(couponid);
        dest.writeString(couponcount);
        dest.writeString(couponremain);
        dest.writeString(couponvalue);
        // Read once so that all substituted times match; for example, with startTime null and
        // endTime empty, both are written as the same millisecond count, while a set createTime is
        // written unchanged.
        long currentTime = System.currentTimeMillis();
        // TextUtils.isEmpty is true for null and for a zero-length string; only the parcel gets
        // the substitute, so this object's own field keeps its empty value.
        dest.writeString(TextUtils.isEmpty(startTime)? String.valueOf(currentTime): startTime);
        dest.writeString(TextUtils.isEmpty(endTime)? String.valueOf(currentTime): endTime);
        dest.writeString(TextUtils.isEmpty(createTime)? String.valueOf(currentTime): createTime);
        // The remaining fields are written as held, nulls included, because Parcel stores a null
        // string and reads it back as null.
        dest.writeString(shop);
        dest.writeString(item);
        dest.writeString(coupon_use);
        dest.writeString(tkl);
        dest.writeString(merchantImg);
        dest.writeString(commissionUrl);
        dest.writeString(jump);
    }
}
