/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

final class PrefUtil {
	/**
	 * No font provider is bundled, so every request reports status 1 (provider not found).
	 */
	static StatusCodes.FamilyResult fetchFonts(Context context, Configurable configurable,
			CancellationSignal signal) throws PackageManager.NameNotFoundException {
		return new StatusCodes.FamilyResult(1, null);
	}
}
