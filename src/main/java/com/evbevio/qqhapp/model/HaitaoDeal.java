/*
 * Adds a time string to the five fields of TopEight, so a deal reads the same keys plus time.
 */
package com.evbevio.qqhapp.model;

public class HaitaoDeal extends TopEight {
    private static final long serialVersionUID = 3778853007707931765L;
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
