/*
 * Wraps activity recreation and permission requests behind API-level checks. recreateActivity
 * defers to RecreateChecker on older releases. requestPermissions uses the platform call from API
 * 23; below it, it delivers a synthesized result to activities that implement
 * PermissionResultListener.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import compat.CompatBase;

import java.util.Arrays;

public class PermissionCompat extends CompatBase {
    public static void finishAffinityCompat(Activity activity) {
        activity.finishAffinity();
    }

    public static void recreateActivity(final Activity activity) {
        // From API 28, recreate is called directly. On 24 to 27, RecreateChecker gets the first
        // chance, and recreate runs only if it returns false.
        if (Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT <= 23) {
                // On 23 and below the work is posted to the main looper, and it is skipped if the
                // activity is already finishing by then.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && !RecreateChecker.handleRecreate(activity)) {
                            activity.recreate();
                        }
                    }
                });
                return;
            } else if (RecreateChecker.handleRecreate(activity)) {
                return;
            }
        }
        activity.recreate();
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        for (String permission : permissions) {
            // TextUtils.isEmpty is also true for null, so both null and empty entries fail before
            // any request is made.
            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // Activities implementing RequestCodeValidator get to check the code before the
            // platform request is made.
            if (activity instanceof RequestCodeValidator) {
                ((RequestCodeValidator) activity).validateRequestCode(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultListener) {
            // before API 23 permissions are granted at install time, so report the current state
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        // Each entry is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for
                        // that permission. Activities that are not listeners receive no result at
                        // all.
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((PermissionResultListener) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface RequestCodeValidator {
        void validateRequestCode(int requestCode);
    }
}
