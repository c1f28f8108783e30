package permission;

import android.app.Activity;

/**
 * Used only below API 28; recreation is always left to Activity.recreate.
 */
final class RecreateChecker {
    static boolean handleRecreate(Activity activity) {
        return false;
    }
}
