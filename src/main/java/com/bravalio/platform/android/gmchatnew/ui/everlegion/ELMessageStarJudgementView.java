package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class ELMessageStarJudgementView extends CSMessageStarJudgementView {

    public ELMessageStarJudgementView(Context context) {
        super(context, 0xFF6FD3FF, 0xFF4A5A66);
    }
}
