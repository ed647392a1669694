package com.bravalio.platform.android.pay;

/**
 * Purchase context stored by XinydUtils.pay for the order that PayRequestUtils creates next.
 */
public class PayConstant {
    public static String serverId = "";
    public static int currencyAmount = 0;
    public static String currencyUnit = "";
}
