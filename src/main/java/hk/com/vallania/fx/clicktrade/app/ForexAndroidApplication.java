/*
 * Holds process-wide state as a single application instance: the login session, the language code,
 * cached server responses, and the screens shown last. It also offers the navigation helpers that
 * activities use to switch screens. Server data is loaded through background request tasks kept in
 * fields. Each loader's onPostExecute may copy its result into a field for quick reads, while the
 * matching get or fetch method blocks on the task and returns null if the task was never started.
 * onCreate registers the instance, creates the notification channel and starts the settings load,
 * and onTerminate clears the instance. Every navigation helper finishes the calling activity
 * before starting the next one, picking the target from mainActivityClass and
 * previousActivityClass.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import app.alert.AlertHelper;
import app.alert.AppUtil;
import app.alert.DebugLog;
import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.state.StateStore;
import app.trade.request.ForexSettings;
import app.trade.request.LoginRequest;
import app.trade.request.MultifeedRangesRequest;
import app.trade.request.PairRequest;
import app.trade.request.ProgressHelper;
import app.trade.request.SendTerminalIdRequest;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AConfigManager;
import hk.com.vallania.fx.clicktrade.config.TabConfig;
import hk.com.vallania.fx.clicktrade.config.TabConfigManager;
import hk.com.vallania.fx.clicktrade.http.AccountStatus;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.ClientConfigParam;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.misc.ScreenChangedReceiver;

import java.text.SimpleDateFormat;

public class ForexAndroidApplication extends Application {
	private final static String CLASS_NAME = ForexAndroidApplication.class.getName();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Each task field keeps the latest started request so its result can be awaited later;
	 * starting the same load again replaces it.
	 */
	private ClientConfigLoader clientConfigTask = null;
	private ClientConfigParam clientConfigParam = null;
	private SessionRequestTask<SendTerminalIdRequest> deviceRegistrationTask = null;
    private LoginRequest sessionInfoTask = null;
	private SessionRequestTask<AccountStatus> accountStatusTask = null;

	private String accountKey = "";
	private Session session = null;
	private SessionRequestTask<ForexSettings> configTask = null;
	private SessionRequestTask<MultifeedRangesRequest> serverInfoTask = null;
	private ForexSettings config = null;
	private MultifeedRangesRequest serverInfo = null;
	private boolean loggedIn;
	private AccountStatus accountStatus;
    private RateList rateList;
	private ScreenChangedReceiver screenChangedReceiver = new ScreenChangedReceiver();
	/**
	 * Written by setLanguage and also replaced by the language code in onConfigurationChanged;
	 * isChineseLanguage reads whichever value came last.
	 */
	private String language = "1";
	/**
	 * Set when a configuration change brings a different language code; nothing in this class
	 * resets it.
	 */
	public boolean languageChanged = false;
	/**
	 * The screen treated as current, started by restartActivity and startActivityOr;
	 * previousActivityClass keeps the distinct screen before it.
	 */
	private Class<?> mainActivityClass;
	private Class<?> previousActivityClass;

	/**
	 * Set in onCreate and cleared in onTerminate; getInstance returns null outside that span.
	 */
	private static ForexAndroidApplication instance;

	private final StateStore stateStore = StateStore.create();

	private AlertHelper appState;

    @Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logVerbose(CLASS_NAME, "-=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=- onCreate -=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-");

		// Drops the session of any instance left from earlier before this one takes its place.
		clearInstance();
		setInstance();
		initApp();

		screenChangedReceiver.register(this);
		appState = new AlertHelper();
	}

	protected void initApp() {
        createNotificationChannel2();
		loadConfig();
	}

	private void createNotificationChannel2() {
        // Notification channels exist only from API 26, and on those versions they must be created
        // before notifications can post to them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "0_notification_channel_id_default",
                    "Notification",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE
            );
            manager.createNotificationChannel(channel);
        }
    }

    @Override
	public void onTerminate() {
		super.onTerminate();
		ProgressHelper.setBusy(clientConfigTask, false);

        clearInstance();
        screenChangedReceiver.unregister(this);

		DebugLog.logVerbose(CLASS_NAME, "-=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=- onTerminate -=-=-=-=-=-=-=-=-=--=-=-=-=-=-=-=-=-=-");
	}

    private void clearInstance() {
		if (instance != null) {
            instance.session = null;
		}
        instance = null;
	}

    private void setInstance() {
        instance = this;
    }

	/**
	 * Package-level setters that the anonymous task callbacks use to store results on the captured
	 * instance.
	 */
	static void setAccountStatus(ForexAndroidApplication application, AccountStatus accountStatus) {
		application.accountStatus = accountStatus;
	}

	static void setClientConfigParam(ForexAndroidApplication application, ClientConfigParam clientConfigParam) {
		application.clientConfigParam = clientConfigParam;
	}

	static void setServerInfo(ForexAndroidApplication application, MultifeedRangesRequest serverInfo) {
		application.serverInfo = serverInfo;
	}

	static void setConfig(ForexAndroidApplication application, ForexSettings config) {
		application.config = config;
	}

	public static ForexAndroidApplication getInstance() {
		return instance;
	}

	/**
	 * Waits for any pending session-info task and discards its value, then returns the session
	 * field. That field is null until setSession runs and again after clearSession.
	 */
	public Session requireSession() throws InterruptedException {
		getSessionInfo();
		return getSession();
	}

	public void clearSession() {
        this.session = null;
	}

	public void openLoadingScreen(final Activity currentActivity) {
		startActivityOr(currentActivity, LoadingActivity.class);
	}

	/**
	 * The given intent keeps its extras, such as a filter result, so the main screen receives them
	 * as a fresh launch.
	 */
	public void restartActivity(final Activity currentActivity, Intent intent) {
		currentActivity.finish();
		intent.setClass(currentActivity, mainActivityClass);
		currentActivity.startActivity(intent);
	}

	/**
	 * The fallback is started only when no main screen has been recorded.
	 */
	public void startActivityOr(Activity currentActivity, Class<?> fallback) {
		currentActivity.finish();

		Class<?> cls = mainActivityClass;
		if (null == cls) {
			cls = fallback;
		}
		currentActivity.startActivity(new Intent(currentActivity, cls));
	}

	public void navigateFromBeldanor(Activity currentActivity) {
		final Class<?> cls = mainActivityClass;

        // If the main screen is unset or one of the listed screens, the previous screen is
        // reopened unless it too is unset or listed, in which case MainTradeActivity opens.
        // Example: main CurrencyPairActivity with previous screen X opens X, while a null previous
        // screen opens MainTradeActivity.
        if (cls == null || cls == MainSinkiBeldanorActivity.class ||
                cls == MainHenkoBeldanorActivity.class ||
                cls == MainKessaiBeldanorActivity.class ||
                cls == CurrencyPairActivity.class) {

            Class<?> prevCls = previousActivityClass;
            if (prevCls == null ||
                prevCls == MainSinkiBeldanorActivity.class || prevCls == MainHenkoBeldanorActivity.class ||
                prevCls == MainKessaiBeldanorActivity.class || prevCls == CurrencyPairActivity.class) {
                currentActivity.finish();
                currentActivity.startActivity(new Intent(currentActivity, MainTradeActivity.class));
            } else {
                openLastActivity(currentActivity);
            }
        } else {
            // mainActivityClass is non-null here, so openLoadingScreen's startActivityOr starts
            // that class rather than LoadingActivity.
            openLoadingScreen(currentActivity);
        }
	}

	/**
	 * Same rule as navigateFromBeldanor, for the speed, pair and landscape chart screens.
	 */
	public void navigateSpeed(Activity currentActivity) {
		final Class<?> cls = mainActivityClass;

        if (cls == null ||
                cls == MainSpeedActivity.class || cls == CurrencyPairActivity.class || cls == ChartActivityLandscape.class) {

            Class<?> prevCls = previousActivityClass;
            if (prevCls == null ||
                prevCls == MainSpeedActivity.class || prevCls == CurrencyPairActivity.class || prevCls == ChartActivityLandscape.class) {
                currentActivity.finish();
                currentActivity.startActivity(new Intent(currentActivity, MainTradeActivity.class));
            } else {
                openLastActivity(currentActivity);
            }
        } else {
            openLoadingScreen(currentActivity);
        }
	}

	/**
	 * Both navigate methods call this only after checking that previousActivityClass is non-null.
	 */
	public void openLastActivity(Activity currentActivity) {
        currentActivity.finish();
        currentActivity.startActivity(new Intent(currentActivity, previousActivityClass));
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

    /**
     * The previous screen changes only when the class actually changes. Setting A, B, B leaves
     * previous A and main B.
     */
    public void setMainActivityClass(Class<?> mainActivityClass) {
        if (this.mainActivityClass != mainActivityClass) {
            previousActivityClass = this.mainActivityClass;
        }
		this.mainActivityClass = mainActivityClass;
	}

	public void setRateList(RateList rateList) {
        this.rateList = rateList;
    }

    /**
     * Rejects null; clearSession is the way to drop the session.
     */
    public void setSession(Session session) {
		if (null == session) {
			throw new NullPointerException("session is null");
		}
		this.session = session;
	}

    public int getTabIndex(Class<?> curClass) {
        AConfigManager mgr = TabConfigManager.getInstance();

        // Reloads from preferences on each call so values saved by setTabIndex are seen;
        // setTabIndex writes back at once.
        mgr.loadFromPreferences(this);
        TabConfig tabConfig = (TabConfig)mgr.getConfig(TabConfig.TabKey.TAB);
        return tabConfig.getTabIndex(curClass);
    }

    public void setTabIndex(Class<?> curClass, int index) {
        AConfigManager mgr = TabConfigManager.getInstance();

        mgr.loadFromPreferences(this);
        TabConfig tabConfig = (TabConfig)mgr.getConfig(TabConfig.TabKey.TAB);
        tabConfig.setTabIndex(curClass, index);
        mgr.saveToPreferences(this);
    }

	/**
	 * Pauses the calling thread for one second only when the emulator_flag resource is "1". An
	 * interrupt is logged and the method returns.
	 */
	public void sleepIfEmulator() {
		if (!this.isEmulator()) {
			return;
		}
		try {
			DebugLog.logVerbose(CLASS_NAME, "sleep to prevent OutOfMemoryError...");
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			DebugLog.logError(CLASS_NAME, "", e);
		}
	}

	/**
	 * flushState and resetState both lock this instance, so a flush and a reset never interleave.
	 */
	public synchronized void flushState() {
        stateStore.flush();
	}

	public void loadAccountStatus() throws InterruptedException {
        // May block on the session-info task. With no session no request is sent, and any earlier
        // accountStatusTask stays in place.
        Session session = requireSession();
        if (session == null) {
            return;
        }

		accountStatusTask = new SessionRequestTask<AccountStatus>() {
			@Override
			protected void onPostExecute(final AccountStatus accountStatus) {
				super.onPostExecute(accountStatus);

                // Stores the result in a field as well; getAccountStatus reads the task instead
                // and waits on it.
                ForexAndroidApplication.setAccountStatus(ForexAndroidApplication.this, accountStatus);
            }
		};
		accountStatusTask.execute(AccountStatus.fromSession(session));
	}

    public void registerDevice() {
        deviceRegistrationTask = new SessionRequestTask<SendTerminalIdRequest>() {};
        // Sends the platform's per-device ANDROID_ID with the model name and release string, using
        // the session field as is without requireSession.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String modelName = Build.MODEL;
        String version = Build.VERSION.RELEASE;

        deviceRegistrationTask.execute(SendTerminalIdRequest.create(session, deviceId, modelName, version));
    }

	public void loadClientConfig() {
		clientConfigTask = new ClientConfigLoader() {
			@Override
			protected void onPostExecute(final ClientConfigParam clientConfigParam) {
				super.onPostExecute(clientConfigParam);

                ForexAndroidApplication.setClientConfigParam(ForexAndroidApplication.this, clientConfigParam);
            }
		};
		clientConfigTask.execute(new ClientConfigParam());
	}

    public void loadServerInfo() {
        serverInfoTask = new SessionRequestTask<MultifeedRangesRequest>() {
            @Override
            protected void onPostExecute(final MultifeedRangesRequest serverInfo) {
                ForexAndroidApplication.setServerInfo(ForexAndroidApplication.this, serverInfo);
            }
        };
        // Uses the current session field directly, with no wait for a session.
        serverInfoTask.execute(MultifeedRangesRequest.of(getSession(), null));
    }

    public void loadConfig() {
        configTask = new SessionRequestTask<ForexSettings>() {
            @Override
            protected void onPostExecute(final ForexSettings config) {
                ForexAndroidApplication.setConfig(ForexAndroidApplication.this, config);
            }
        };
        // Requested with no session, which lets it run at start-up from initApp.
        configTask.execute(ForexSettings.create(null));
    }

    /**
     * The resource string is parsed by AppUtils, with defaultValue passed as the fallback.
     */
    public float getFloatResource(int resId, float defaultValue) {
		String value = getResources().getString(resId);
		return AppUtils.parseFloat(value, defaultValue);
	}

	public int getIntResource(int resId, int defaultValue) {
		String value = getResources().getString(resId);
		return AppUtils.parseInt(value, defaultValue);
	}
	public String getAppVersion() {
		try {
			return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// A NameNotFoundException is rethrown as an unchecked Error, so callers need no
			// handling.
			throw new Error(e);
		}
	}

	public boolean isChineseLanguage() {
		return (language.equals("3") || language.equals("2"));
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Returns null when no load was ever started; otherwise waits for the task and returns its
	 * result.
	 */
	public AccountStatus getAccountStatus() throws InterruptedException {
        if (accountStatusTask == null) {
            return null;
        }
		return (AccountStatus) accountStatusTask.get();
	}

    public SendTerminalIdRequest getDeviceRegistration() throws InterruptedException {
        if (deviceRegistrationTask == null) {
            return null;
        }
        return (SendTerminalIdRequest) deviceRegistrationTask.get();
    }

    public ClientConfigParam getClientConfig() throws InterruptedException {
        if (clientConfigTask == null) {
            return null;
        }
        return (ClientConfigParam) clientConfigTask.get();
    }

    public boolean isEmulator() {
		return "1".equals(getResources().getString(R.string.emulator_flag));
	}

	public synchronized void resetState() {
		stateStore.reset();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 現在のLocaleを取得
		String languageCode = AppUtil.getLanguageCode();
		{
			final String oldLanguage = this.language;
			// Example: stored "1" and locale code "2" clears the session and sets languageChanged.
			// The same code leaves both alone. The new code is stored either way.
			if ( (oldLanguage != null) && (languageCode.equals(oldLanguage) == false) ) {
				clearSession();
                languageChanged = true;
			}
		}
		this.language = languageCode;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getAccountKey() {
		return accountKey;
	}

    public PairRequest getSessionInfo() throws InterruptedException {
        // Also returns null once the task is cancelled, so a cancelled request never blocks
        // callers.
        if (sessionInfoTask == null || sessionInfoTask.isCancelled()) {
            return null;
        }
        return sessionInfoTask.get();
    }

    /**
     * Does not block, and stays null until configTask's onPostExecute runs; fetchConfig waits
     * instead.
     */
    public ForexSettings getConfig() {
        return config;
    }

	public MultifeedRangesRequest getServerInfo() {
        return serverInfo;
    }

    public ForexSettings fetchConfig() throws InterruptedException {
        if (configTask == null) {
            return null;
        }
        return (ForexSettings) configTask.get();
    }

	public MultifeedRangesRequest fetchServerInfo() throws InterruptedException {
		if (serverInfoTask == null) {
			return null;
		}
		return (MultifeedRangesRequest) serverInfoTask.get();
	}

	public ForexSettings.CurrencyConfig findPairConfig(CurrencyPair pair) {
        if (getConfig() == null) {
            return null;
        }

		// Linear match on the pair's code; returns null when settings are not loaded or no entry
		// matches.
		for(ForexSettings.CurrencyConfig pc : getConfig().getCurrencyConfigs()) {
			if (pair.getCode().equals(pc.getCode())) {
				return pc;
			}
		}
		return null;
	}

	public int getPairPrecision(CurrencyPair pair) {
		ForexSettings.CurrencyConfig config;
		// Server settings take priority over the pair's built-in decimals, and an unparsable
		// setting gives 3.
		if ((config = findPairConfig(pair)) == null) {
			return pair.getDecimals();
		}
		return AppUtils.parseInt(config.getDecimals(), 3);
	}

	public Class<?> getMainActivityClass() {
		return mainActivityClass;
	}

	public AlertHelper getAppState() {
		return appState;
	}

	/**
	 * Set by setRateList; FilterActivity builds its date rows from this value when it is present.
	 */
	public RateList getRateList() {
		return rateList;
	}

    public ScreenChangedReceiver getScreenChangedReceiver() {
        return screenChangedReceiver;
    }

    public Session getSession() {
        return session;
    }
}
