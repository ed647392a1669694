package com.bravalio.platform.android.track;

import java.util.Arrays;
import java.util.List;

/**
 * Stage ids of the Google Play purchase flow, in the order the flow passes them. In-app stages
 * are numbered from 1101 and subscription stages from 1201, so "CONNECT_GOOGLE_FAIL" is 1106 for
 * an in-app product and 1206 for a subscription.
 */
public class OrderTrackingStage {
    private static final List<String> STAGES = Arrays.asList(
            "CREATE_ORDER", "CREATE_ORDER_SUCCESS", "CREATE_ORDER_FAIL",
            "CONNECT_GOOGLE", "CONNECT_GOOGLE_SUCCESS", "CONNECT_GOOGLE_FAIL",
            "QUERY_SKU", "QUERY_SKU_SUCCESS", "QUERY_SKU_FAIL",
            "LAUNCH_PURCHASE", "LAUNCH_PURCHASE_SUCCESS", "LAUNCH_PURCHASE_FAIL", "LAUNCH_PURCHASE_CANCEL",
            "CONSUME_PURCHASE", "CONSUME_PURCHASE_SUCCESS", "CONSUME_PURCHASE_FAIL",
            "COMPLETE_ORDER", "COMPLETE_ORDER_SUCCESS", "COMPLETE_ORDER_FAIL");

    private static final int INAPP_BASE = 1100;
    private static final int SUBS_BASE = 1200;

    /**
     * Returns -1 for a stage name that is not listed.
     */
    public static int getStageId(String stage, boolean isSubs) {
        int index = STAGES.indexOf(stage);
        if (index < 0) {
            return -1;
        }
        return (isSubs ? SUBS_BASE : INAPP_BASE) + index + 1;
    }
}
