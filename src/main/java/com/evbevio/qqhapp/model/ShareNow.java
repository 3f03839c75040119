/*
 * Holds registerUrl, an img array of strings and a test string, each bound by Gson from the key
 * with the same name.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class ShareNow implements Serializable{
    private static final long serialVersionUID = 603703797837763759L;
    private String test;
    private String registerUrl;
    private String[] img;

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    /**
     * Returns the stored array itself; it is null when img was absent from the answer.
     */
    public String[] getImg() {
        return img;
    }

    public void setImg(String[] img) {
        this.img = img;
    }
}
