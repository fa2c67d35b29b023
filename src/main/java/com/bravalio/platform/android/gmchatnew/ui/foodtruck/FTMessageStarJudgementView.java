package com.bravalio.platform.android.gmchatnew.ui.foodtruck;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class FTMessageStarJudgementView extends CSMessageStarJudgementView {

    public FTMessageStarJudgementView(Context context) {
        super(context, 0xFFFF9F1C, 0xFFCFC6BB);
    }
}
