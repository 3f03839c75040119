/*
 * Serializable bean grouping four OrderIncomeItem values under today, yesterday, week and month,
 * each with a getter and a setter.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class OrderIncome implements Serializable{
    private static final long serialVersionUID = -1049122154916281424L;
    /**
     * Java serialization of this object also writes each non-null item, so OrderIncomeItem must be
     * Serializable or writing fails with NotSerializableException.
     */
    private OrderIncomeItem today;
    private OrderIncomeItem yesterday;
    private OrderIncomeItem week;
    private OrderIncomeItem month;

    public OrderIncomeItem getToday() {
        return today;
    }

    public void setToday(OrderIncomeItem today) {
        this.today = today;
    }

    public OrderIncomeItem getYesterday() {
        return yesterday;
    }

    public void setYesterday(OrderIncomeItem yesterday) {
        this.yesterday = yesterday;
    }

    public OrderIncomeItem getWeek() {
        return week;
    }

    public void setWeek(OrderIncomeItem week) {
        this.week = week;
    }

    public OrderIncomeItem getMonth() {
        return month;
    }

    public void setMonth(OrderIncomeItem month) {
        this.month = month;
    }
}
