package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import hk.com.vallania.fx.clicktrade.app.ChartActivity;
import hk.com.vallania.fx.clicktrade.app.CurrencyPairActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;
import hk.com.vallania.fx.clicktrade.app.MainSpeedActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.SettingMenuActivity;
import hk.com.vallania.fx.clicktrade.app.TransitionActivity;
import app.alert.DebugLog;
import hk.com.vallania.fx.clicktrade.config.LoadingConfig;
import hk.com.vallania.fx.clicktrade.config.LoadingConfigManager;

/**
 * The enumeration of all the screens, each of which corresponds to an individual
 * activity.
 */
public enum AppScreen {
	/**
	 * The trading screen.
	 */
	TRADE(MainTradeActivity.class),

	/**
	 * The market screen.
	 */
	MARKET(MainMarketActivity.class),

	/**
	 * The speed screen.
	 */
	SPEED(MainSpeedActivity.class),

	/**
	 * The chart screen, which has many other sub-activities.
	 */
	CHART(ChartActivity.class) {
		@Override
		public boolean matches(Class<?> c) {
			// Any subclass of ChartActivity counts as the chart screen, so chart sub-activities
			// match too. The other screens need the exact class.
			return activityClass.isAssignableFrom(c);
		}
	};

	/** The name of this class. */
	private static final String OWN_CLASS_NAME = AppScreen.class.getName();

	/**
	 * The default activity after sign-in.
	 */
	public static final Class<?> DEFAULT_ACTIVITY = MainTradeActivity.class;

	/** The extra data for the intent to signify login transition. */
	private static final String LOGIN_TRANSIT_EXTRA =
		AppScreen.class.getName() + ".TRANSIT_LOGIN";

	/** The activity class. */
	protected final Class<?> activityClass;

	/**
	 * Construct this enum.
	 * @param activityClass The activity class.
	 */
	private AppScreen(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	/**
	 * Launches the specified activity.
	 *
	 * @param currentActivity The current activity.
	 */
	public static void launch(final Activity currentActivity) {
		launchForVersion(currentActivity, false);
	}

	/**
	 * Launches the specified activity.
	 *
	 * @param currentActivity The current activity.
	 * @param versionChanged The version changed flag.
	 */
	public static void launchForVersion(
			final Activity currentActivity,
			boolean versionChanged) {
		// Clears any pending return target before a new screen is chosen.
		TransitionActivity.setReturnActivityClass(null);

		LoadingConfigManager config = LoadingConfigManager.getInstance();
		config.loadFromPreferences(currentActivity);

		Class<?> activityClass = versionChanged
			? CurrencyPairActivity.class
			: LoadingConfigManager.resolveRecentActivity(config, DEFAULT_ACTIVITY);

		PackageInfo info = null;
		try {
			info = currentActivity.getPackageManager().getPackageInfo(
				currentActivity.getPackageName(),
				0);
			// A stored version that differs from the installed one forces the currency-pair
			// screen, overriding the recent activity.
			if (!LoadingConfigManager.isSameVersion(config, info.versionName)) {
				activityClass = CurrencyPairActivity.class;
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logWarnException(OWN_CLASS_NAME, "", e);
		}

		// The installed version is stored only after the comparison, so the check always sees the
		// previous value. If the package lookup failed, the stored version stays unchanged.
		if (info != null) {
			config.getConfig(LoadingConfig.LoadingKey.VERSION).setValue(info.versionName);
		}
		config.saveToPreferences(currentActivity);

		SettingMenuActivity.setShowPending(false);
		// The current activity is finished before the next one starts, so it is not left in the
		// back stack.
		currentActivity.finish();

		currentActivity.startActivity(new Intent(currentActivity, activityClass));
	}

	/**
	 * Checks whether the given class corresponds to some screen activity.
	 *
	 * @param c The class object.
	 * @return Whether the given class corresponds to some screen activity.
	 */
	public static boolean isScreenClass(Class<?> c) {
		for (AppScreen screen : AppScreen.values()) {
			if (screen.matches(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the current transition was from login.
	 *
	 * @param activity The current activity.
	 * @return True if the current transition was from login.
	 */
	public static boolean isTransitLogin(Activity activity) {
		return activity.getIntent().getBooleanExtra(LOGIN_TRANSIT_EXTRA, false);
	}

	/**
	 * Launches the login screen and a login transition.
	 *
	 * @param currentActivity The current activity.
	 */
	public static void launchLogin(Activity currentActivity) {
		Intent intent = new Intent(currentActivity, LoginActivity.class);
		// isTransitLogin reads this flag to tell a login transition from other launches.
		intent.putExtra(LOGIN_TRANSIT_EXTRA, true);

		currentActivity.finish();
		currentActivity.startActivity(intent);
	}

	/**
	 * Checks whether the given activity class matches the screen.
	 *
	 * @param c The activity class.
	 * @return Whether they match.
	 */
	protected boolean matches(Class<?> c) {
		return activityClass.equals(c);
	}
}
