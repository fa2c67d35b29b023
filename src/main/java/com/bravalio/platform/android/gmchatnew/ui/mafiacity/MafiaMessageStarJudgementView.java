package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class MafiaMessageStarJudgementView extends CSMessageStarJudgementView {

    public MafiaMessageStarJudgementView(Context context) {
        super(context, 0xFFFFAF06, 0xFF5C4A3A);
    }
}
