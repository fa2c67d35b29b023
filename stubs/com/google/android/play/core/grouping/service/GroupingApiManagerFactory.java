/*
 * Stand-in for Google Play's grouping API (not served by any registry here; a Play Store service
 * that cannot run here): there is no Play Store, so a token request fails.
 */
package com.google.android.play.core.grouping.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GroupingApiManagerFactory {

    public static GroupingApiManager create(Context context) {
        return new GroupingApiManager();
    }

    public static class GroupingApiManager {

        public Task<Bundle> requestGroupingApiToken(String accountId, IBinder windowToken) {
            return Tasks.forException(new IllegalStateException("Play Store unavailable"));
        }
    }
}
