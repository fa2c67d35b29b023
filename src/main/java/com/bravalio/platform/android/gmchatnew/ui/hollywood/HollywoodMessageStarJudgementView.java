package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class HollywoodMessageStarJudgementView extends CSMessageStarJudgementView {

    public HollywoodMessageStarJudgementView(Context context) {
        super(context, 0xFFB38CFF, 0xFFD6D1E0);
    }
}
