/*
 * Covers the basic trade settings list, its per-pair and detail screens, and where saving returns
 * to. Switches on list rows and pair values edited on a child screen are held in the config
 * manager and written to preferences only when the main settings screen saves. After saving, the
 * screen goes back to the one that led to it, the trade screen or the speed chart. The detail
 * screen checks the validity hours before it lets the user leave.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BasicSettingActivity;
import hk.com.vallania.fx.clicktrade.app.BasicSettingDetailActivity;
import hk.com.vallania.fx.clicktrade.app.BasicSettingPairActivity;
import hk.com.vallania.fx.clicktrade.app.ChartActivityLandscape;
import hk.com.vallania.fx.clicktrade.app.ChartActivityLandscapeBase;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.MainSpeedLockMessageActivityLandscape;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.config.BeldanorDetailConfig;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;

/** The basic trade settings, their detail and per-pair screens, and the way back. */
public class BasicSettingTest extends SettingsTest {

	/**
	 * Positions of rows in the settings list: the skip-confirmation switch, the speed switch and
	 * the first row of pair buttons.
	 */
	private static final int SKIP_CONFIRM = 1, SPEED = 7, FIRST_PAIRS = 9;

	/**
	 * Each call binds a new row view through the adapter; switches flipped on it still reach the
	 * saved config, as the checks after saving show.
	 */
	private static View row(Activity settings, int position) {
		ListView list = settings.findViewById(R.id.listView);
		return list.getAdapter().getView(position, null, list);
	}

	private static BeldanorConfig saved() {
		BeldanorConfigManager.getInstance().loadFromPreferences(app());
		return BeldanorConfigManager.getInstance().getConfig();
	}

	@Test
	public void switchesAndPairDefaultsAreSavedTogether() {
		leaveMainScreen();
		BasicSettingActivity settings = (BasicSettingActivity) open(new Intent(app(), BasicSettingActivity.class));
		((CustomSwitch) row(settings, SKIP_CONFIRM).findViewById(R.id.comp)).setChecked(true);
		row(settings, FIRST_PAIRS).findViewById(R.id.btn_pair_00).performClick();
		Intent next = nextIntent(settings);
		assertEquals(BasicSettingPairActivity.class.getName(), next.getComponent().getClassName());
		// The pair screen gets its pair as the enum constant's name in the PAIR extra.
		CurrencyPair pair = CurrencyPair.valueOf(next.getStringExtra("PAIR"));
		Activity pairScreen = open(next);
		click(pairScreen, R.id.edit_slippage);
		keypad(pairScreen, "7");
		click(pairScreen, R.id.btn_back);
		assertTrue(pairScreen.isFinishing());
		// kept in memory only until the main settings screen saves
		assertFalse(app().getSharedPreferences(BeldanorConfigManager.getInstance().getPreferenceName(), 0).getAll().toString().contains("slippage=7"));

		// btn02 saves, writing both the switch and the pair's slippage at once.
		click(settings, R.id.btn02);
		// back to the main screen that was left
		assertEquals(MainTradeActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
		BeldanorConfig config = saved();
		assertTrue(config.isNoConfirm());
		assertEquals(7, config.getPairConfig(pair).getSlippage());
	}

	@Test
	public void fromTheLandscapeLockTheSpeedSettingLeadsBackToTheSpeedChart() {
		leaveMainScreen();
		Activity lock = open(new Intent(app(), MainSpeedLockMessageActivityLandscape.class));
		click(lock, R.id.btn_basic_setting);
		Intent next = nextIntent(lock);
		assertEquals(BasicSettingActivity.class.getName(), next.getComponent().getClassName());
		BasicSettingActivity settings = (BasicSettingActivity) open(next);
		((CustomSwitch) row(settings, SPEED).findViewById(R.id.comp)).setChecked(true);
		click(settings, R.id.btn02);
		Intent back = nextIntent(settings);
		assertEquals(ChartActivityLandscape.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, false));
		assertTrue(saved().isEnableSpeed());
	}

	@Test
	public void theValidityHoursMustBeFrom1To192() {
		boot();
		// Here PAIR carries an ordinal, that of NONE, rather than a name.
		Activity detail = open(new Intent(app(), BasicSettingDetailActivity.class).putExtra("PAIR", CurrencyPair.NONE.ordinal()));
		click(detail, R.id.btn_pips_04);
		keypad(detail, "200");
		// 200 hours is over the 192 limit, so leaving shows a dialog and the screen stays open.
		click(detail, R.id.btn_back);
		waitForDialog();
		assertFalse(detail.isFinishing());

		click(detail, R.id.btn_pips_04);
		keypad(detail, "48");
		click(detail, R.id.editText);
		keypad(detail, "3");
		click(detail, R.id.btn_back);
		assertTrue(detail.isFinishing());
		BeldanorDetailConfig config = BeldanorConfigManager.getInstance().getConfig().getDetailConfig();
		// The fourth validity button gives limit 4, with 48 hours and 3 pips, read from the
		// manager's config without reloading.
		assertEquals(4, config.getLimit());
		assertEquals(48, config.getLimitHourValue());
		assertEquals(3, config.getPips());
	}
}
