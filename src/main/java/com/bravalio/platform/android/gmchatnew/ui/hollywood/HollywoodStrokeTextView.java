package com.bravalio.platform.android.gmchatnew.ui.hollywood;

import android.content.Context;
import android.util.TypedValue;

import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarTextView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Outlined text of the hollywood, merge and food-truck skins (PoliceWarTextView draws the
 * outline).
 */
public class HollywoodStrokeTextView extends PoliceWarTextView {

    /** textSize in design units. */
    public HollywoodStrokeTextView(Context context, int textSize, int textColor) {
        super(context);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(textSize));
        setStrokeWidth(ChatSystemUtils.ui2px(6));
    }

    public void setStrokeColor(int color) {
        setStrokeColor(String.format("#%08X", color));
    }
}
