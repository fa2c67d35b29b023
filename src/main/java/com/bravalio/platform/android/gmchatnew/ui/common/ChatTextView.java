/*
 * Chat text view whose color and size are fixed at construction and whose font depends on
 * Constant.gameID. The size is given in design units, converted with ui2px and applied as raw
 * pixels. Games not listed in the switch keep the platform default typeface, and isBold then has
 * no effect.
 */
package com.bravalio.platform.android.gmchatnew.ui.common;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;

public class ChatTextView extends TextView {

    public ChatTextView(Context context, int textSize, int textColor) {
        this(context, textSize, textColor, false);
    }

    public ChatTextView(Context context, int textSize, int textColor, boolean isBold) {
        this(context, textSize, textColor, isBold, 0);
    }

    /**
     * type matters only for game 176. A value of 0 picks the head font, 1 picks the saira font,
     * and any other value leaves the default typeface.
     */
    public ChatTextView(Context context, int textSize, int textColor, boolean isBold, int type) {
        super(context);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(textSize));
        switch (Constant.gameID)
        {
            case 144:
            case 168:
            case 173:
            case 174:
            {
                // The dino games (144, 168, 173, 174) use one font and ignore isBold.
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/dino_font.ttf"));
            }break;
            case 133:{
                setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"), isBold ? Typeface.BOLD : Typeface.NORMAL);
                // Removes the font's extra top and bottom padding so the text sits tightly in its
                // box.
                setIncludeFontPadding(false);
                setPadding(0, 0, 0, 0);
            }break;

            case 176: {
                if (type == 0) {
                    setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_head.otf"), isBold ? Typeface.BOLD : Typeface.NORMAL);
                } else if (type == 1) {
                    setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/police_saira.ttf"), isBold ? Typeface.BOLD : Typeface.NORMAL);
                }
            }break;
        }

    }
}
