/*
 * Turns per-frame timings passed to postFrame into one FpsItem for each window of at least a
 * second, and passes each one to SaveThread.write when upload is enabled. start() must run first.
 * It sets isRunning, the start time and the drop thresholds from targetFrameRate, and it seeds the
 * three-frame history; until then postFrame returns at once. Inside a window, frames are counted
 * and each frame time is compared with the mean of the three before it to count jank and big jank.
 * Settling a window saves the counters and clears them. stop() ends collection and reports the end
 * time to SaveThread.
 */
package com.bravalio.platform.android.apm.fps;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;

import java.util.LinkedList;

public class FpsMonitor implements ApmMonitor {
    private static final int SECOND_TIME_MS = 1000;
    private long startTime;

    private final ConfigItem configItem;
    private SaveThread saveThread;

    private long mSingleFrameInterval;
    /**
     * Static, so every monitor shares it and SaveThread reads it when packaging; a new value takes
     * effect on the next start().
     */
    public static int targetFrameRate = 30;

    // 是否正在采集fps
    private boolean isRunning = false;
    private long mFrameStartTime = 0;
    private long mStartFrameCount = 0;

    /**
     * Each drop counter is set to 1, not incremented, so one settled window flags at most one of
     * the three bands.
     */
    private int droppedLowFrameCount = 0;
    private int droppedMiddleFrameCount = 0;
    private int droppedHighFrameCount = 0;

    private int jankFrameCount = 0;
    private int bigJankFrameCount = 0;

    /**
     * Thresholds in frames per second; start() replaces them with targetFrameRate, targetFrameRate
     * - 10 and targetFrameRate - 20, so a target of 30 gives 30, 20 and 10.
     */
    public long fpsDropLow = 30;
    public long fpsDropMiddle = 20;
    public long fpsDropHigh = 10;

    // 存储最后三帧的耗时，用于计算Jank帧和BigJank帧
    private LinkedList<Integer> lastThreeFrame = new LinkedList<Integer>() {
        final int limit = 3;
        @Override
        public boolean add(Integer integer) {
            // Trims from the head after appending, so only the three newest values remain:
            // [33,33,33] plus 90 becomes [33,33,90].
            super.add(integer);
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

    private int getLastThreeAverage() {
        int sum = 0;
        for (Integer num : lastThreeFrame) {
            sum += num;
        }
        // Always divides by 3; start() seeds three entries, so the list is full in normal use. For
        // [33,33,90] this gives 52.
        return sum / 3;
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

    private boolean isBigJank(int tpf, int avg) {
        // With an average of 33, a frame of 130 counts as big jank because 130 > 66 and 130 > 125.
        return tpf > 2 * avg && tpf > 125;
    }

    private boolean isJank(int tpf, int avg) {
        // 1000 / 12 is the integer 83. This is checked only when the frame is not big jank, so
        // with an average of 33 both 90 and 120 count as jank.
        return tpf > 2 * avg && tpf > 1000 / 12;
    }

    public static void setTargetFrameRate(int rate) {
        targetFrameRate = rate;
    }

    public void writeFile(String jsonString) {

    }

    public String parseFpsArray(LinkedList<Integer> fpsArr) {
        StringBuilder sb = new StringBuilder();
        // The element count comes first: [30,28] becomes "[2,30,28]".
        sb.append("[").append(fpsArr.size());
        for (int i = 0; i < fpsArr.size(); i++) {
            sb.append(",").append(fpsArr.get(i));
        }
        sb.append("]");
        String fpsArrString = sb.toString();
        XydApmLog.logD("fps array: " + fpsArrString);
        return fpsArrString;
    }

    public void postFrame(int tpf) {
        if (!isRunning) {
            return;
        }

        try {
            long currTime = System.currentTimeMillis();

            if (mFrameStartTime == 0) {
                // The first frame after start() only opens the window; it gets no jank check and
                // does not enter the history.
                mStartFrameCount = 0;
                mFrameStartTime = currTime;
            } else {
                int avg = getLastThreeAverage();
                if (isBigJank(tpf, avg)) {
                    bigJankFrameCount++;
                } else if (isJank(tpf, avg)) {
                    jankFrameCount++;
                }
                // The frame joins the history only after it has been judged, so it is always
                // compared with the three frames before it.
                lastThreeFrame.add(tpf);
                long timeIntervals = currTime - mFrameStartTime;

                // 每秒结算数据一次，覆盖上次1s的数据
                if (timeIntervals >= SECOND_TIME_MS) {
                    // 58 frames over 1040 ms gives 58 / 1.04 = 55.8, rounded up to 56; the frame
                    // that closes the window is not added to the count.
                    int fps = (int) Math.ceil(mStartFrameCount / (timeIntervals / 1000.0));

                    // The lowest threshold is tested first, so only the most severe band is
                    // flagged; with a target of 30, an fps of 15 flags the middle band.
                    if (fps < fpsDropHigh) {
                        droppedHighFrameCount = 1;
                    } else if (fps < fpsDropMiddle) {
                        droppedMiddleFrameCount = 1;
                    } else if (fps < fpsDropLow){
                        droppedLowFrameCount = 1;
                    }

                    FpsItem fpsItem = new FpsItem(fps, droppedLowFrameCount, droppedMiddleFrameCount, droppedHighFrameCount, jankFrameCount, bigJankFrameCount);
                    saveData(fpsItem);

                    // 重置数据
                    initData();

                    // initData zeroed the window start; setting it to currTime lets the next frame
                    // open a new window instead of being treated as a first frame.
                    mFrameStartTime = currTime;

                } else {
                    // 当前的1s内统计的帧数
                    mStartFrameCount++;
                }
            }

            // 超过最长时间，停止
            if (currTime - startTime > XydApm.maxSecond) {
                // Elapsed time is measured in milliseconds from start(); stop() clears isRunning,
                // so later postFrame calls return at once.
                XydApmLog.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");

                stop();
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, and isRunning is left unchanged, so later
            // frames are still processed.
            e.printStackTrace();
            XydApmLog.logE("FPS Monitor Exception:" + e.getLocalizedMessage());

        }
    }

    public void saveData(FpsItem data) {
        // Gathering and upload are separate switches; with upload off, windows are still computed
        // but dropped here.
        if (configItem.isEnableUpload()) {
            saveThread.write("fps", data);
        }
    }

    @Override
    public void start() {
        // With gathering disabled nothing is set, isRunning stays false and postFrame ignores
        // every frame.
        if (configItem.isEnableGather()) {
            XydApmLog.logD("enable fps gather, target fps: " + targetFrameRate);
            startTime = System.currentTimeMillis();

            isRunning = true;
            mStartFrameCount = 0;
            mFrameStartTime = 0;

            // Integer division: 1000 / 30 = 33; a target of 0 throws ArithmeticException here.
            mSingleFrameInterval = SECOND_TIME_MS / targetFrameRate;
            fpsDropLow = targetFrameRate;
            fpsDropMiddle = targetFrameRate - 10;
            fpsDropHigh = targetFrameRate - 20;

            // Fills the history with the target frame time; because add caps the list at three,
            // repeated start() calls still leave three entries.
            lastThreeFrame.add((int)mSingleFrameInterval);
            lastThreeFrame.add((int)mSingleFrameInterval);
            lastThreeFrame.add((int)mSingleFrameInterval);
        }
    }

    @Override
    public void stop() {
        isRunning = false;
        saveThread.endMonitor();
        // initData leaves lastThreeFrame alone; the next start() pushes three fresh values over
        // it.
        initData();
    }
}
