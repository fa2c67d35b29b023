/*
 * Checks and requests Android runtime permissions through the activity held in Constant.activity.
 * PermissionDBManager stores whether each permission has been asked before. checkPermission
 * combines that record with the grant state and the rationale flag to tell a never-asked
 * permission from one refused once or refused with no prompt left. requestPermission asks only for
 * the permissions not yet granted and keeps one pending listener. onRequestPermissionsResult later
 * takes that listener, clears it and reports the whole batch as a single success or failure.
 */
package com.bravalio.platform.android.config;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.PermissionDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the game's activity. Which ones were asked before is kept in the
 * permission_status table; the answers come back through {@code Xinyd.onRequestPermissionsResult}.
 */
public class XinydPermission {

    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult;
     * results carrying any other code are ignored.
     */
    public static final int REQUEST_CODE = 0x5844;
    /** onFailed reason: the player refused at least one permission. */
    public static final int REASON_DENIED = 1;
    /** onFailed reason: no activity to ask from. */
    public static final int REASON_NO_ACTIVITY = 2;

    /**
     * A single slot. If requestPermission is called again before the answer arrives, the newer
     * listener replaces the older one, and the older one is never called.
     */
    private static XinydInterface.onRequestPermissionListener pendingListener;

    /**
     * Returns false when there is no activity, so every permission then counts as not granted.
     */
    public static boolean selfPermissionGranted(String permission) {
        if (Constant.activity == null) {
            return false;
        }
        return Constant.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ungranted permissions are sorted three ways. Never asked (stored status not 1) sets
     * notRequested. Asked, with a rationale to show or no activity, sets rationale. Asked, with no
     * rationale, calls onNoTips at once. For example, [A never asked, B asked with no rationale]
     * ends in onNoTips, because the return happens in the loop. Otherwise notRequested wins over
     * rationale, and an empty or fully granted array gives onHasPermission.
     */
    public static void checkPermission(String[] permissions, XinydInterface.onCheckPermissionListener listener) {
        boolean notRequested = false;
        boolean rationale = false;
        for (String permission : permissions) {
            if (selfPermissionGranted(permission)) {
                continue;
            }
            if (PermissionDBManager.selectPermissionStatus(permission) != 1) {
                notRequested = true;
            } else if (Constant.activity == null || Constant.activity.shouldShowRequestPermissionRationale(permission)) {
                rationale = true;
            } else {
                listener.onNoTips();
                return;
            }
        }
        if (notRequested) {
            listener.onNotRequest();
        } else if (rationale) {
            listener.onRefusedOnce();
        } else {
            listener.onHasPermission();
        }
    }

    public static void requestPermission(String[] permissions, XinydInterface.onRequestPermissionListener listener) {
        Activity activity = Constant.activity;
        if (activity == null) {
            listener.onFailed(REASON_NO_ACTIVITY);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!selfPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccessed();
            return;
        }
        for (String permission : missing) {
            // Each permission is marked as asked before the dialog opens, so a later
            // checkPermission sees status 1 whether the player accepts or refuses.
            PermissionDBManager.insertPermissionStatus(permission, 1);
        }
        pendingListener = listener;
        // Only the missing permissions are requested. The answer comes back asynchronously through
        // onRequestPermissionsResult.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Drops results with a foreign code, and results that arrive when no request is pending.
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        XinydInterface.onRequestPermissionListener listener = pendingListener;
        // The slot is cleared before the listener runs, so the listener may start a new request
        // without that request's listener being wiped.
        pendingListener = null;
        // Android delivers empty arrays when the request is interrupted; that is reported as a
        // refusal.
        if (grantResults.length == 0) {
            listener.onFailed(REASON_DENIED);
            return;
        }
        // Any single refusal fails the whole batch, and onSuccessed is never called for a partial
        // grant.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFailed(REASON_DENIED);
                return;
            }
        }
        listener.onSuccessed();
    }
}
