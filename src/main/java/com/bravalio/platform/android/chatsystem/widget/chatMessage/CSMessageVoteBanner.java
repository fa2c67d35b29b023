/*
 * Shows a fixed 643x168 vote banner inside a chat message: an avatar, a title and two text lines,
 * over a background image loaded asynchronously from a URL. The children are built once in the
 * constructor. setVoteBanner binds data to them, or hides the whole banner when it receives null.
 * The title is shrunk to fit a 50-unit-high box by a pre-draw listener, which lowers the text size
 * step by step until the measured lines fit.
 */
package com.bravalio.platform.android.chatsystem.widget.chatMessage;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.model.message.VoteBanner;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class CSMessageVoteBanner extends RelativeLayout {

    private Context mContext;
    private CSMessageAvatarView avatarView;
    private TextView titleView;
    private TextView firstView;
    private TextView secondView;
    /**
     * The one pending title-fit listener, kept so that a new fit request can detach the previous
     * listener before adding its own.
     */
    private ViewTreeObserver.OnPreDrawListener fitListener;

    public CSMessageVoteBanner(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(643), ChatSystemUtils.ui2px(168)));
    }

    private void initChildView() {
        avatarView = new CSMessageAvatarView(mContext);
        titleView = new TextView(mContext);
        firstView = new TextView(mContext);
        secondView = new TextView(mContext);

        // avatar view
        avatarView.setSize(ChatSystemUtils.ui2px(130), -1);
        avatarView.setRelativePosition(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(19));

        // title view
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(440), ChatSystemUtils.ui2px(50));
        // All three text views share the 185-unit left margin and 440-unit width, and are stacked
        // by top margins of 18, 65 and 105.
        lp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(18), 0, 0);
        titleView.setLayoutParams(lp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        titleView.setTextColor(0xffe8951e);
        // The first fit runs at construction, while the title is still empty.
        fitTextSize(titleView);

        // first line
        lp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(440), LayoutParams.WRAP_CONTENT);
        lp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(65), 0, 0);
        firstView.setLayoutParams(lp);
        firstView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        firstView.setTextColor(0xfff7c894);

        // second line
        lp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(440), LayoutParams.WRAP_CONTENT);
        lp.setMargins(ChatSystemUtils.ui2px(185), ChatSystemUtils.ui2px(105), 0, 0);
        secondView.setLayoutParams(lp);
        secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        secondView.setTextColor(0xfff7c894);

        addView(avatarView);
        addView(titleView);
        addView(firstView);
        addView(secondView);
    }

    /**
     * Null hides the banner and leaves the old contents in place; otherwise the background, avatar
     * and all three texts are rebound.
     */
    public void setVoteBanner(VoteBanner voteBanner) {
        if (voteBanner == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        AsyncImageLoader.getInstance().setBackgroundAsync(this, voteBanner.getBgImgUrl());

        avatarView.setAvatarViewData(voteBanner.getAvatar());

        titleView.setText(voteBanner.getTitle());
        // The size is reset to 34 before fitting, so a title shrunk for an earlier long banner
        // starts again from full size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        fitTextSize(titleView);

        firstView.setText(voteBanner.getFirstLine());
        secondView.setText(voteBanner.getSecondLine());
    }

    /**
     * On each pre-draw, one line's height (font bottom minus top) is multiplied by the line count
     * and compared with ui2px(50). If it is larger, the size drops by 2 px and the draw is
     * cancelled, so layout reruns and the check repeats. For example, a 40 px line wrapped onto
     * two lines gives 80 > 50 and shrinks, while a single 40 px line stops. Both branches return
     * false, so the frame that removes the listener is also skipped.
     */
    private void fitTextSize(final TextView textView) {
        if (fitListener != null) {
            // Detaching the earlier listener keeps two listeners from shrinking the title at the
            // same time.
            textView.getViewTreeObserver().removeOnPreDrawListener(fitListener);
        }
        fitListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final float textHeight = textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().top;
                final int viewHeight = ChatSystemUtils.ui2px(50);

                if (textHeight * textView.getLineCount() > viewHeight) {
                    // The cast drops any fractional pixel size before the 2 px step is taken.
                    int fitSize = (int) textView.getTextSize() - 2;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitSize);
                } else {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return false;
            }
        };
        textView.getViewTreeObserver().addOnPreDrawListener(fitListener);
    }

}
