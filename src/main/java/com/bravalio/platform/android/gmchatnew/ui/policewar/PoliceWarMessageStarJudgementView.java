package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;

import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageStarJudgementView;

/**
 * Star rating of a JUDGEMENT message in this game's colours.
 */
public class PoliceWarMessageStarJudgementView extends CSMessageStarJudgementView {

    public PoliceWarMessageStarJudgementView(Context context) {
        super(context, 0xFF006FBC, 0xFFB4C0CE);
    }
}
