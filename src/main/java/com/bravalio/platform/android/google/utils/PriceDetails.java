package com.bravalio.platform.android.google.utils;

/**
 * One price of a product: amount in micros, currency code and the text Play shows.
 */
public class PriceDetails {

    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String formattedPrice;

    public PriceDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.formattedPrice = formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
