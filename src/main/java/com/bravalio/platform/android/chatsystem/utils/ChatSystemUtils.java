/*
 * Static helpers for the chat UI: localized strings from ChatTranslation, chunked Logcat output,
 * main-thread dispatch, pixel scaling against a 1080-wide design, drawable and bitmap loading, and
 * timestamp formatting. Resource loading goes through the Activity stored by setSystemActivity, so
 * that call must come first. Throttle and Debounce are small per-instance rate limiters for
 * repeated actions.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystem.ChatTranslation;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ChatSystemUtils {

    /**
     * Actual view width; ui2px scales design values laid out for a 1080-wide screen by viewWidth /
     * 1080.
     */
    public static int viewWidth = 1080;
    /**
     * Held for resource lookups; getLocalDrawable and getLocalBitmap need it set beforehand.
     */
    private static Activity systemActivity;
    private static final String TAG = "xydSDK";

    /**
     * Looks up key in the table for Constant.language and falls back to the "en_EN" table when
     * that table is missing or empty. A key absent from the chosen table gives null, not "".
     */
    public static String getMessage(String key) {
        String msg = "";

        HashMap<String, String> msgMap = ChatTranslation.messages.get(Constant.language);

        if (msgMap == null || msgMap.size() == 0) {
            msgMap = ChatTranslation.messages.get("en_EN");
        }

        msg = msgMap.get(key);

        return msg;
    }

    /**
     * Logcat truncates long entries, so text over 4000 characters is split into 4000-character
     * pieces.
     */
    public static void log(String text) {
        if (TextUtils.isEmpty(text))
            return;

        // Full pieces go out at info level and the last piece at error level. For example, 9000
        // characters log 0–4000 and 4000–8000 as info and 8000–9000 as error.
        if (text.length() > 4000) {
            for (int i = 0; i < text.length(); i += 4000) {
                if (i + 4000 < text.length())
                    Log.i(TAG, text.substring(i, i + 4000));
                else
                    Log.e(TAG, text.substring(i));
            }
        } else {
            Log.i(TAG, text);
        }
    }

    public static void setSystemActivity(Activity activity) {
        systemActivity = activity;
    }

    /**
     * Runs at once on the main thread, else posts there (Unity's pushAllMessages parses on a
     * worker thread, and the lists and views belong to the main one).
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Float scaling, then truncation: with viewWidth 720, 100 becomes 100 × 0.667 ≈ 66.7, returned
     * as 66.
     */
    public static int ui2px(int ui) {
        return (int) (ui * (viewWidth / 1080f));
    }

    public static Drawable getLocalDrawable(String name) {
        return XinydPictureUtils.getDrawableFromResource(systemActivity, name);
    }

    public static Bitmap getLocalBitmap(String name) {
        return BitmapFactory.decodeResource(systemActivity.getResources(),
                systemActivity.getResources().getIdentifier(name, "drawable", Constant.resPackageName));
    }

    /**
     * unix时间戳转格式字符串
     */
    public static String timeFormat(long unixTime) {
        long unixLong = 0;
        String timeString = "";
        try {
            // The input is in seconds; multiplying by 1000 gives the milliseconds Calendar and
            // SimpleDateFormat expect.
            unixLong = unixTime * 1000;

            long todayTime = System.currentTimeMillis();
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTimeInMillis(todayTime);
            int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);

            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(unixLong);
            int curDay = curCal.get(Calendar.DAY_OF_YEAR);

            SimpleDateFormat df;
            // Both year and day of year must match the current time for the short "HH:mm" form;
            // otherwise the date is included. Both use the device's default time zone.
            if (todayCal.get(Calendar.YEAR) != curCal.get(Calendar.YEAR) || todayDay != curDay) {
                df = new SimpleDateFormat("MM/dd/yy HH:mm");
            } else {
                df = new SimpleDateFormat("HH:mm");
            }
            timeString = df.format(unixLong);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return timeString;
    }

    /**
     * Runs an action at most once per interval, measured on the animation clock. Calls inside the
     * window are dropped, not deferred.
     */
    public static class Throttle {
        private long mInterval;
        private long mLastTime;

        public Throttle(long interval) {
            mInterval = interval;
        }

        public void attempt(Runnable runnable) {
            long curTime = AnimationUtils.currentAnimationTimeMillis();
            log("attempt " + curTime + " " + mLastTime);
            // The gap must exceed the interval: with interval 500 and last run at 1000, a call at
            // 1400 is skipped and one at 1600 runs and becomes the new mark.
            if ((curTime - mLastTime) > mInterval) {
                mLastTime = curTime;
                runnable.run();
            }
        }
    }

    /**
     * Runs only the last action passed within a quiet interval; each attempt cancels whatever is
     * still pending and restarts the delay.
     */
    public static class Debounce {
        private long mInterval;
        /**
         * Created without a Looper argument, so it binds to the constructing thread's Looper, and
         * the delayed actions run on that thread.
         */
        private Handler mHandler = new Handler();

        public Debounce(long interval) {
            mInterval = interval;
        }

        /**
         * Clearing every pending callback means rapid calls 100 ms apart with a 300 ms interval
         * run nothing until 300 ms after the last call.
         */
        public void attempt(Runnable runnable) {
            mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(runnable, mInterval);
        }

        public void clear() {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
