package com.bravalio.platform.android.experiment;

import org.json.JSONObject;

/**
 * One group of an experiment split as Unity gives it: {"groupKey": "b", "ratio": 30}.
 */
public class ExperimentGroup {

    private final String groupKey;
    private final int ratio;

    public ExperimentGroup(JSONObject object) {
        groupKey = object.optString("groupKey", "");
        ratio = object.optInt("ratio", -1);
    }

    public String getGroupKey() {
        return groupKey;
    }

    public int getRatio() {
        return ratio;
    }
}
