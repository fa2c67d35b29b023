package com.bravalio.platform.android.track;

import java.util.HashMap;

/**
 * Stage ids of a Google order: in-app purchases from 1100, subscriptions from 1200.
 * (1001, 1002 and 1006 are the special-order check's own stages.)
 */
public class OrderTrackingStage {

    private static final String[] STAGES = {
            "CREATE_ORDER", "CREATE_ORDER_SUCCESS", "CREATE_ORDER_FAIL",
            "CONNECT_GOOGLE", "CONNECT_GOOGLE_SUCCESS", "CONNECT_GOOGLE_FAIL",
            "QUERY_SKU", "QUERY_SKU_SUCCESS", "QUERY_SKU_FAIL",
            "LAUNCH_PURCHASE", "LAUNCH_PURCHASE_SUCCESS", "LAUNCH_PURCHASE_FAIL", "LAUNCH_PURCHASE_CANCEL",
            "CONSUME_PURCHASE", "CONSUME_PURCHASE_SUCCESS", "CONSUME_PURCHASE_FAIL",
            "COMPLETE_ORDER", "COMPLETE_ORDER_SUCCESS", "COMPLETE_ORDER_FAIL"
    };
    private static final HashMap<String, Integer> stageIndex = new HashMap<>();

    static {
        for (int i = 0; i < STAGES.length; i++) {
            stageIndex.put(STAGES[i], i + 1);
        }
    }

    /**
     * 0 for a name that is no stage.
     */
    public static int getStageId(String stageName, boolean isSubs) {
        Integer index = stageIndex.get(stageName);
        if (index == null) {
            return 0;
        }
        return (isSubs ? 1200 : 1100) + index;
    }
}
