/*
 * Extends HaitaoActivity with three more String fields, pageLink, profile and click_url. Each is
 * bound by Gson to a JSON key of the same spelling, so one answer object fills both the inherited
 * fields and the new ones.
 */
package com.evbevio.qqhapp.model;

public class HaitaoDealDetail extends HaitaoActivity {
    private static final long serialVersionUID = -2631444795571613963L;
    private String pageLink;
    private String profile;
    private String click_url;

    public String getPageLink() {
        return pageLink;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }
}
