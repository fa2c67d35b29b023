/*
 * Builds the single-line name label above a message bubble, then fills it and moves it to the
 * sender's side each time a message is bound. For the player it shows the avatar name, prefixed by
 * the bracketed alliance short name when one is set. For the GM it shows the message's name title,
 * or a localized default. The colour comes from the matching bubble style, and the horizontal rule
 * against view id 2 is flipped. One LayoutParams object is kept and edited on every bind.
 */
package com.bravalio.platform.android.gmchatnew.ui.mafiacity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageTitleView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

/**
 * Name line above a message (every game but 176): the player's alliance tag and name, or the GM
 * title with the message's name title.
 */
public class MafiaMessageTitleView extends BaseMessageTitleView {
    /**
     * Kept as a field so each bind can swap the left/right rule on the same params and apply them
     * again.
     */
    private final RelativeLayout.LayoutParams mLayout;
    private final TextView nameTv;

    public MafiaMessageTitleView(Context context) {
        super(context);
        // The bubble layout sits below id 7.
        setId(7);
        mLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayout.setMargins(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(20), 0);
        // Id 1 is the id CSMessageTimeView gives the time line, so the name sits under it.
        mLayout.addRule(RelativeLayout.BELOW, 1);
        setLayoutParams(mLayout);
        setGravity(Gravity.CENTER_VERTICAL);

        nameTv = new TextView(context);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameTv.setSingleLine(true);
        addView(nameTv);
    }

    @Override
    public void setTitleViewData(ChatMessage message) {
        if (message.isFromUser()) {
            String name = ChatConst.getAvatarName();
            if (!TextUtils.isEmpty(ChatConst.getAllianceShortName())) {
                // For example, short name "ABC" and avatar name "Tom" give "[ABC]Tom". With no
                // short name, the avatar name is shown as is.
                name = "[" + ChatConst.getAllianceShortName() + "]" + name;
            }
            nameTv.setText(name);
            nameTv.setTextColor(ChatConst.userBubble.getNameColor());
            // The opposite rule is removed first. Otherwise a recycled row last bound to a GM
            // message would keep RIGHT_OF 2 alongside LEFT_OF 2.
            mLayout.removeRule(RelativeLayout.RIGHT_OF);
            mLayout.addRule(RelativeLayout.LEFT_OF, 2);
        } else {
            // A null or empty name title falls back to the "gm_subtitle" message.
            String title = TextUtils.isEmpty(message.getNameTitle()) ? ChatSystemUtils.getMessage("gm_subtitle") : message.getNameTitle();
            nameTv.setText(title);
            nameTv.setTextColor(ChatConst.gmbubble.getNameColor());
            mLayout.removeRule(RelativeLayout.LEFT_OF);
            mLayout.addRule(RelativeLayout.RIGHT_OF, 2);
        }
        // Set again after the edits so the parent lays the view out with the changed rules.
        setLayoutParams(mLayout);
    }
}
