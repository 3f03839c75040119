/*
 * Holds five String fields of a listed entry (id, name, path, merchantname and per), bound by Gson
 * by field name. HaitaoDeal extends this class with time, so renaming a field here changes which
 * key both types read.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class TopEight implements Serializable{
    private static final long serialVersionUID = 1204811427830181977L;
    private String id;
    private String name;
    private String path;
    private String merchantname;
    private String per;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }
}
