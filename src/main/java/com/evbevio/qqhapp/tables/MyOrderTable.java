/*
 * Holds one order as a SmartTable row: the constructor copies six values from a MyOrder model into
 * annotated fields whose SmartColumn ids, one to six, fix the column order.
 */
package com.evbevio.qqhapp.tables;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.annotation.SmartTable;
import com.evbevio.qqhapp.model.MyOrder;

@SmartTable(name = "check_cash")
public class MyOrderTable {

    @SmartColumn(id = 1, name = "商家")
    private String merchantname;

    @SmartColumn(id = 2, name = "时间")
    private String order_time;

    @SmartColumn(id = 3, name = "订单号")
    private String order_sn;

    @SmartColumn(id = 4, name = "金额")
    private String amount;

    @SmartColumn(id = 5, name = "状态")
    private String status;

    @SmartColumn(id = 6, name = "数量")
    private Integer order_num;

    public MyOrderTable(){

    }
    /**
     * A null myOrder throws NullPointerException, while null field values pass through unchanged.
     */
    public MyOrderTable(MyOrder myOrder) {
        this.merchantname = myOrder.getMerchantname();
        this.order_time = myOrder.getOrder_time();
        this.order_sn = myOrder.getOrder_sn();
        this.amount = myOrder.getAmount();
        this.status = myOrder.getStatus();
        this.order_num = myOrder.getOrder_num();
    }
}
