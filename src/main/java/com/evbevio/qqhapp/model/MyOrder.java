/*
 * Holds one order record bound by Gson from snake_case keys such as order_time and order_sn. Every
 * field is a String except order_num.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class MyOrder implements Serializable{
    private static final long serialVersionUID = -2391961630093997169L;
    private String merchantname;
    private String order_time;
    private String order_sn;
    /**
     * amount and status are text as sent; no currency or status mapping happens here.
     */
    private String amount;
    private String status;
    /**
     * Boxed Integer, so an answer without order_num gives null rather than 0. Callers must check
     * for null before unboxing, or an int assignment throws NullPointerException.
     */
    private Integer order_num;

    public String getMerchantname() {
        return merchantname;
    }

    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getOrder_num() {
        return order_num;
    }

    public void setOrder_num(Integer order_num) {
        this.order_num = order_num;
    }
}
