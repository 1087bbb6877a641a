/*
 * Static helpers for permission checks, either against a Context or against the grant results
 * returned from a permission request.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public final class PermissionsChecker {

    private PermissionsChecker() {
    }

    /**
     * Stops at the first permission not granted; with no permissions passed it returns false.
     */
    public static boolean lacksAnyPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array, as a cancelled request gives, counts as not granted.
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // One denied entry is enough to return false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return grantResults.length > 0;
    }
}
