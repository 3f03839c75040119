/*
 * Carries six public String fields between Android components as a Parcelable. writeToParcel
 * writes them in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.evbevio.qqhapp.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyCashTypeParcel implements Parcelable {

    public String username;
    public String wechat;
    public String alipay;
    public String bankAccount;
    public String bankCard;
    public String bankAddress;

    public ApplyCashTypeParcel(String username, String wechat, String alipay, String bankAccount, String bankCard, String bankAddress) {
        this.username = username;
        this.wechat = wechat;
        this.alipay = alipay;
        this.bankAccount = bankAccount;
        this.bankCard = bankCard;
        this.bankAddress = bankAddress;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two lines here silently exchanges
     * those values, for example putting the alipay value into wechat.
     */
    protected ApplyCashTypeParcel(Parcel in) {
        username = in.readString();
        wechat = in.readString();
        alipay = in.readString();
        bankAccount = in.readString();
        bankCard = in.readString();
        bankAddress = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR and uses it to rebuild instances
     * and arrays from a Parcel.
     */
    public static final Creator<ApplyCashTypeParcel> CREATOR = new Creator<ApplyCashTypeParcel>() {
        @Override
        public ApplyCashTypeParcel createFromParcel(Parcel in) {
            return new ApplyCashTypeParcel(in);
        }

        @Override
        public ApplyCashTypeParcel[] newArray(int size) {
            return new ApplyCashTypeParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(wechat);
        dest.writeString(alipay);
        dest.writeString(bankAccount);
        dest.writeString(bankCard);
        dest.writeString(bankAddress);
    }
}
