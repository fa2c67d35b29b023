package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class SSMessageStarJudgementView extends CSMessageStarJudgementView {

    public SSMessageStarJudgementView(Context context) {
        super(context, 0xFFE0A040, 0xFF6A5542);
    }
}
