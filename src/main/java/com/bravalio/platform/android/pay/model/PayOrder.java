package com.bravalio.platform.android.pay.model;

/**
 * The giftbag a purchase is for.
 */
public class PayOrder {
    private String giftbagId = "";

    public String getGiftbagId() {
        return giftbagId;
    }

    public void setGiftbagId(String giftbagId) {
        this.giftbagId = giftbagId;
    }
}
