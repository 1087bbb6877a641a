/*
 * Crash listener whose shouldAutoUploadCrashes always returns true, so crash reports upload
 * automatically.
 */
package com.galrorix.and.hockeyapp;

import net.hockeyapp.android.CrashManagerListener;

public class BBCrashManagerListener extends CrashManagerListener {

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
