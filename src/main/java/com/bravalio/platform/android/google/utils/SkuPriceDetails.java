/*
 * Describes one store product's price: display price, platform price level, product id, currency
 * code and amount. toJsonObject turns these into snake_case JSON. Instances are filled either
 * through the full constructor or through the no-argument constructor followed by setters.
 */
package com.bravalio.platform.android.google.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuPriceDetails {
    private String price ;
    private String priceLevel ;
    private String productId;
    private String priceCurrencyCode;
    private String priceAmount;
    /**
     * Price in millionths of the currency unit. For example, 1.99 is stored as 1990000. It
     * defaults to 0 when never set.
     */
    private long priceAmountMicros;

    public SkuPriceDetails(){

    }

    public SkuPriceDetails(String price, String priceLevel, String productId , String priceCurrencyCode
            , String priceAmount , long priceAmountMicros) {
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

    public String getPriceAmount() {
        return priceAmount;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPriceLevel() {
        return priceLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Builds a new JSONObject on each call. Under org.json, put with a null value removes the key,
     * so unset String fields are left out. price_amount_micros is written as a number on every
     * call.
     */
    public JSONObject toJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("price_level",priceLevel);
            jsonObject.put("product_id",productId);
            jsonObject.put("price",price);
            jsonObject.put("price_currency_code",priceCurrencyCode);
            jsonObject.put("price_amount",priceAmount);
            jsonObject.put("price_amount_micros",priceAmountMicros);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
