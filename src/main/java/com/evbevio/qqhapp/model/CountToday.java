/*
 * Holds a single int count; a JSON answer without the count key leaves it at 0.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class CountToday implements Serializable{
    private static final long serialVersionUID = -4166322336810425264L;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
