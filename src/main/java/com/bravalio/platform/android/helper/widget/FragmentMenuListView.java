package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * A list of help entries: the results of a search (over the menu, as tall as its rows) or the
 * entries of a menu (filling its page).
 */
public class FragmentMenuListView extends ListView {

    public FragmentMenuListView(Context context, boolean isSearchResult) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                isSearchResult ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(isSearchResult ? 0xFFFFF8E1 : 0xFFFFFFFF);
        setDivider(new android.graphics.drawable.ColorDrawable(0xFFDDE3E8));
        setDividerHeight(2);
        if (isSearchResult) {
            setVisibility(View.GONE);
        }
    }

    /**
     * A row showing a help title without its leading "[?]" or "[!]" marker; reuses convertView.
     */
    public static TextView itemView(Context context, View convertView, String title) {
        Activity activity = (Activity) context;
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = XinydUtils.getPXHeight(activity, 30);
        row.setPadding(padding, padding, padding, padding);
        HelperWidgetStyle.text(row, activity, 0xFF22303C);
        row.setText(title.startsWith("[?]") || title.startsWith("[!]") ? title.substring(3) : title);
        return row;
    }
}
