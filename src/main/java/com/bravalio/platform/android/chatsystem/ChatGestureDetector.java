/*
 * Sorts each touch gesture of the chat UI into a vertical scroll or a horizontal swipe and turns
 * taps, long presses and flings into row actions or into showing and hiding the channel view. init
 * and bindView must run before touches arrive; the shared flags reset on each new press.
 * setMessageViewGestureListener attaches a separate detector to a single message view.
 */
package com.bravalio.platform.android.chatsystem;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelListView;
import com.bravalio.platform.android.chatsystem.widget.channelView.CSChannelView;

public class ChatGestureDetector {

    private static GestureDetector mDetector;

    private static CSChannelListView mListView;

    public static void init(Context mContext) {
        mDetector = new GestureDetector(mContext, mListener);
    }

    public static void bindView(CSChannelListView listView) {
        mListView = listView;
    }

    /**
     * The direction lock: set by the first onScroll of a gesture and cleared on ACTION_DOWN.
     */
    private static boolean isScroll;

    private static boolean isSwipe;

    public static boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isScroll = false;
            isSwipe = false;
        }

        // Once the gesture is a vertical scroll, it is reported as not consumed and the detector
        // is no longer fed.
        if(isScroll)
            return false;
        else if(isSwipe) {
            // A swipe still feeds the detector so onFling can fire, and it always claims the
            // event.
            mDetector.onTouchEvent(event);
            return true;
        }
        else
            return mDetector.onTouchEvent(event);
    }

    private static GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(ChatSystemStatus.isChannelView() && mListView != null) {
                CSChannelView item = getListTouchView( (int) e.getX(), (int) e.getY());
                if(item != null) {
                    return item.onSingleTap(e);
                }
            }
            // The base listener returns false, so a tap on no row is not consumed.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only the first scroll step decides: distanceY 12 against distanceX 5 makes a scroll,
            // and a tie makes a swipe.
            if(!isScroll)
                if(!isSwipe) {
                    if (Math.abs(distanceY) > Math.abs(distanceX))
                        isScroll = true;
                    else
                        isSwipe = true;
                }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Mostly vertical flings are left to the list.
            if(Math.abs(velocityX) < Math.abs(velocityY))
                return false;

            // The direction that counts is mirrored for ar_SA: a velocityX of -800 counts there,
            // and +800 counts in every other language.
            boolean isSwipeL = Constant.language.equals("ar_SA") ? velocityX < 0 : velocityX > 0;

            if( ChatSystemStatus.isChannelView() && mListView != null) {
                // The first event can be null, and the row lookup needs its coordinates.
                if(e1 == null)
                    return false;
                ChatSystemUtils.log(" GD === " + getListTouchView( (int) e1.getX(), (int) e1.getY()));
                CSChannelView item = getListTouchView( (int) e1.getX(), (int) e1.getY());
                if(item != null){
                    ChatSystemUtils.log(" GD === " + velocityX + " " + velocityY);

                    if(!isSwipeL) {
                        item.onFling(false);
                        return true;
                    }else {
                        item.onFling(true);
                        return true;
                    }
                }
                else {
                    ChatSystemUtils.log(" GD === " + velocityX + " " + velocityY);

                    // A fling outside any row only acts when isSwipeL is false, and hides the
                    // channel view through the private onFling.
                    if(!isSwipeL) {
                        onFling(Constant.language.equals("ar_SA"));
                        return true;
                    }
                }
            }
            else {
                // Outside the channel view, a fling in the counted direction opens it.
                if(isSwipeL)
                    ChatSystemStatus.showChannelView();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if(ChatSystemStatus.isChannelView() && mListView != null) {
                CSChannelView item = getListTouchView((int) e.getX(), (int) e.getY());
                if(item != null) {
                    item.onLongPress();
                }
            }
            super.onLongPress(e);
        }

        // isShow is inverted for ar_SA, so the same argument shows the view in one language and
        // hides it in the other.
        private void onFling(boolean isShow) {

            if(Constant.language.equals("ar_SA"))
                if(isShow)
                    ChatSystemStatus.hideChannelView();
                else
                    ChatSystemStatus.showChannelView();
            else if(isShow)
                ChatSystemStatus.showChannelView();
            else
                ChatSystemStatus.hideChannelView();

        }

    };

    /**
     * Finds the channel row under a point, or null. The list is taken to start 100 UI units down,
     * and only points at least 230 UI units from the left edge count. mListView must be bound
     * first.
     */
    public static CSChannelView getListTouchView(int x, int y) {
        ChatSystemUtils.log(" GD === " + x + " " + y);
        y = y - ChatSystemUtils.ui2px(100);
        if(y < 0)
            return null;

        if(x < ChatSystemUtils.ui2px(230))
            return null;

        // A miss gives an invalid position, which falls below the first visible position and
        // returns null.
        int pos = mListView.pointToPosition(x, y);
        if(pos >= mListView.getFirstVisiblePosition() && pos <= mListView.getLastVisiblePosition()) {
            // Converts the adapter position to a child index: with first visible 5 and position 7,
            // child 2 is returned.
            return (CSChannelView) mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
        } else {
            return null;
        }
    }

    public interface OnChatGestureListener {
        void onClick();
        void onLongPress();
    }

    public static void setMessageViewGestureListener(View view, OnChatGestureListener listener) {
        // Each call builds its own detector, so message views do not share the channel list's
        // direction flags.
        final GestureDetector detector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if(listener != null)
                            listener.onClick();
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if(listener != null)
                            listener.onLongPress();
                    }
                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Claiming ACTION_DOWN makes the view keep getting the rest of the gesture, which
                // the detector needs to see the tap's release or a long press.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

}
