/*
 * Builds the label of one help tab, filling its indicator frame with centred, single-line text
 * that is cut off with an ellipsis.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title of one tab: white on a dark ground while selected, pale on the bar's colour
 * otherwise.
 */
public class GameHelperTabTextView extends TextView {

    public GameHelperTabTextView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        HelperWidgetStyle.text(this, (Activity) context, 0xFFFFFFFF);
    }

    /**
     * Sets both the text and the colours on every call, so calling it again when the selection
     * moves restores the unselected look. The fully transparent background of an unselected tab
     * lets the tab host's blue show through.
     */
    public void managerTextView(boolean selected, String title) {
        setText(title);
        setTextColor(selected ? 0xFFFFFFFF : 0xFFC8D6E5);
        setBackgroundColor(selected ? 0xFF24405F : 0x00000000);
    }
}
