/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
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
