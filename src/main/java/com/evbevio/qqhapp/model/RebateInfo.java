/*
 * Holds an id, a pname and a note, each a String that Gson binds from the key with the same name;
 * a missing key leaves that field null rather than empty.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class RebateInfo implements Serializable{
    private static final long serialVersionUID = -4066487837327013338L;
    private String id;
    private String pname;
    private String note;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
