/*
 * Holds three cash amounts and a set of account details (bank card and bank name, username,
 * WeChat, Alipay), each bound by Gson to the JSON key that matches its field name.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * Every value is a String because the screen passes them to TextView.setText. The WeChat id comes
 * under the JSON key weChat (the getter's spelling), while requests send it as wechat.
 */
public class DrawCash implements Serializable{
    private static final long serialVersionUID = -3743489610241568725L;
    /**
     * The three cash amounts are text as sent. Nothing is computed here, so sumCash equals
     * promoteCash plus shareCash only if the answer makes it so.
     */
    private String promoteCash;
    private String shareCash;
    private String sumCash;
    private String account;
    private String bankCard;
    private String bankName;
    private String username;
    /**
     * Named weChat with a capital C because Gson reads the key weChat; renaming it to match the
     * request's wechat would leave it null on every answer.
     */
    private String weChat;
    private String alipay;

    public String getPromoteCash() {
        return promoteCash;
    }

    public void setPromoteCash(String promoteCash) {
        this.promoteCash = promoteCash;
    }

    public String getShareCash() {
        return shareCash;
    }

    public void setShareCash(String shareCash) {
        this.shareCash = shareCash;
    }

    public String getSumCash() {
        return sumCash;
    }

    public void setSumCash(String sumCash) {
        this.sumCash = sumCash;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }
}
