/*
 * Manages the new-format store of a widget config. loadAndCheckExists reloads the file and reports
 * the config's entryExist flag, and saveWidgetConfig removes that config's keys from the same file
 * and commits.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manager for the shared preference file that migrated widget config values
 * are stored in.
 */
public abstract class AWidgetConfigManagerNew<KEYTYPE extends Enum<?>, VALTYPE extends IWidgetConfig>
		extends AConfigManager<KEYTYPE, VALTYPE> {

	public abstract VALTYPE getWidgetConfig();

	public boolean loadAndCheckExists(Context context) {
		loadFromPreferences(context);
		return getWidgetConfig().isEntryExist();
	}

	public void saveWidgetConfig(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(getPreferenceName(),
				Context.MODE_PRIVATE).edit();
		getWidgetConfig().removeKeys(edit);
		edit.commit();
	}
}
