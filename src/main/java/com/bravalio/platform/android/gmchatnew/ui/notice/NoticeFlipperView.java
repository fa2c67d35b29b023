/*
 * Shows a single-line ticker that cycles through the notices pushed by
 * MsgListViewModel.noticeModel. Each update is posted to the view's thread. There, showNotices
 * clears the current state, copies the new list, shows the first notice and schedules the flip
 * Runnable. flip moves index on modulo the list size and reschedules itself every FLIP_TIME ms
 * while the list is not empty. clearNotice cancels any pending flip, empties the list and hides
 * the view; it is public and can also be called from outside.
 */
package com.bravalio.platform.android.gmchatnew.ui.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice ticker under the title (id 9): the server's notices one after another, 4 s each;
 * hidden while there are none.
 */
public class NoticeFlipperView extends TextView {
    private static final long FLIP_TIME = 4000;
    /**
     * The ticker keeps its own copy of the latest notices, so later changes to the caller's list
     * do not reach it.
     */
    private final ArrayList<NoticeModel> notices = new ArrayList<>();
    private int index;
    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (notices.isEmpty()) {
                return;
            }
            // Wraps to the first notice after the last: with 3 notices, index runs 1, 2, 0, 1, …
            index = (index + 1) % notices.size();
            setText(notices.get(index).getContent());
            // Reschedules itself, so one postDelayed keeps the cycle going until removeCallbacks
            // in clearNotice stops it.
            postDelayed(this, FLIP_TIME);
        }
    };

    public NoticeFlipperView(Context context) {
        super(context);
        setId(9);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(80));
        // Placed under view id 8 in the ConstraintLayout parent.
        lp.topToBottom = 8;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ChatSystemUtils.ui2px(30), 0, ChatSystemUtils.ui2px(30), 0);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundColor(0xFFFFF3C4);
        setTextColor(0xFF6B4E00);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setVisibility(GONE);

        // The notices arrive on a network thread.
        MsgListViewModel.noticeModel.observe(new Observer<List<NoticeModel>>() {
            @Override
            public void onChanged(final List<NoticeModel> list) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showNotices(list);
                    }
                });
            }
        });
    }

    private void showNotices(List<NoticeModel> list) {
        // Cancelling first keeps a single flip chain pending. Without it, each update would add
        // another chain and the text would change faster.
        clearNotice();
        if (list == null || list.isEmpty()) {
            return;
        }
        notices.addAll(list);
        setText(notices.get(0).getContent());
        setVisibility(VISIBLE);
        // The first flip comes after 4 s and shows notice 1. With a single notice, the same text
        // is set again every 4 s.
        postDelayed(flip, FLIP_TIME);
    }

    public void clearNotice() {
        removeCallbacks(flip);
        notices.clear();
        index = 0;
        setText("");
        setVisibility(GONE);
    }
}
