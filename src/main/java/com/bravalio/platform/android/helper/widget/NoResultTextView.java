/*
 * Builds the message that a search found nothing: centred grey text from help_no_result in a
 * full-width band 120 units high. It is GONE at first, so it takes no room until the search code
 * makes it visible.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Says that a search found nothing; hidden until then.
 */
public class NoResultTextView extends TextView {

    public NoResultTextView(Context context) {
        super(context);
        Activity activity = (Activity) context;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(activity, 120)));
        setGravity(Gravity.CENTER);
        setText(XinydUtils.getMessage("help_no_result"));
        HelperWidgetStyle.text(this, activity, 0xFF8A96A3);
        setVisibility(View.GONE);
    }
}
