package com.bravalio.platform.android.antispam;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The anti-spam helpers' door: the CPU model of the device.
 */
public class XinydAntiSpam {

    private static final XinydAntiSpam instance = new XinydAntiSpam();

    public static XinydAntiSpam getInstance() {
        return instance;
    }

    /**
     * The CPU implementer code of /proc/cpuinfo (e.g. "0x41"), or "" where it gives none.
     */
    public String GetCpuModelName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("CPU implementer")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
