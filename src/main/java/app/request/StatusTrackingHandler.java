/*
 * Shows a dialog for each error kind and records that kind in status, which getStatus reads.
 * Timeout, data and retry errors share one kind and the unknown-error dialog. The version-update
 * and extra-error hooks neither record a kind nor show anything.
 */
package app.request;

import android.app.Activity;

import app.alert.DialogManager.DialogLauncher;
import app.alert.ErrorType;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * A {@link RequestHandler} that shows the error dialogs and also records the
 * kind of the last error, which can be read with {@link #getStatus()}.
 *
 */
public class StatusTrackingHandler extends RequestHandler {

	/**
	 * Starts as OK and is never reset. It keeps the last recorded kind until another recording
	 * hook overwrites it.
	 */
	private ErrorType status = ErrorType.OK;

	public StatusTrackingHandler(Activity activity) {
		super(activity);
	}

	@Override
	protected DialogLauncher showCodeOneError(HttpRequestData response) {
		status = ErrorType.C;
		return defaultDialog(response);
	}

	@Override
	protected DialogLauncher showTimeoutError(HttpRequestData response) {
		status = ErrorType.G;
		return showUnknownError();
	}

	@Override
	protected DialogLauncher showDataError(HttpRequestData response) {
		status = ErrorType.G;
		return showUnknownError();
	}

	@Override
	protected DialogLauncher showRetryError(HttpRequestData response) {
		status = ErrorType.G;
		return showUnknownError();
	}

	@Override
	protected DialogLauncher showFinishAppError(HttpRequestData response) {
		status = ErrorType.E;
		return finishAppDialog();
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
	protected DialogLauncher showLoginError(HttpRequestData response) {
		status = ErrorType.D;
		return loginDialog(response);
	}

	@Override
	protected DialogLauncher showCodeTwoError(HttpRequestData response) {
		status = ErrorType.C;
		return defaultDialog(response);
	}

	@Override
	public void handleResponse(HttpRequestData response) {
		// Sets the inherited running flag before the base class handles the response.
		running = true;
		super.handleResponse(response);
	}

	public ErrorType getStatus() {
		return status;
	}

	@Override
	public HttpRequestData queryResponse() {
		return null;
	}
}
