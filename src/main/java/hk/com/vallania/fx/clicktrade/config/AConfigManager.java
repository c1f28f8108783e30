/*
 * Keeps one Persistable value per enum key and persists the group in one named private
 * SharedPreferences file. load and save walk getKeys, and each value reads or writes its own
 * entries. loadFromPreferences and saveToPreferences open that file and pass it on, and the save
 * path commits the edits.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.alert.DebugLog;

import java.util.HashMap;
import java.util.Map;

public abstract class AConfigManager<KEYTYPE extends Enum<?>, VALTYPE extends Persistable>
		implements Persistable {
	private Map<KEYTYPE, VALTYPE> configs = new HashMap<KEYTYPE, VALTYPE>();

	public abstract KEYTYPE[] getKeys();

	@Override
	public void save(SharedPreferences.Editor editor) {
		for (KEYTYPE key : getKeys()) {
			getConfig(key).save(editor);
		}
	}

	public VALTYPE getConfig(KEYTYPE key) {
		VALTYPE val = configs.get(key);
		return val != null ? val : createDefault();
	}

	public VALTYPE createDefault() {
		return null;
	}

	@Override
	public void load(SharedPreferences pref) {
		// Resetting first rebuilds every value from its defaults, so an entry missing from the
		// file stays at its default rather than an earlier value.
		reset();
		for (KEYTYPE key : getKeys()) {
			getConfig(key).load(pref);
		}
	}

	@Override
	public void reset() {
		populate();
	}

	public abstract String getPreferenceName();

	public AConfigManager<KEYTYPE, VALTYPE> populate() {
		// Clearing means each populate hands out new value objects, so a reference taken earlier
		// from getConfig stops being the stored one. A null from createConfig leaves that key out
		// of the map.
		configs.clear();
		for (KEYTYPE key : getKeys()) {
			VALTYPE config = createConfig(key);
			if (config != null) {
				config.reset();
				configs.put(key, config);
			}
		}
		return this;
	}

	public void loadFromPreferences(Context context) {
		load(context.getSharedPreferences(getPreferenceName(),
				Context.MODE_PRIVATE));
		DebugLog.logVerbose(getClass().getName(),
				"loaded from SharedPreferences:" + getPreferenceName());
	}

	public abstract VALTYPE createConfig(KEYTYPE typeKey);

	public void saveToPreferences(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(getPreferenceName(),
				Context.MODE_PRIVATE).edit();
		save(edit);
		edit.commit();
		DebugLog.logVerbose(getClass().getName(),
				"saved to SharedPreferences:" + getPreferenceName());
	}

}
