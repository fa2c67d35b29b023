/*
 * Pull-to-refresh header for a RecyclerView, whose visible height is simply the height in its own
 * layout params, starting at 0. During a drag, move grows or shrinks that height and switches
 * between NORMAL and RELEASE_TO_REFRESH around triggerHeight. release decides whether a refresh
 * starts and animates to triggerHeight or to 0. refreshComplete marks the header DONE and
 * collapses it 200 ms later. The caller drives the sequence move, release, refreshComplete.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshHeaderView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    /**
     * The same LayoutParams object is kept and mutated. Its height is the header's visible height,
     * read by getVisibleHeight and written by setVisibleHeight.
     */
    private RecyclerView.LayoutParams lp;
    private ProgressBar mProgressBar;
    private int mState = STATE_NORMAL;
    private Context mContext;
    private int showHeight;
    private int triggerHeight;

    public RefreshHeaderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        // The padding is raw pixels, not passed through ui2px like the other sizes.
        setPadding(0, 20, 0, 20);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        // This local lp shadows the field and applies only to the progress bar.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ui2px(100));
        lp.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(lp);
        addView(mProgressBar);
        showHeight = ui2px(30);
        triggerHeight = ui2px(140);
    }

    public void refreshing() {
        setState(STATE_REFRESHING);
    }

    /**
     * Upward drags are ignored while the header is fully hidden. For example, at height 130 with
     * triggerHeight 140 and delta +20, the height becomes 150 and the state becomes
     * RELEASE_TO_REFRESH.
     */
    public void move(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // While refreshing, dragging changes only the height and never the state.
            if (mState != STATE_REFRESHING) {
                if (getVisibleHeight() >= triggerHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    /**
     * Returns true only on the step into REFRESHING, so the caller starts loading once. If already
     * refreshing, the header snaps back to triggerHeight when pulled past it and is otherwise left
     * as is. In any other case it collapses to 0, including RELEASE_TO_REFRESH with a height below
     * the trigger.
     */
    public boolean release() {
        if (mState == STATE_RELEASE_TO_REFRESH && getVisibleHeight() >= triggerHeight) {
            setState(STATE_REFRESHING);
            return true;
        } else if (mState == STATE_REFRESHING) {
            if (getVisibleHeight() >= triggerHeight) {
                smoothScrollTo(triggerHeight);
            }
            return false;
        } else {
            smoothScrollTo(0);
            return false;
        }
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        // Looper.myLooper() means this must be called on a thread that has a Looper, usually the
        // main thread.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    /**
     * Only the height is animated. The state stays DONE until the next move or setState changes
     * it.
     */
    public void reset() {
        smoothScrollTo(0);
    }

    public int getVisibleHeight() {
        return lp.height;
    }

    public void setState(int state) {
        // Repeating the current state is ignored, so a second REFRESHING does not restart the
        // scroll animation.
        if (state == mState) return;

        if (state == STATE_REFRESHING) {
            smoothScrollTo(triggerHeight);
        }

        mState = state;
    }

    /**
     * Animates over 300 ms from the current height to destHeight, writing each frame through
     * setVisibleHeight. It does nothing if the height already matches.
     */
    private void smoothScrollTo(int destHeight) {
        if (getVisibleHeight() == destHeight) return;
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0. Reassigning the params makes the header lay out
        // again.
        if (height < 0) height = 0;
        lp.height = height;
        setLayoutParams(lp);
    }
}
