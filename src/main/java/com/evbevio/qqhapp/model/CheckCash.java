/*
 * Plain serializable bean that holds a payment time, three monetary amounts and a status string,
 * each read and written through a matching getter and setter.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class CheckCash implements Serializable {
    /**
     * Boxed types keep an absent value null rather than zero, and unboxing such a value throws
     * NullPointerException.
     */
    private Long paymentTime;
    /**
     * Float amounts are binary floating point, so a value such as 0.1 is held only approximately.
     */
    private Float cashAmount;
    private Float actualPaymentAmount;
    private Float taxAmount;
    private String paymentStatus;

    public Long getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(Long paymentTime) {
        this.paymentTime = paymentTime;
    }

    public Float getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Float cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Float getActualPaymentAmount() {
        return actualPaymentAmount;
    }

    public void setActualPaymentAmount(Float actualPaymentAmount) {
        this.actualPaymentAmount = actualPaymentAmount;
    }

    public Float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
