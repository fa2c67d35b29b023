/*
 * Samples network round-trip delay by running the system ping command at the configured interval
 * on a background thread, and writes each parsed delay to the SaveThread as a ping item. start()
 * requires gathering to be enabled and a static URL set through setPingUrl. startPing() replaces
 * any running process. The reader thread ends when stop() clears isPinging and destroys the
 * process, when the ping output ends, or when the gather limit passes.
 */
package com.bravalio.platform.android.apm.network;

import android.content.Context;
import android.text.TextUtils;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingMonitor implements ApmMonitor {
    /**
     * Static, so one target is shared by every instance; it must be set before start().
     */
    private static String url;
    private int monitorInterval = 0;
    private volatile boolean isPinging;
    private long startTimeMills = 0;
    private Process pingProcess;
    SaveThread saveThread;
    private final ConfigItem configItem;

    public PingMonitor(Context context, ConfigItem configItem, SaveThread saveThread) {
        this.saveThread = saveThread;
        this.configItem = configItem;
        // Clamps the interval to at least 1000 ms, also in the shared ConfigItem, then converts it
        // to whole seconds for ping -i. So 2500 ms becomes 2 s and 500 ms becomes 1 s.
        if (configItem.monitorInterval <= 1000) {
            configItem.monitorInterval = 1000;
        }
        monitorInterval = configItem.monitorInterval / 1000;
    }

    public void startPing() {
        XinydUtils.logD("start ping, url: " + url);
        // Kills the process from an earlier start before launching a new one; the old reader
        // thread then sees its stream end.
        if (pingProcess != null) {
            pingProcess.destroy();
            pingProcess = null;
        }
        isPinging = true;
        new Thread(() -> {
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                startTimeMills = System.currentTimeMillis();
                //按采集间隔（秒）持续ping
                String command = "ping -i " + monitorInterval + " " + url;
                XinydUtils.logD("ping command: " + command);
                process = Runtime.getRuntime().exec(command);
                // Stored in the field so stopPing() can kill it from another thread, and so the
                // check after the loop can tell whether a newer start replaced it.
                pingProcess = process;

                InputStream inputStream = process.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String readLine = null;
                StringBuffer sb = new StringBuffer();
                // readLine blocks until ping prints a line. Destroying the process ends the
                // stream, which is how stop() releases this loop when no line is pending.
                while (isPinging && (readLine = bufferedReader.readLine()) != null) {
                    sb.append(readLine);
                    XinydUtils.logD("ping content: " + readLine);
                    handlePingResult(readLine);
                    if (System.currentTimeMillis() - startTimeMills > XydApm.maxSecond) {
                        XinydUtils.logD(configItem.type + " gather time exceeds the maximum gather duration: " + XydApm.maxSecond + ", stop gather");
                        // stop() runs on this reader thread. Clearing isPinging ends the loop and
                        // also skips the failure sample below.
                        stop();
                    }
                }

                // Reaching this point while still pinging means the ping output ended by itself,
                // so -1 is recorded as a failed sample. After stop() or a newer start, nothing is
                // written here.
                if (isPinging && pingProcess == process) {
                    PingItem pingItem = new PingItem();
                    pingItem.pingDelay = -1;
                    saveThread.write("ping", pingItem);
                }


                XinydUtils.logD("ping result: " + sb);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, so the process is destroyed even when reading throws.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }

        }).start();
    }

    private void handlePingResult(String result) {
        try {
            // Reads only the integer part after time=, so a line with time=23.4 ms yields 23.
            // Lines without time= are ignored. If no digit follows, parseInt throws and the catch
            // drops the line.
            int index = result.indexOf("time=");
            if (index != -1) {
                index += "time=".length();
                int endIndex = index;
                while (endIndex < result.length() && result.charAt(endIndex) >= '0' && result.charAt(endIndex) <= '9') {
                    endIndex++;
                }

                String timeStr = result.substring(index, endIndex);
                int delay = Integer.parseInt(timeStr);
                PingItem pingItem = new PingItem();
                pingItem.pingDelay = delay;
                XinydUtils.logD("ping delay: " + delay);
                saveThread.write("ping", pingItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPingUrl(String pingUrl) {
        url = pingUrl;
    }

    private void stopPing() {
        XinydUtils.logD("stop ping");
        isPinging = false;
        if (pingProcess != null) {
            pingProcess.destroy();
        }
    }


    @Override
    public void start() {
        if (!configItem.isEnableGather()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            XinydUtils.logE("ping url is empty!");
            return;
        }

        startPing();
    }

    @Override
    public void stop() {
        stopPing();
    }
}
