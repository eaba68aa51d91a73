/*
 * Carries the fields of one purchase. Every setter returns this, so a request can be built in one
 * chained expression, and Serializable lets the object travel in an Intent or Bundle.
 */
package com.mirenix.zyousdk.model;

import java.io.Serializable;

/**
 * One purchase that the game asks for (ZYouSDK.pay).
 */
public class MtPayInfo implements Serializable {
    private String serverName;
    private String productId;
    private String productName;
    private String tradeNo;
    private String extra;
    private String notifyUrl;
    /**
     * A whole number with no unit stated here; it is 0 until set, while the string fields start as
     * null.
     */
    private int price;

    public String getServerName() { return serverName; }
    public MtPayInfo setServerName(String serverName) { this.serverName = serverName; return this; }
    public String getProductId() { return productId; }
    public MtPayInfo setProductId(String productId) { this.productId = productId; return this; }
    public String getProductName() { return productName; }
    public MtPayInfo setProductName(String productName) { this.productName = productName; return this; }
    public String getTradeNo() { return tradeNo; }
    public MtPayInfo setTradeNo(String tradeNo) { this.tradeNo = tradeNo; return this; }
    public String getExtra() { return extra; }
    public MtPayInfo setExtra(String extra) { this.extra = extra; return this; }
    public String getNotifyUrl() { return notifyUrl; }
    public MtPayInfo setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; return this; }
    public int getPrice() { return price; }
    public MtPayInfo setPrice(int price) { this.price = price; return this; }
}
