/*
 * Serializable bean holding three strings named for left, right and bottom positions, each with a
 * getter and a setter.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class HomeImg implements Serializable{
    /**
     * Fixed so that Java serialization keeps accepting stored instances after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -6269695296945721417L;
    private String mpicLeft;
    private String mpicRight;
    private String mpicBottom;

    public String getMpicLeft() {
        return mpicLeft;
    }

    public void setMpicLeft(String mpicLeft) {
        this.mpicLeft = mpicLeft;
    }

    public String getMpicRight() {
        return mpicRight;
    }

    public void setMpicRight(String mpicRight) {
        this.mpicRight = mpicRight;
    }

    public String getMpicBottom() {
        return mpicBottom;
    }

    public void setMpicBottom(String mpicBottom) {
        this.mpicBottom = mpicBottom;
    }
}
