/*
 * Computes CRC32 checksums of the app's own native library libAntiSpam.so and returns them as a
 * JSON string that maps a location to its checksum. getAntiSpamCRC first scans the base and split
 * APKs for lib/<abi>/libAntiSpam.so entries. Only if none is found does it ask the class loader
 * for the library path and checksum that file. The calculateCRC overloads do the hashing. An empty
 * object "{}" means no copy could be read, and the lazily created singleton holds no state.
 */
package com.bravalio.platform.android.antispam;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public final class CRCUtils {
    private static final String TAG = "xydSDK_Anti";

    private static final String SO_NAME = "AntiSpam";

    private static final String SO_FILE_NAME = "lib" + SO_NAME + ".so";

    /**
     * volatile so that a thread seeing a non-null reference in getInstance also sees a fully
     * constructed object.
     */
    private static volatile CRCUtils sInstance;

    private CRCUtils() {
    }

    public static CRCUtils getInstance() {
        if (sInstance == null) {
            synchronized (CRCUtils.class) {
                if (sInstance == null) {
                    sInstance = new CRCUtils();
                }
            }
        }
        return sInstance;
    }

    public String getAntiSpamCRC(Context context) {
        final JSONObject info = new JSONObject();

        if (context == null) {
            return info.toString();
        }

        final Context appContext = context.getApplicationContext();
        // The base APK goes first and the splits after it, so matches in the base APK win and the
        // scan stops at the first APK that yields any entry.
        final List<String> apkPaths = new ArrayList<>();

        // 1. get apk path by context (compatible with split apk)
        try {
            final ApplicationInfo appInfo = appContext.getApplicationInfo();
            final String sourceDir = appInfo.sourceDir;
            if (!TextUtils.isEmpty(sourceDir)) {
                apkPaths.add(sourceDir);
            }
            if (appInfo.splitSourceDirs != null) {
                apkPaths.addAll(Arrays.asList(appInfo.splitSourceDirs));
            }
        } catch (Exception e) {
            Log.e(TAG, "get apk path error", e);
            return info.toString();
        }

        if (apkPaths.isEmpty()) {
            return info.toString();
        }

        // 2. mainly inspect .zip file
        final String[] supportedAbis = Build.SUPPORTED_ABIS;

        if (supportedAbis != null) {
            outer:
            for (String apkPath : apkPaths) {
                try (final ZipFile zipFile = new ZipFile(apkPath)) {
                    // Every supported ABI is tried within one APK, so one APK can add several
                    // keys, such as both an arm64-v8a and an armeabi-v7a entry, each with its own
                    // CRC.
                    for (String abi : supportedAbis) {
                        if (TextUtils.isEmpty(abi)) {
                            continue;
                        }
                        final String entryName = "lib/" + abi + "/" + SO_FILE_NAME;
                        final ZipEntry entry = zipFile.getEntry(entryName);
                        if (entry != null) {
                            try (final InputStream in = new BufferedInputStream(zipFile.getInputStream(entry))) {
                                long crcValue = calculateCRC(in);
                                info.put(entryName, crcValue);
                                Log.d(TAG, "found .so in apk: " + apkPath + ", entry: " + entryName + ", crc: " + crcValue);
                            } catch (Exception e) {
                                Log.e(TAG, "calculate crc from zip entry failed: " + entryName, e);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "open apk zip failed: " + apkPath, ex);
                }

                // Stops at the first APK with at least one match; APKs that fail to open are
                // logged and skipped.
                if (info.length() > 0) {
                    break outer;
                }
            }
        }

        // 3. try get from lib path (/data/app/xxx/lib/arm64/libxxx.so)
        try {
            // Fallback used only when no APK entry matched; here the key is the full path returned
            // by findLibrary.
            if (info.length() == 0) {
                final String libraryPath = getLibraryPath(appContext);
                if (!TextUtils.isEmpty(libraryPath)) {
                    info.put(libraryPath, calculateCRC(libraryPath));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "calculate crc from lib path failed", e);
        }

        return info.toString();
    }

    /**
     * Calls ClassLoader.findLibrary by reflection to get the path the runtime would load
     * libAntiSpam from; it returns null on any failure or on a non-string result.
     */
    public String getLibraryPath(final Context context) {
        if (context == null) {
            return null;
        }
        try {
            final ClassLoader classLoader = context.getClassLoader();
            final Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            method.setAccessible(true);

            final Object result = method.invoke(classLoader, SO_NAME);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Exception e) {
            Log.e(TAG, "getLibraryPath failed", e);
        }
        return null;
    }

    /**
     * Feeds 8 KB chunks into CRC32 until end of stream and returns the unsigned 32-bit value as a
     * long, so an empty stream gives 0. The caller owns and closes the stream.
     */
    public long calculateCRC(InputStream in) throws IOException {
        final CRC32 crc32 = new CRC32();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            crc32.update(buffer, 0, read);
        }
        return crc32.getValue();
    }

    /**
     * Accepts either a plain file path or an "apk!/entry" path. For example,
     * "/data/app/x/base.apk!/lib/arm64-v8a/libAntiSpam.so" is split at "!/" into the APK path and
     * the entry name. Returns 0 for an empty path or a missing entry, and I/O errors propagate to
     * the caller.
     */
    public long calculateCRC(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        // handle apk zip-embedded file path
        final int seperatorIndex = filePath.indexOf("!/");
        if (seperatorIndex >= 0) {
            final String apkPath = filePath.substring(0, seperatorIndex);
            final String entryName = filePath.substring(seperatorIndex + 2);

            Log.d(TAG, "calculateCRC parsed zip-embedded path, apkPath: " + apkPath + ", entryName: " + entryName);

            try (final ZipFile zipFile = new ZipFile(apkPath)) {
                final ZipEntry entry = zipFile.getEntry(entryName);
                if (entry != null) {
                    try (final InputStream in = new BufferedInputStream(zipFile.getInputStream(entry))) {
                        long crcValue = calculateCRC(in);
                        Log.d(TAG, "calculateCRC via zip-embedded path succeeded, crc: " + crcValue);
                        return crcValue;
                    }
                } else {
                    Log.d(TAG, "entry not found in apk: " + entryName);
                }
            }
            return 0;
        }

        // normal file path
        try (final InputStream in = new BufferedInputStream(new FileInputStream(filePath))) {
            return calculateCRC(in);
        }
    }
}
