/*
 * Locates the old per-widget preference file by its name under two possible directories, reports
 * whether either one exists, and deletes it.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.Context;

import java.io.File;

/**
 * Manager for the old per-widget preference file that widget config values
 * are migrated from.
 */
public abstract class AWidgetConfigManagerOld<KEYTYPE extends Enum<?>, VALTYPE extends IWidgetConfig>
		extends AConfigManager<KEYTYPE, VALTYPE> {
	private File getPrivateFile(Context ctx) {
		String pkgName = ctx.getPackageName();
		// The path is the package's shared_prefs folder plus the preference name and .xml, for
		// example /data/data/<package>/shared_prefs/CalendarWidgetConfig.7.xml.
		return new File("/data/data/" + pkgName
				+ "/shared_prefs/" + getPreferenceName() + ".xml");
	}

	private File getDatabaseFile(Context ctx) {
		String pkgName = ctx.getPackageName();
		return new File("/dbdata/databases/" + pkgName
				+ "/shared_prefs/" + getPreferenceName() + ".xml");
	}

	public abstract VALTYPE getWidgetConfig();

	public boolean savedFileExists(Context ctx) {
		return getPrivateFile(ctx).exists() || getDatabaseFile(ctx).exists();
	}

	public void deleteSavedFile(Context ctx) {
		File privateFile = getPrivateFile(ctx);
		File file = privateFile;
		// Only one file is deleted: the /data/data path is tried first, and the /dbdata path only
		// when the first is absent.
		if (!file.exists()) {
			file = getDatabaseFile(ctx);
			if (!file.exists()) {
				return;
			}
		}
		file.delete();
	}
}
