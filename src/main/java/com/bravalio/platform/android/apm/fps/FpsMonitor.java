/*
 * Turns per-frame timing reports into one FpsItem per window of at least a second and hands each
 * one to the shared SaveThread. start() derives the expected frame interval and three drop
 * thresholds from the static target rate, and seeds the recent-interval history. postFrame() then
 * judges each frame against that history's average while counting frames until the window closes.
 * stop() is called by the owner, or by postFrame once the gather limit passes; it stamps the
 * SaveThread end time and clears the counters.
 */
package com.bravalio.platform.android.apm.fps;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.LinkedList;

public class FpsMonitor implements ApmMonitor {
    private static final int SECOND_TIME_MS = 1000;
    /**
     * Static, so every instance shares it and SaveThread reads it when packaging. A new value only
     * takes effect at the next start(), which divides by it and so needs it to be nonzero.
     */
    public static int targetFrameRate = 30;
    private long startTime;

    private final ConfigItem configItem;
    private boolean isRunning = false;
    private SaveThread saveThread;
    private long mFrameStartTime = 0;
    private long mStartFrameCount = 0;
    private int droppedLowFrameCount = 0;
    private int droppedMiddleFrameCount = 0;
    private int droppedHighFrameCount = 0;
    private int jankFrameCount = 0;
    private int bigJankFrameCount = 0;
    private long mSingleFrameInterval;
    public long fpsDropLow = 30;
    public long fpsDropMiddle = 20;
    public long fpsDropHigh = 10;
    /**
     * add trims from the head, so only the three newest intervals remain. Once start() has seeded
     * the list, this matches the fixed divisor of three in getLastThreeAverage.
     */
    private LinkedList<Integer> lastThreeFrame = new LinkedList<Integer>() {
        // 限制链表容量，每次添加只保留最新的三个数据
        final int limit = 3;

        @Override
        public boolean add(Integer item) {
            super.add(item);
            while (size() > limit) {
                super.remove();
            }
            return true;
        }
    };

    public FpsMonitor(ConfigItem configItem, SaveThread saveThread) {
        this.configItem = configItem;
        this.saveThread = saveThread;
    }

    @Override
    public void start() {
        if (!configItem.isEnableGather()) {
            return;
        }
        XinydUtils.logD("enable fps gather, target fps: " + targetFrameRate);
        startTime = System.currentTimeMillis();
        isRunning = true;
        mStartFrameCount = 0;
        mFrameStartTime = 0;
        // At the default of 30, the interval is 1000/30 = 33 ms and the thresholds are 30, 20 and
        // 10 fps.
        mSingleFrameInterval = 1000 / targetFrameRate;
        fpsDropLow = targetFrameRate;
        fpsDropMiddle = targetFrameRate - 10;
        fpsDropHigh = targetFrameRate - 20;
        // 通过前3帧数检测卡顿
        lastThreeFrame.add((int) mSingleFrameInterval);
        lastThreeFrame.add((int) mSingleFrameInterval);
        lastThreeFrame.add((int) mSingleFrameInterval);
    }

    @Override
    public void stop() {
        isRunning = false;
        saveThread.endMonitor();
        initData();
    }

    public static void setTargetFrameRate(int frameRate) {
        targetFrameRate = frameRate;
    }

    /**
     * 提交帧数据
     *
     * @param frameInterval 当前帧持续的时间间隔
     */
    public void postFrame(int frameInterval) {
        if (!isRunning) {
            return;
        }
        try {
            long currentTime = System.currentTimeMillis();
            // The first frame after start, or after stop, only opens the window; it is not judged
            // for jank and not added to the history.
            if (mFrameStartTime == 0) {
                mStartFrameCount = 0;
                mFrameStartTime = currentTime;
            } else {
                int averageTime = getLastThreeAverage();
                // Big jank is tested first, so a frame that meets both tests counts once. With a
                // history of 33, 33, 33, a 100 ms frame is jank (over 66 and over 83) and a 130 ms
                // frame is big jank; the history then averages (33+33+130)/3 = 65.
                if (isBigJank(frameInterval, averageTime)) {
                    bigJankFrameCount++;
                } else if (isJank(frameInterval, averageTime)) {
                    jankFrameCount++;
                }
                lastThreeFrame.add(frameInterval);

                long totalTime = currentTime - mFrameStartTime;
                if (totalTime >= SECOND_TIME_MS) {
                    // The frame that closes the window is not counted. Example: 28 frames over
                    // 1050 ms give ceil(28 / 1.05) = 27, which is below 30 but not below 20, so
                    // only the low flag is set; each flag is 0 or 1 per window.
                    int fps = (int) Math.ceil(mStartFrameCount / (totalTime / 1000.0));

                    if (fps < fpsDropHigh) {
                        droppedHighFrameCount = 1;
                    } else if (fps < fpsDropMiddle) {
                        droppedMiddleFrameCount = 1;
                    } else if (fps < fpsDropLow) {
                        droppedLowFrameCount = 1;
                    }

                    FpsItem item = new FpsItem(fps, droppedLowFrameCount, droppedMiddleFrameCount, droppedHighFrameCount, jankFrameCount, bigJankFrameCount);
                    saveData(item);

                    // Resets the jank counts so each FpsItem holds only its own window.
                    // mFrameStartTime is then set again so the next frame keeps timing rather than
                    // reopening the window.
                    initData();
                    mFrameStartTime = currentTime;
                } else {
                    mStartFrameCount++;
                }

            }

            // Checked on every call. Once stop() clears isRunning, frames are ignored until
            // start() runs again.
            if (currentTime - startTime > XydApm.maxSecond) {
                XinydUtils.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");
                stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
            XinydUtils.logE("FPS Monitor Exception:" + e.getLocalizedMessage());
        }
    }


    private void initData() {
        mStartFrameCount = 0;
        mFrameStartTime = 0;
        droppedLowFrameCount = 0;
        droppedMiddleFrameCount = 0;
        droppedHighFrameCount = 0;
        jankFrameCount = 0;
        bigJankFrameCount = 0;
    }


    public void writeFile(String content) {
    }

    public String parseFpsArray(LinkedList<Integer> fpsArray) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(fpsArray.size());
        for (int i = 0; i < fpsArray.size(); i++) {
            builder.append(",");
            builder.append(fpsArray.get(i));
        }
        builder.append("]");

        String s = builder.toString();
        XinydUtils.logD("fps array: " + s);
        return s;
    }


    public void saveData(FpsItem item) {
        if (configItem.isEnableUpload()) {
            saveThread.write("fps", item);
        }
    }


    /**
     * 获取前三帧数中的平均帧数间隔时间
     */
    private int getLastThreeAverage() {
        int total = 0;
        for (Integer cost : lastThreeFrame) {
            total = total + cost;
        }
        return total / 3;
    }

    /**
     * 是否发生大卡顿
     */
    private boolean isBigJank(int timeCost, int averageTime) {
        // 当前帧耗时必须大于前三帧平均值2倍，并且帧耗时大于125ms
        return timeCost > 2 * averageTime && timeCost > 125;
    }

    /**
     * 是否发生普通卡顿
     */
    private boolean isJank(int timeCost, int averageTime) {
        // 当前帧耗时必须大于前三帧平均值2倍，并且帧耗时大于83ms
        return timeCost > 2 * averageTime && timeCost > 83;
    }

}
