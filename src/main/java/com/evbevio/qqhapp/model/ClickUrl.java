/*
 * Serializable bean holding two strings, click_url and jump, with a getter and a setter for each.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class ClickUrl implements Serializable{
    /**
     * Fixed so that Java serialization still accepts stored instances after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -2419974610578681229L;
    private String click_url;
    private String jump;

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }
}
