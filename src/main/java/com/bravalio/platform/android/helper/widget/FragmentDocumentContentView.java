/*
 * Builds the view of one open help article: a vertical page with a bold title line over the
 * article's HTML, inside a white ScrollView that fills its LinearLayout parent. The context must
 * be an Activity, because sizes come from XinydUtils.getPXHeight with it.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * An open help article: its title above its HTML content, scrolling.
 */
public class FragmentDocumentContentView extends ScrollView {

    public FragmentDocumentContentView(Context context, String title, String content) {
        super(context);
        Activity activity = (Activity) context;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFFFFFFFF);
        // A ScrollView takes a single child, so the title and content go into this page and only
        // the page is added to the scroll view.
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = XinydUtils.getPXHeight(activity, 40);
        page.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        HelperWidgetStyle.text(titleView, activity, 0xFF24405F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Drops a three-character "[?]" or "[!]" marker, the same rule
        // FragmentMenuListView.itemView applies to rows: "[!]Refunds" shows as "Refunds", and a
        // title without a marker is unchanged.
        titleView.setText(title.startsWith("[?]") || title.startsWith("[!]") ? title.substring(3) : title);
        page.addView(titleView);

        TextView contentView = new TextView(context);
        HelperWidgetStyle.text(contentView, activity, 0xFF22303C);
        // Only a top gap, half the page padding, separates the content from the title.
        contentView.setPadding(0, padding / 2, 0, 0);
        contentView.setText(Html.fromHtml(content));
        // Without LinkMovementMethod the links that Html.fromHtml produces would render but not
        // respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        page.addView(contentView);
        addView(page);
    }
}
