/*
 * Samples this app's CPU share and the whole system's CPU load on a timer, and hands each pair of
 * percentages to a SaveThread under the key "cpu". On each tick, collectCpuInfo reads the
 * process's cumulative ticks from /proc/<pid>/stat, a per-policy total from cpufreq time_in_state
 * files, and per-core idle deltas from cpuidle state files. It then turns the differences from the
 * previous tick into percentages. The core count and tick length are static fields shared by every
 * instance, as is per-core idle history. Sampling runs only while upload is enabled and stops once
 * the elapsed time passes XydApm.maxSecond.
 */
package com.bravalio.platform.android.apm.cpu;

import android.content.Context;
import android.system.Os;
import android.system.OsConstants;

import com.bravalio.platform.android.apm.XydApm;
import com.bravalio.platform.android.apm.model.ApmMonitor;
import com.bravalio.platform.android.apm.model.ConfigItem;
import com.bravalio.platform.android.apm.model.TickTask;
import com.bravalio.platform.android.apm.save.SaveThread;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @description CPU监控器
 */
public class CpuMonitor implements ApmMonitor {
    /**
     * Shared by all instances and overwritten by each constructor; used both as the tick period
     * and as the cap on a core's idle delta.
     */
    private static int intervalMills;

    public static final String CPU_PATH = "/sys/devices/system/cpu/";

    public static final String CPU_POLICY_PATH = "/sys/devices/system/cpu/cpufreq/";
    /**
     * Last cumulative cpuidle reading per core index, used to turn cumulative counters into
     * per-tick deltas; stop() does not clear it.
     */
    private static HashMap<Integer, Long> lastCpuIdleTimes = new HashMap();
    // 标记能否读取 scaling_max_freq，读取失败后改读 cpuinfo_max_freq
    private static boolean allowReadScalingMaxFeqFile = true;

    private LinkedList<CpuItem> data = new LinkedList();

    /**
     * A zero here means there is no previous sample yet, so the next tick only records a baseline.
     */
    private long oldAppCpuTime = 0;
    private long oldSysCpuTime = 0;
    private long oldSysIdleTime = 0;

    private long startTime;
    private long lastTime;
    private static int cpuCoreNum;
    private static long _SC_CLK_TCK;
    /**
     * Milliseconds per clock tick, set by initSC_CLK_TCK, used to scale tick counts in
     * getAppCpuTime and getSysTotalCpuTime.
     */
    private static long CLK_TCK_TIME;

    private final ConfigItem configItem;
    private final SaveThread saveThread;
    private TickTask tickTask;

    public CpuMonitor(Context context, ConfigItem configItem, SaveThread saveThread){
        this.configItem = configItem;
        CpuMonitor.intervalMills  = configItem.monitorInterval;
        // The timer calls collectCpuInfo every intervalMills once start() runs.
        this.tickTask = new TickTask(intervalMills, this::collectCpuInfo);
        this.saveThread = saveThread;
        // Core count and tick length must be set before the first tick, because collectCpuInfo
        // scales by them.
        getCpuCoreNumber();

        initSC_CLK_TCK();
    }

    private void collectCpuInfo() {
        try {
            long appCpuTime = getAppCpuTime();
            long sysCpuTime = getSysTotalCpuTime();
            long sysIdleTime = getSysCpuIdleTime();

            // Used below to compare the elapsed time since start() against XydApm.maxSecond.
            lastTime = System.currentTimeMillis();
            // 第一次采集时没有上次的值，只记录本次结果，不计算使用率
            if (oldAppCpuTime != 0) {
                // Both system totals are cumulative, so the tick's total time is the difference
                // from the previous reading.
                long totalCpuTime = sysCpuTime - oldSysCpuTime;
                if( totalCpuTime == 0) {
                    XinydUtils.logE("total Cputime is 0, use intervalMills * cpuCoreNum");
                    // Fallback when the cpufreq counters did not move, for example 8 cores × 1000
                    // ms gives 8000.
                    totalCpuTime = (long)cpuCoreNum * intervalMills;
                }

                long appTime = appCpuTime - oldAppCpuTime;
                // Example: appTime 200 and totalCpuTime 4000 give rate 5, and sysIdleTime 3000
                // gives sysRate 100 − 75 = 25.
                int rate = (int) (100 * appTime / totalCpuTime);
                // 因为系统得到的都是各个核的空闲时间，因此不用关心cpu个数。
                int sysRate = (int) (100 - 100 * sysIdleTime / totalCpuTime);
                XinydUtils.logE("appTime: " + appTime + ", totalCpuTime: " + totalCpuTime);
                CpuItem item = new CpuItem(sysRate, rate);
                if (configItem.isEnableUpload()) {
                    saveData(item);
                }
            }

            // 判断一下记录时间是否超出最大时间，如超出则停止采集
            if (lastTime - startTime > XydApm.maxSecond) {
                XinydUtils.logE(configItem.type + " gather time exceeds the maximum gather duration: "+XydApm.maxSecond+", stop gather");
                stop();
                return;
            }
            // Baselines are saved only when sampling continues; the early return above keeps the
            // zeros set by stop().
            oldAppCpuTime = appCpuTime;
            oldSysCpuTime = sysCpuTime;

            oldSysIdleTime = sysIdleTime;
        } catch (Exception e) {
            e.printStackTrace();
            XinydUtils.logE(e.getLocalizedMessage());
        }
    }

    @Override
    public void start() {
        if (configItem.isEnableUpload()){
            tickTask.start();
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void stop() {
        // Zeroing the baselines makes the first tick after a restart record values without
        // computing a rate.
        oldAppCpuTime = 0;
        oldSysCpuTime = 0;
        oldSysIdleTime = 0;
        tickTask.stop();
    }


    private void saveData(CpuItem cpuItem){
        saveThread.write("cpu", cpuItem);
    }

    private static int getMyPid(){
        return android.os.Process.myPid();
    }
    /**
     * 从 /proc/stat 获取系统CPU总时间和空闲时间
     *
     * @return {系统CPU总时间, CPU空闲时间}
     */
    private static long[] getSysCpuTimeOld() {
        long idleCpuTime=0;
        long totalCpuTime= 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            // The aggregate "cpu" line starts with two spaces, so toks[1] is empty and toks[2]
            // through toks[8] are user, nice, system, idle, iowait, irq and softirq.
            String[] toks = load.split(" ");
            idleCpuTime = Long.parseLong(toks[5]);//cpu空闲时间
            totalCpuTime = Long.parseLong(toks[2])
                    + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);//cpu总时间
        } catch (Exception e) {
            XinydUtils.logE(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    XinydUtils.logE(e.toString());
                }
            }
        }
        // On any read or parse failure both values stay 0.
        return new long[] { totalCpuTime, idleCpuTime };
    }
    /**
     * 获取当前应用进程累计CPU使用时间(用户时间+系统时间)
     *
     * @return 当前应用进程CPU使用时间
     */
    private static long getAppCpuTime() {
        long appCpuTime=0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/"
                    + getMyPid()
                    + "/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");
            // Fields 14 and 15 of /proc/<pid>/stat; splitting on spaces assumes the process name
            // field has no spaces, or the indices shift.
            long utime  = Long.parseLong(toks[13]); //用户模式下的时间
            long stime = Long.parseLong(toks[14]);  // 系统模式下的时间
            appCpuTime = utime + stime;
        } catch (Exception e) {
            XinydUtils.logE("RandomAccessFile(App Stat) reader fail, error: %s");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    XinydUtils.logE(e.toString());
                }
            }
        }
        // Converts ticks to milliseconds; a failed read returns 0, which makes the next tick act
        // as a first sample.
        return appCpuTime*CLK_TCK_TIME;
    }
    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    private static long getSysTotalCpuTime() {
        RandomAccessFile reader = null;
        long totalCpuTime = 0;
        try {
            // If listFiles returns null, the resulting exception is caught and whatever sum was
            // reached is returned.
            File policyFile = new File(CPU_POLICY_PATH);

            //依次查询policy0、policy1、policy2...的时间，然后相加求和
            for (File policy : policyFile.listFiles()) {
                if(policy.exists() && policy.getName().startsWith("policy")){
                    reader = new RandomAccessFile(policy.getAbsolutePath() + "/affected_cpus", "r");

                    String load;
                    int cpuCount = 0;

                    while ((load = reader.readLine()) != null ){
                        String[] toks = load.split(" ");
                        // Each space-separated token is one core governed by this policy.
                        cpuCount += toks.length;
                    }
                    reader.close();


                    reader = new RandomAccessFile(policy.getAbsolutePath() + "/stats/time_in_state", "r");

                    while ((load = reader.readLine()) != null){
                        String[] toks = load.split(" ");
                        //FreqCount表示cpu对应频率的使用时间
                        long freqCount = Long.parseLong(toks[1]);
                        // Each line is "frequency time", and the time counts once per core in the
                        // policy; for example 4 cores and 250 add 1000.
                        totalCpuTime += freqCount * cpuCount;
                    }
                    reader.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            XinydUtils.logE("getSysTotalCpuTime " + e.getLocalizedMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    XinydUtils.logE(e.toString());
                }
            }
        }
        // Scaled by the same factor as the app time so the two are comparable in collectCpuInfo.
        return totalCpuTime * CLK_TCK_TIME;
    }


    //查询CPU核数
    private static void getCpuCoreNumber() {
        // Counted once per process; a result of 0 leaves the field at 0, so a later constructor
        // queries again.
        if (cpuCoreNum == 0) {//避免重复查询
            try {
                File cpuFile = new File(CPU_PATH);
                int coreCount = 0;

                for (File file : cpuFile.listFiles()) {
                    // The pattern matches cpu0, cpu1 and so on, but not sibling entries such as
                    // cpufreq or cpuidle.
                    if (file.exists() && file.getName().matches("cpu\\d+")) {
                        coreCount++;
                    }
                }
                CpuMonitor.cpuCoreNum = coreCount;
            } catch (Exception e) {
                XinydUtils.logE(e.toString());
            }
        }
    }



    // 获取系统CPU空闲时间 即 sum(cpu[i])
    private static long getSysCpuIdleTime() {
        long totalIdleCoreTime = 0;
        try {
            File rootCpuFile = new File(CPU_PATH);
            for (File cpuFile : rootCpuFile.listFiles()) {
                if (cpuFile.exists() &&
                        cpuFile.getName().matches("cpu\\d+")) {
                    // Strips the "cpu" prefix, so "cpu3" gives index 3 for the per-core idle
                    // history.
                    int cpuIndex = Integer.parseInt(cpuFile.getName().substring(3));

                    totalIdleCoreTime += getCpuIdleTimeState(cpuIndex, new File(cpuFile.getAbsolutePath() + "/cpuidle"));
                }
            }
        } catch (Exception e) {
            XinydUtils.logE(e.toString());
        }

        return totalIdleCoreTime;
    }

    // 获取CPU的空闲时间 即 time[i] => cpu[i]
    private static long getCpuIdleTimeState(int cpuIndex, File cpuIdleFile) {
        long idleTime = 0;
        long idleDeltaTime = 0;
        RandomAccessFile reader = null;

        try {
            // /sys/devices/system/cpu/cpu%d/cpuidle/state%d/time
            for (File stateFile : cpuIdleFile.listFiles()) {
                // Sums the cumulative time of every idle state of this core.
                if (stateFile.getName().matches("state\\d+")) {
                    reader = new RandomAccessFile(stateFile.getAbsolutePath() + "/time", "r");
                    String load = reader.readLine();
                    if (null != load) {
                        idleTime += Long.parseLong(load);
                    }
                    reader.close();
                }
            }

            // If reading fails before this call, the history for this core is not updated and the
            // core contributes 0.
            idleDeltaTime = getSysIdleDeltaTime(cpuIndex, idleTime, intervalMills);

        } catch (Exception e) {
            // 读取失败时空闲时间按0处理
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    XinydUtils.logE(e.toString());
                }
            }
        }
        // Divides the capped delta by 1000 so one core contributes at most intervalMills per tick.
        return idleDeltaTime / 1000;
    }

    private static long getSysIdleDeltaTime(int cpuIndex, long idleTime, int intervalMills) {
        // Upper bound on a core's idle delta; for example, intervalMills 1000 gives 1,000,000,
        // which becomes 1000 after the division in getCpuIdleTimeState.
        long lastIdleTime = intervalMills * 1000L;
        Long oldIdleTime = lastCpuIdleTimes.get(cpuIndex);
        lastCpuIdleTimes.put(cpuIndex, idleTime);

        long deltaTime = 0;
        if (null == oldIdleTime) {
            // The first reading has no baseline, so the raw cumulative value is returned;
            // collectCpuInfo discards the first tick.
            deltaTime = idleTime;
        } else {
            deltaTime = idleTime - oldIdleTime;

            // An unchanged counter means either the core stayed fully idle or it was fully busy; a
            // core not at its maximum frequency is counted as fully idle.
            if (deltaTime == 0) {
                if (!isRunningAtMaxFreq(cpuIndex)) {
                    deltaTime = lastIdleTime;
                    XinydUtils.logD("cpuIndex: " + cpuIndex + ", idle is 0，not in max frequency");
                } else {
                    XinydUtils.logD("cpuIndex: " + cpuIndex + ", idle is 0，in max frequency");
                }
            } else {
                // Limits the delta to one full interval when the counter moved by more than the
                // tick period.
                if (deltaTime > lastIdleTime) {
                    XinydUtils.logD("cpuIndex: " + cpuIndex + ", idle time exceed ");
                    deltaTime = lastIdleTime;
                }
            }
        }


        return deltaTime;
    }

    private static boolean isRunningAtMaxFreq(int cpuIndex) {
        String cpuFreqPath = "/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq";
        boolean isMaxFreq = false;
        // cpu频率具体目录
        File cpuFreqFile = new File(cpuFreqPath);

        try {
            RandomAccessFile reader = null;
            File curFile = null;
            File maxFreqFile = null;
            long current = 0, max = 0;

            curFile = new File(cpuFreqFile, "scaling_cur_freq");
            reader = new RandomAccessFile(curFile, "r");
            current = readLong(reader);
            reader.close();

            // After one failed read of scaling_max_freq, every later call goes straight to
            // cpuinfo_max_freq.
            if (allowReadScalingMaxFeqFile) {
                try {
                    maxFreqFile = new File(cpuFreqFile, "scaling_max_freq");
                    reader = new RandomAccessFile(maxFreqFile, "r");
                    max = readLong(reader);
                    reader.close();
                } catch (Exception e) {
                    allowReadScalingMaxFeqFile = false;
                }
            }

            if (!allowReadScalingMaxFeqFile) {
                maxFreqFile = new File(cpuFreqFile, "cpuinfo_max_freq");
                reader = new RandomAccessFile(maxFreqFile, "r");
                max = readLong(reader);
                reader.close();
            }

            // Any read failure above leaves isMaxFreq false, so an unchanged idle counter is then
            // treated as fully idle.
            if (max == current) {
                isMaxFreq = true;
            }
        } catch (Exception e) {
            // 读取失败时按未处于最高频率处理
        }

        return isMaxFreq;
    }

    private static long readLong(RandomAccessFile reader) throws IOException {
        long l = 0;

        // An empty file yields 0; trimming removes the trailing newline before parsing.
        String line = reader.readLine();
        if (null != line) {
            line = line.trim();
            l = Long.parseLong(line);
        }

        return l;
    }

    private static void initSC_CLK_TCK() {
        _SC_CLK_TCK = Os.sysconf(OsConstants._SC_CLK_TCK);
        // Integer division; for example, a tick rate of 100 gives 10 ms per tick.
        CLK_TCK_TIME = 1000 / _SC_CLK_TCK;
    }
}
