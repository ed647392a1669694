/*
 * Carries one local Google Play order through the status codes listed in the class comment. The
 * uid, player, order sn and sku are fixed when the order is built. Price, status, purchase data,
 * tradeseq and extra have setters, so a stored order can be updated in place as it moves from one
 * status to the next. The price stays in micros as text throughout, unlike the long in
 * PriceDetails.
 */
package com.bravalio.platform.android.model;

/**
 * One local Google Play order, keyed by the platform's order sn. Status: 0 created, 1 purchased,
 * 2 consumed, 3 completed on the platform, 5 closed or cancelled, 6 failed.
 */
public class GoogleOrder {
    private String uid;
    private String playerID;
    private String orderSn;
    private String sku;
    /**
     * Micros are the amount times one million, so a price of 1.99 is stored as "1990000". Nothing
     * in this class parses or checks that text.
     */
    private String priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Expected to be one of the codes 0, 1, 2, 3, 5 or 6. The constructor and setOrderStatus
     * accept any int and enforce no order between steps.
     */
    private int orderStatus;
    private String purchaseData;
    private String tradeseq;
    private String extra;

    public GoogleOrder(String uid, String playerID, String orderSn, String sku, String priceAmountMicros, String priceCurrencyCode,
                       int orderStatus, String purchaseData, String tradeseq, String extra) {
        this.uid = uid;
        this.playerID = playerID;
        this.orderSn = orderSn;
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderStatus = orderStatus;
        this.purchaseData = purchaseData;
        this.tradeseq = tradeseq;
        this.extra = extra;
    }

    public String getUid() {
        return uid;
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
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Prints every field except purchaseData, so logging an order leaves that data out. Fields
        // that are null print as "null" through string concatenation.
        return "GoogleOrder{uid=" + uid + ", playerID=" + playerID + ", orderSn=" + orderSn + ", sku=" + sku
                + ", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode
                + ", orderStatus=" + orderStatus + ", tradeseq=" + tradeseq + ", extra=" + extra + "}";
    }
}
