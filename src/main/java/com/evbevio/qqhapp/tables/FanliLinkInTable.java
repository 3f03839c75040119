/*
 * Holds one rebate-link entry as a SmartTable row, copying goods info, remark and operation text
 * from a CreateFanliLink model into three annotated string fields. Constructing a row also
 * attaches a click listener to the static OPT column, which shows a short toast describing the
 * clicked cell.
 */
package com.evbevio.qqhapp.tables;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.annotation.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.listener.OnColumnItemClickListener;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.model.CreateFanliLink;
import com.evbevio.qqhapp.utils.T;

@SmartTable(name = "check_cash")
public class FanliLinkInTable {

    public static final Column<String> GOOD_INFO = new Column<>("商品信息", "fanli_good_info");
    public static final Column<String> REMARK = new Column<>("备注", "fanli_good_remark");
    public static final Column<String> OPT = new Column<>("操作", "fanli_good_opt");



    @SmartColumn(id = 1, name = "商品信息")
    private String goodInfo;

    @SmartColumn(id = 2, name = "备注")
    private String remark;

    @SmartColumn(id = 3, name = "操作")
    private String opt;

    public FanliLinkInTable(){

    }

    public FanliLinkInTable(CreateFanliLink createFanliLink){
        this.goodInfo=createFanliLink.getGoodInfo();
        this.remark=createFanliLink.getRemark();
        this.opt=createFanliLink.getOpt();

        // OPT is static, so the listener goes on the one column object shared by every instance,
        // once for each row constructed.
        OPT.setOnColumnItemClickListener(new OnColumnItemClickListener<String>() {
            @Override
            public void onClick(Column<String> column, String value, String s, int position) {
                T.showShort(YxeApplication.getInstance(),"column:" + column + ", value:" + value + ", s:" + s + " at position[" + position + "]");

            }
        });
    }
}
