/*
 * Tracks one touch gesture at a time in static state and reports when it becomes a horizontal
 * swipe in the direction that fits the current chat view. ACTION_DOWN resets every flag, the first
 * move drops vertical gestures, later moves compare horizontal travel with a threshold, and
 * ACTION_UP ends the gesture. The wrapper methods call the core onTouchEvent and change only what
 * they return.
 */
package com.bravalio.platform.android.chatsystem;

import android.view.MotionEvent;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;

public class ChatGesture {
    /**
     * isFinish stops move handling for the current gesture, while isDone makes each later non-down
     * event return true until the next ACTION_DOWN.
     */
    private static boolean isFinish;
    private static boolean isDone;
    private static boolean isHorizontal;
    private static boolean isClick;
    /**
     * Minimum horizontal distance, in pixels from the down point, for a move to count as a swipe.
     */
    private static final int SENSITIVITY = ChatSystemUtils.ui2px(200);

    private static int startX = 0;
    private static int startY = 0;
    private static int moveIndex = 0;

    public static boolean onTouchEvent(MotionEvent event, boolean finishOnMove) {
        // With finishOnMove set, every event after the down ends the gesture and returns false.
        if (event.getAction() != MotionEvent.ACTION_DOWN && finishOnMove) {
            isFinish = true;
            return false;
        } else
            return onTouchEvent(event);
    }

    public static boolean onTouchEventIgnoreVertical(MotionEvent event) {
        // Until the gesture is judged vertical or ended, later events still update state but are
        // reported as consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN && isHorizontal) {
            onTouchEvent(event);
            return true;
        } else
            return onTouchEvent(event);

    }

    public static boolean onTouchEventAllowClick(MotionEvent event) {
        boolean done = onTouchEvent(event);
        // Returns false while the finger stays within the click distance, so a tap can reach
        // normal click handling.
        if (isClick)
            return false;
        else
            return done;

    }

    public static boolean onTouchEvent(MotionEvent event) {
        ChatSystemUtils.log("ChatGesture: " + event.toString());
        if (event.getAction() != MotionEvent.ACTION_DOWN && isDone) return true;
        int eventX = 0;
        int eventY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();
                moveIndex = 0;
                isFinish = false;
                isDone = false;
                isHorizontal = true;
                isClick = true;
                break;
            case MotionEvent.ACTION_UP:
                isFinish = true;
                isHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isFinish) break;
                moveIndex++;
                boolean swipeRight = false;
                boolean swipeLeft = false;
                eventX = (int) event.getX() - startX;
                eventY = (int) event.getY() - startY;
                if (moveIndex == 1) {
                    // The first move decides whether the gesture is vertical and gets dropped
                    if (Math.abs(eventY) > Math.abs(eventX)) {
                        isFinish = true;
                        isHorizontal = false;
                    }
                    // This break also skips the click check, so the first move never clears
                    // isClick.
                    break;
                } else if (moveIndex > 1) {
                    // Travel is measured from the down point, not from the previous move, so a
                    // slow drag fires once it crosses the threshold.
                    swipeRight = eventX > SENSITIVITY;
                    swipeLeft = eventX < -SENSITIVITY;
                    if (handleGesture(swipeRight, swipeLeft)) {

                        isFinish = true;
                        isDone = true;
                    }

                }
                if (!checkIsClick(eventX, eventY)) {
                    isClick = false;
                }
                break;
        }
        return isDone;
    }

    private static boolean handleGesture(boolean swipeRight, boolean swipeLeft) {
        ChatSystemUtils.log("Handle Gesture: " + swipeRight + " " + swipeLeft);
        if (swipeRight && !ChatSystemStatus.isChannelView()) {
            return true;
        }
        // A right swipe counts only outside the channel view and a left swipe only inside it.
        return swipeLeft && ChatSystemStatus.isChannelView();
    }

    public static boolean checkIsClick(float dX, float dY) {
        // Example: dX 20 and dY 35 give farY true, so the result is false.
        boolean farX = Math.abs(dX) > 30;
        boolean farY =  Math.abs(dY) > 30;
        return !(farX || farY);
    }
}
