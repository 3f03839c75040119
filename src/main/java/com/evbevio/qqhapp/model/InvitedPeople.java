/*
 * Holds one username and reg_time pair, both as the text the answer sent.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * reg_time is in seconds since the epoch.
 */
public class InvitedPeople implements Serializable{
    private static final long serialVersionUID = -754728637986281638L;
    private String username;
    private String reg_time;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * To show reg_time as a date, parse it as a long and multiply by 1000 before new Date(...);
     * for example, "1500000000" becomes 1500000000000 ms.
     */
    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }
}
