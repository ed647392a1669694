package com.bravalio.platform.android.google.utils;

/**
 * The price of one Play product offer: micros, currency code and the store's formatted text.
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
