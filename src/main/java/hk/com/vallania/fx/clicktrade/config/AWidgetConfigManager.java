package hk.com.vallania.fx.clicktrade.config;

import android.content.Context;

/**
 * Widget config manager that migrates config values from the old per-widget
 * preference file into the shared preference file.
 */
public abstract class AWidgetConfigManager<KEYTYPE extends Enum<?>, VALTYPE extends IWidgetConfig>
		extends AConfigManager<KEYTYPE, VALTYPE> {

	/**
	 * Normal reads and writes go to the new manager; the old manager is consulted only for the
	 * existence check, migration and deletion.
	 */
	private AWidgetConfigManagerNew<KEYTYPE, VALTYPE> getManager() {
		return getNewManager();
	}

	@Override
	public KEYTYPE[] getKeys() {
		return getManager().getKeys();
	}

	public VALTYPE getWidgetConfig() {
		return getManager().getWidgetConfig();
	}

	@Override
	public VALTYPE getConfig(KEYTYPE key) {
		return getManager().getConfig(key);
	}

	public abstract AWidgetConfigManagerNew<KEYTYPE, VALTYPE> getNewManager();

	public abstract AWidgetConfigManagerOld<KEYTYPE, VALTYPE> getOldManager();

	public boolean hasSavedConfig(Context ctx) {
		// loadAndCheckExists also reloads the new manager's values from its file as a side effect.
		if (getNewManager().loadAndCheckExists(ctx)) {
			return true;
		}
		if (getOldManager().savedFileExists(ctx)) {
			return true;
		}
		return false;
	}

	@Override
	public VALTYPE createConfig(KEYTYPE typeKey) {
		return getManager().createConfig(typeKey);
	}

	/**
	 * Deletes the old per-widget file, then removes this widget's keys from the shared file
	 * through saveWidgetConfig.
	 */
	public void finishMigration(Context ctx) {
		getOldManager().deleteSavedFile(ctx);
		getNewManager().saveWidgetConfig(ctx);
	}

	@Override
	public String getPreferenceName() {
		return getManager().getPreferenceName();
	}

	@Override
	public void loadFromPreferences(Context context) {
		// load newer data first
		getNewManager().loadFromPreferences(context);
		// This reloads again and checks the stored entryExist flag; if it was written earlier,
		// migration already happened and the old file is ignored.
		if (getNewManager().loadAndCheckExists(context)) {
			return;
		}
		// if not yet migrated, do the migration first
		getOldManager().loadFromPreferences(context);
		// copyFrom also copies the old file's entryExist value, which saveToPreferences then
		// overrides.
		getNewManager().getWidgetConfig().copyFrom(
				getOldManager().getWidgetConfig());
		// then store the migrated result, and from next time getNewManager()
		// will load migrated data directly
		saveToPreferences(context);
	}

	@Override
	public void saveToPreferences(Context context) {
		// make sure always save with a flag indicating exist
		getNewManager().getWidgetConfig().setEntryExist(true);
		getNewManager().saveToPreferences(context);
	}
}
