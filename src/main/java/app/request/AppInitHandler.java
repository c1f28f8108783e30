/*
 * Gets a device registration for the request pipeline. queryResponse asks the application
 * singleton to register the device, then returns the registration it reports. Each of the nine
 * error hooks returns null, so this handler never builds a dialog for any response it receives.
 */
package app.request;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import app.alert.DialogManager.DialogLauncher;

/**
 * A {@link RequestHandler} that registers the device with the application and
 * returns the registration result. It doesn't show any errors itself.
 *
 */
public class AppInitHandler extends RequestHandler {

	public AppInitHandler(Activity activity) {
		super(activity);
	}

	@Override
	public DialogLauncher showCodeOneError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showTimeoutError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showDataError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showRetryError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showFinishAppError(HttpRequestData response) {
		return null;
	}

	@Override
	protected DialogLauncher showVersionUpdate(HttpRequestData response) {
		return null;
	}

	@Override
	protected DialogLauncher showExtraError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showLoginError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showCodeTwoError(HttpRequestData response) {
		return null;
	}

	@Override
	public HttpRequestData queryResponse() throws InterruptedException {
		ForexAndroidApplication appRef = ForexAndroidApplication.getInstance();
		// registerDevice runs first so that getDeviceRegistration on the next line reads the
		// application's registration after this attempt, not whatever it held before.
		appRef.registerDevice();
		return appRef.getDeviceRegistration();
	}
}
