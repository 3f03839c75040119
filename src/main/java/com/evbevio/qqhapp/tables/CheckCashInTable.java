/*
 * Holds one withdrawal record as a row for a SmartTable grid. The one-argument constructor copies
 * five values from a CheckCash model into fields whose SmartColumn annotations give each a header
 * and an id. Five static Column objects declare the same headers separately.
 */
package com.evbevio.qqhapp.tables;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.annotation.SmartTable;
import com.bin.david.form.data.column.Column;
import com.evbevio.qqhapp.model.CheckCash;

@SmartTable(name = "check_cash")
public class CheckCashInTable {

    public static final Column<String> PAYMENT_TIME = new Column<>("支付时间", "payment_time");
    public static final Column<String> CASH_AMOUNT = new Column<>("提现金额", "cash_amount");
    public static final Column<String> ACTUAL_PAYMENT = new Column<>("实付金额", "actual_payment_amount");
    public static final Column<String> TAX_AMOUNT = new Column<>("代扣淘宝税费", "tax_amount");
    public static final Column<String> PAYMENT_STATUS = new Column<>("支付状态", "payment_status");

    /**
     * The time stays a Long as CheckCash delivers it, not formatted text.
     */
    @SmartColumn(id = 1, name = "支付时间")
    private Long paymentTime;

    @SmartColumn(id = 2, name = "提现金额")
    private Float cashAmount;

    @SmartColumn(id = 3, name = "实付金额")
    private Float actualPaymentAmount;

    @SmartColumn(id = 4, name = "代扣淘宝税费")
    private Float taxAmount;

    @SmartColumn(id = 5, name = "支付状态")
    private String paymentStatus;

    /**
     * Leaves every field null, giving a row with no values.
     */
    public CheckCashInTable(){

    }

    /**
     * Copies each value without a null check, so a null checkCash throws NullPointerException.
     */
    public CheckCashInTable(CheckCash checkCash){
        this.paymentTime=checkCash.getPaymentTime();
        this.cashAmount=checkCash.getCashAmount();
        this.actualPaymentAmount=checkCash.getActualPaymentAmount();
        this.taxAmount=checkCash.getTaxAmount();
        this.paymentStatus=checkCash.getPaymentStatus();

    }
}
