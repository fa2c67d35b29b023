/*
 * Holds one product's price fields as strings plus a micro-unit amount, and serializes them into a
 * JSON object with snake_case keys. Fields are plain and mutable; nothing checks that they are
 * consistent with each other.
 */
package com.bravalio.platform.android.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuPriceDetails {
    private String price;
    private String priceAmount;
    private String priceCurrencyCode;
    private String priceLevel;
    private String productId;
    private long priceAmountMicros;

    /**
     * Leaves every string field null and priceAmountMicros at 0 until the setters fill them.
     */
    public SkuPriceDetails() { }

    /**
     * The argument order differs from the field order: price, priceLevel, productId, currency
     * code, amount, micros. Callers passing six values positionally must follow this order.
     */
    public SkuPriceDetails(String price, String priceLevel, String productId, String priceCurrencyCode,
                           String priceAmount, long priceAmountMicros) {
        this.price = price;
        this.priceLevel = priceLevel;
        this.productId = productId;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmount = priceAmount;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    /**
     * Builds a fresh object on each call with keys price_level, product_id, price,
     * price_currency_code, price_amount and price_amount_micros. A JSONException is printed rather
     * than thrown, so a partly filled object can be returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("price_level", priceLevel);
            jsonObject.put("product_id", productId);
            jsonObject.put("price", price);
            jsonObject.put("price_currency_code", priceCurrencyCode);
            jsonObject.put("price_amount", priceAmount);
            jsonObject.put("price_amount_micros", priceAmountMicros);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
