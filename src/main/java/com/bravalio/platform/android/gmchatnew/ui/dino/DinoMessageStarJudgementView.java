package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class DinoMessageStarJudgementView extends CSMessageStarJudgementView {

    public DinoMessageStarJudgementView(Context context) {
        super(context, 0xFFF2B33D, 0xFF6B6258);
    }
}
