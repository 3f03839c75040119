/*
 * Pairs a count, num, with an income amount, both kept as the text the answer sent, so totals
 * across items need parsing first.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class OrderIncomeItem implements Serializable{
    private static final long serialVersionUID = 470827814459340761L;
    private String num;
    private String income;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }
}
