/*
 * Exercises the alert settings screen: the rule that an enabled alert needs a rate, saving a price
 * slot, clearing the rate when another pair comes back from the pair picker, and keeping the
 * calendar alert's time, sound and vibration. Picker results are handed back with Robolectric's
 * receiveResult, and saved values are read after reloading the preferences.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertSettingActivity;
import hk.com.vallania.fx.clicktrade.app.AlertSettingPairActivity;
import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.config.AlertCalendarConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig.PriceSlot;

/** The alert settings screen with its pickers. */
public class AlertSettingTest extends SettingsTest {

	/**
	 * Reloads from preferences first, so the check sees the stored value rather than whatever the
	 * manager last held.
	 */
	private static AlertPriceConfig savedSlot(PriceSlot slot) {
		AlertConfigManager.getInstance().loadFromPreferences(app());
		return AlertConfigManager.getInstance().getAlertConfig().getPriceConfig(slot);
	}

	@Test
	public void anEnabledSlotNeedsARateAndTheSavedSlotComesBack() {
		boot();
		AlertSettingActivity settings = (AlertSettingActivity) open(new Intent(app(), AlertSettingActivity.class));
		switchOf(settings, R.id.row_alert).setChecked(true);
		// An enabled alert with no rate is refused with a dialog, and slot NO_1 stays disabled.
		settings.onClickSetting(null);
		waitForDialog();
		assertFalse(savedSlot(PriceSlot.NO_1).isEnabled());
		ShadowDialog.getLatestDialog().dismiss();

		switchOf(settings, R.id.row_buysell).setChecked(true);
		click(settings, R.id.editText);
		// The fourth decimal typed is dropped, so the USD/JPY rate field keeps three decimals.
		keypad(settings, "148.1279");
		assertEquals("148.127", text(settings, R.id.editText));
		settings.onClickSetting(null);
		// A save that passes moves on to the LoadingActivity.
		assertEquals(LoadingActivity.class.getName(), nextIntent(settings).getComponent().getClassName());

		AlertPriceConfig slot = savedSlot(PriceSlot.NO_1);
		assertTrue(slot.isEnabled());
		assertTrue(slot.isActive());
		assertEquals(CurrencyPair.USD_JPY, slot.getPair());
		assertEquals("148.127", slot.getRateText());

		AlertSettingActivity again = (AlertSettingActivity) open(new Intent(app(), AlertSettingActivity.class));
		assertTrue(switchOf(again, R.id.row_alert).isChecked());
		assertEquals("148.127", text(again, R.id.editText));
	}

	@Test
	public void anotherPairFromThePickerClearsTheRate() {
		boot();
		AlertSettingActivity settings = (AlertSettingActivity) open(new Intent(app(), AlertSettingActivity.class));
		click(settings, R.id.editText);
		keypad(settings, "150");
		click(settings, R.id.layout_pair_click);
		// The picker is started for a result, so its intent is opened directly and its result is
		// later handed back by hand.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity picker = open(pick);
		assertTrue(picker instanceof AlertSettingPairActivity);
		ListView list = picker.findViewById(R.id.listView);
		int row = -1;
		// The EUR/JPY row is found by its displayed name; with no match, row stays -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.main_901_text_pair);
			if (CurrencyPair.EUR_JPY.getName(app()).equals(name.getText().toString())) {
				row = i;
			}
		}
		shadowOf(list).performItemClick(row);
		// Passing the picker's result code and intent back to the settings screen does what
		// returning from the picker would.
		shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(CurrencyPair.EUR_JPY.getName(app()), text(settings, R.id.main_040_text_pair));
		// The new pair clears the rate typed for the old one.
		assertEquals("", text(settings, R.id.editText));
	}

	@Test
	public void theCalendarAlertKeepsItsMinutesSoundAndVibration() {
		boot();
		AlertSettingActivity settings = (AlertSettingActivity) open(new Intent(app(), AlertSettingActivity.class));
		click(settings, R.id.tab_calendar);
		switchOf(settings, R.id.row_alert_calendar).setChecked(true);
		switchOf(settings, R.id.row_vibration_calendar).setChecked(true);
		click(settings, R.id.layout_time_click);
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The picker answers with an index, not minutes: TIME 3 shows as 10 minutes and is saved
		// as 10.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("TIME", 3));
		assertEquals(app().getString(R.string.common_text_triggered, 10), text(settings, R.id.text_time));
		click(settings, R.id.layout_keizai_sound_click);
		pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// SOUND 2 is saved as sound 2 unchanged.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SOUND", 2));
		settings.onClickSetting(null);

		AlertConfigManager.getInstance().loadFromPreferences(app());
		AlertCalendarConfig calendar = AlertConfigManager.getInstance().getAlertConfig().getCalendarConfig();
		assertTrue(calendar.isEnabled());
		assertTrue(calendar.isVibrationOn());
		assertEquals(10, calendar.getTime());
		assertEquals(2, calendar.getSound());
	}
}
