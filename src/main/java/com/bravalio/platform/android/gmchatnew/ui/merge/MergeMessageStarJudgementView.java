package com.bravalio.platform.android.gmchatnew.ui.merge;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class MergeMessageStarJudgementView extends CSMessageStarJudgementView {

    public MergeMessageStarJudgementView(Context context) {
        super(context, 0xFFE05FB0, 0xFFD9CDD6);
    }
}
