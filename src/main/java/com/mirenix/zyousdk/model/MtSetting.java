/*
 * Carries the settings a game passes in at start-up: app id, key, channel, source site, game
 * version, screen orientation, debug and pay switches, the parameters under wxParamInfo, and the
 * two API base URLs. Every setter returns the same instance, so calls chain from Builder(). The
 * class keeps no other logic and validates nothing, so null or empty values pass through
 * unchanged.
 */
package com.mirenix.zyousdk.model;

import java.io.Serializable;

public class MtSetting implements Serializable {

    /**
     * app id
     */
    private String appId;
    private String appKey;
    /**
     * 渠道
     */
    private String appChannel;
    private String fromSite;
    private String gameVersion;
    /**
     * 横竖屏
     */
    private int orientation = 2;
    /**
     * 调试模式
     */
    private boolean debug = false;

    private boolean showPay=true;

    /**
     * 微信参数
     */
    private MtWxParamInfo wxParamInfo;
    /**
     * 验证Api地址
     */
    private String passportApiURL = "https://passport.example";
    private String billingApiURL = "https://billing.example";

    public String getPassportApiURL() {
        return passportApiURL;
    }

    /**
     * Overrides the default base URL; any string is stored as given, including null.
     */
    public MtSetting setPassportApiURL(String passportApiURL) {
        this.passportApiURL = passportApiURL;
        return this;
    }

    public String getBillingApiURL() {
        return billingApiURL;
    }

    public MtSetting setBillingApiURL(String billingApiURL) {
        this.billingApiURL = billingApiURL;
        return this;
    }

    /**
     * Returns a fresh instance with the defaults in place (orientation 2, debug off, showPay on,
     * the two example URLs). It is a plain factory, not a separate builder type, so the chained
     * setters mutate this same object.
     */
    public static MtSetting Builder() {
        return new MtSetting();
    }

    public String getAppId() {
        return appId;
    }

    public MtSetting setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public MtSetting setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public MtSetting setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public String getFromSite() {
        return fromSite;
    }

    public MtSetting setFromSite(String fromSite) {
        this.fromSite = fromSite;
        return this;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public MtSetting setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public MtSetting setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public MtSetting setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public MtWxParamInfo getWxParamInfo() {
        return wxParamInfo;
    }

    public MtSetting setWxParamInfo(MtWxParamInfo wxParamInfo) {
        this.wxParamInfo = wxParamInfo;
        return this;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public MtSetting setShowPay(boolean showPay) {
        this.showPay = showPay;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the seven identity and display fields; wxParamInfo, showPay and both URLs
        // are left out of the text.
        return "MtSetting{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", fromSite='" + fromSite + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", orientation=" + orientation +
                ", debug=" + debug +
                '}';
    }
}
