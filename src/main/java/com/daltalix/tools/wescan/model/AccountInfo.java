/*
 * Plain holder mirroring the CONFIG_TABLE columns, with the INTEGER columns kept as ints rather
 * than booleans. Some getters differ from their fields' names: getBuyStatus returns isBuy and
 * getSearchPayFlag returns mustPay. Many fields have only setters here.
 */
package com.daltalix.tools.wescan.model;

/**
 * The stored config row (CONFIG_TABLE).
 */
public class AccountInfo {
    /**
     * Value of the TEXT primary key, so one id names one config row.
     */
    private String id;
    private long createTime;
    /**
     * Column isbuy, compared as an int against 1 rather than read as a boolean.
     */
    private int isBuy;
    private String appId;
    private String androidId;
    private String appPkgName;
    /**
     * Column play, an INTEGER.
     */
    private int play;
    private String gId;
    private String payKey;
    private String buyTip1;
    private String buyTip2;
    /**
     * Column must_pay, read through getSearchPayFlag.
     */
    private int mustPay;
    /**
     * Column token, the only value here with both a getter and a setter besides id, createTime and
     * appId.
     */
    private String token;
    private String uid;
    private String usrName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 1 when the no-ads purchase is made.
     */
    public int getBuyStatus() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setGId(String gId) {
        this.gId = gId;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public void setBuyTip1(String buyTip1) {
        this.buyTip1 = buyTip1;
    }

    public void setBuyTip2(String buyTip2) {
        this.buyTip2 = buyTip2;
    }

    /**
     * 1 when search needs the purchase (must_pay).
     */
    public int getSearchPayFlag() {
        return mustPay;
    }

    public void setMustPay(int mustPay) {
        this.mustPay = mustPay;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }
}
