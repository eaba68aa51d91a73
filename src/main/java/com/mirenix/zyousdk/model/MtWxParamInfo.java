/*
 * Holds three WeChat strings, null until set; the setters return this for chaining, and
 * Serializable lets the object be passed between components.
 */
package com.mirenix.zyousdk.model;

import java.io.Serializable;

/**
 * WeChat parameters of MtSetting, copied into MtConfig by ZYouSDK.init.
 */
public class MtWxParamInfo implements Serializable {
    private String appId;
    private String partnerId;
    private String appKey;

    public String getAppId() { return appId; }
    public MtWxParamInfo setAppId(String appId) { this.appId = appId; return this; }
    public String getPartnerId() { return partnerId; }
    public MtWxParamInfo setPartnerId(String partnerId) { this.partnerId = partnerId; return this; }
    public String getAppKey() { return appKey; }
    public MtWxParamInfo setAppKey(String appKey) { this.appKey = appKey; return this; }
}
