package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * One row of the rebate-link table. The table columns read goodInfo, remark and opt by field name
 * from this class's own declared fields, so they must stay declared here under these names.
 */
public class CreateFanliLink implements Serializable{
    private static final long serialVersionUID = -6716340853624532094L;
    private String goodInfo;
    private String remark;
    private String opt;
    private String id;

    public String getGoodInfo() {
        return goodInfo;
    }

    public void setGoodInfo(String goodInfo) {
        this.goodInfo = goodInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
