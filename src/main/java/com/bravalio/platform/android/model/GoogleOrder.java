/*
 * Holds one purchase order as fields set by a single constructor. The user, player, order number
 * and SKU are fixed once built; price, status, purchase data, trade number and extra can change
 * through setters. Every String value passing the constructor or a setter is swapped for "" when
 * null, which keeps the class comment's promise of no null text fields.
 */
package com.bravalio.platform.android.model;

/**
 * One Google Play order (table google_order_new). Status: 0 created, 1 purchased, 2 consumed,
 * 3 completed on the server, 5 closed without purchase, 6 failed. No text field is ever null.
 */
public class GoogleOrder {

    private String userID;
    private String playerID;
    private String orderSn;
    private String sku;
    private String priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Stored as given; neither the constructor nor setOrderStatus checks it against the listed
     * statuses.
     */
    private int orderStatus;
    private String purchaseData;
    private String tradeseq;
    private String extra;

    /**
     * Each null argument becomes "", so getters never return null; for example, a new order with
     * no purchase yet gets purchaseData "".
     */
    public GoogleOrder(String userID, String playerID, String orderSn, String sku, String priceAmountMicros, String priceCurrencyCode, int orderStatus, String purchaseData, String tradeseq, String extra) {
        this.userID = userID != null ? userID : "";
        this.playerID = playerID != null ? playerID : "";
        this.orderSn = orderSn != null ? orderSn : "";
        this.sku = sku != null ? sku : "";
        // Kept as text, not a number, so whatever string is passed is stored unparsed.
        this.priceAmountMicros = priceAmountMicros != null ? priceAmountMicros : "";
        this.priceCurrencyCode = priceCurrencyCode != null ? priceCurrencyCode : "";
        this.orderStatus = orderStatus;
        this.purchaseData = purchaseData != null ? purchaseData : "";
        this.tradeseq = tradeseq != null ? tradeseq : "";
        this.extra = extra != null ? extra : "";
    }

    public String getUserID() {
        return userID;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros != null ? priceAmountMicros : "";
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode != null ? priceCurrencyCode : "";
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Any int is accepted; moving between statuses is left to the caller.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData != null ? purchaseData : "";
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq != null ? tradeseq : "";
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra != null ? extra : "";
    }
}
