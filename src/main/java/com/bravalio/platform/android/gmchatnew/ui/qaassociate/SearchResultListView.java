/*
 * Builds one tappable row per FAQ question in the given list and colours the first
 * case-insensitive match of the keyword in each. A null or empty list hides the panel instead.
 * Picking a row empties and hides the panel, then publishes an empty input text and the chosen
 * question through MsgListViewModel's static values, for whatever code observes them.
 */
package com.bravalio.platform.android.gmchatnew.ui.qaassociate;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * FAQ questions matching the typed text, above the input (id 12), the keyword highlighted. A pick
 * clears the input and sends the question.
 */
public class SearchResultListView extends LinearLayout {

    public SearchResultListView(Context context) {
        super(context);
        setId(11);
        setOrientation(VERTICAL);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the panel's bottom edge to the top of the view with id 12, so its height grows
        // upward as rows are added.
        lp.bottomToTop = 12;
        setLayoutParams(lp);
        setBackgroundColor(0xF2FFFFFF);
        // Starts hidden and stays so until a non-empty result list arrives.
        setVisibility(GONE);
    }

    public void clearData() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void setQARepositoryList(String keyword, ArrayList<QARepository> list) {
        // Old rows are dropped on every call, so each list replaces the last one rather than
        // adding to it.
        removeAllViews();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (final QARepository qa : list) {
            TextView row = new TextView(getContext());
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
            row.setTextColor(0xFF333333);
            row.setPadding(ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(20));
            SpannableString text = new SpannableString(qa.getQuestion());
            // Both strings are lowercased with Locale.ROOT, and only the first hit is coloured;
            // for example, keyword "pay" in "How to Pay?" gives at = 7 and a span from 7 to 10.
            int at = qa.getQuestion().toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                text.setSpan(new ForegroundColorSpan(0xFF2F7BE5), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            row.setText(text);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is emptied and hidden before the question is published, and the
                    // input is cleared before the send value is set.
                    clearData();
                    MsgListViewModel.setInputText.setValue("");
                    MsgListViewModel.sendQa.setValue(qa);
                }
            });
            addView(row);
        }
        setVisibility(VISIBLE);
    }
}
