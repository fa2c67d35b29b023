/*
 * Builds a thin horizontal image divider for a chat message row, fixing its width and drawable
 * once in the constructor from the global game ID. setMessage only toggles visibility, showing the
 * divider while the message's translate status equals the translate button's SHOW value and hiding
 * it otherwise, so each call resets visibility from the given message.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class CSMessageDividerView extends ImageView {
    public CSMessageDividerView(Context context) {
        super(context);
        // Default width is 597 UI units; the branches below override it for listed game IDs, and
        // any ID not listed keeps 597.
        int width = ChatSystemUtils.ui2px(597);
        if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            width = ChatSystemUtils.ui2px(988);
        } else if (Constant.gameID == 174) {
            width = ChatSystemUtils.ui2px(730);
        }  else if (Constant.gameID == 133) {
            width = ChatSystemUtils.ui2px(643);
        } else if(Constant.gameID == 170 || Constant.gameID == 175) {
            width = ChatSystemUtils.ui2px(700);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ChatSystemUtils.ui2px(2));
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(15), 0, ChatSystemUtils.ui2px(15));
        setLayoutParams(layoutParams);

        // This drawable chain is separate from the width chain, so the two can disagree: ID 141
        // gets its own drawable but keeps the 597 width, and any ID not listed here falls to the
        // last drawable.
        if (Constant.gameID == 141) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_chat_translate_divider"));
        } else if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider"));
        } else if (Constant.gameID == 174) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_gm_chat_storyline_divider_new"));
        } else if (Constant.gameID == 133) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("el_gm_chat_storyline_divider_horizontal"));
        }
        else if(Constant.gameID == 170) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_storyline_divider"));
        } else if(Constant.gameID == 175) {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("ft_storyline_divider"));
        } else if(Constant.gameID == 176){
            setImageDrawable(ChatSystemUtils.getLocalDrawable("pw_storyline_divider"));
        }else {
            setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_gm_chat_storyline_divider_horizontal"));
        }
        // FIT_XY stretches the drawable to fill the 2-unit-high bar whatever the image's own
        // proportions.
        setScaleType(ScaleType.FIT_XY);
        // Starts hidden; only setMessage can make it visible.
        setVisibility(GONE);
    }

    public void setMessage(ChatMessage msg) {
        // Any status other than SHOW hides the divider.
        if (msg.getTranslateStatus() == CSMessageTranslateButton.SHOW) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
