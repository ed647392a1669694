package com.bravalio.platform.android.log;

/**
 * Codes of SDK errors. The code is shown in brackets after the message of an error toast.
 */
public enum XinydErrorCode {
    PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR(10001),
    PURCHASE_SERVICE_DISCONNECT(10002),
    CREATE_ORDER_PLATFORM(10003),
    CREATE_ORDER_EXCEPTION(10004),
    CREATE_REFILL_ORDER_PLATFORM(10005),
    CREATE_REFILL_ORDER_EXCEPTION(10006),
    OFFER_SPECIAL_ORDER_PLATFORM(10007),
    OFFER_SPECIAL_ORDER_EXCEPTION(10008),
    APP_CRASH(20001);

    private final int code;

    XinydErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
