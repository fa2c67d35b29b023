package com.bravalio.platform.example;

import com.bravalio.platform.android.emulator.checker.EmulatorChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's side of the emulator check: a device loads libemulator_checker once, but each
 * Robolectric sandbox loads the SDK's classes anew, and a native library can't be loaded twice.
 * The check answers as the native code does: an x86 CPU (this machine's) means an emulator.
 */
@Implements(EmulatorChecker.class)
public class ShadowEmulatorChecker {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean isEmulator() {
        String arch = System.getProperty("os.arch");
        return arch.contains("86") || arch.equals("amd64");
    }
}
