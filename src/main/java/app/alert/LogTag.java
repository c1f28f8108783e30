package app.alert;

import android.content.Intent;

import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.app.ReturnGoogleAuthenticatorInputActivity;

/**
 * Login handler that brings the user back to the screen that asked for the login, also after the
 * two-factor code.
 */
public class LogTag extends LoginActivity.LoginHandler {

	private final Class<?> target;

	public LogTag(Class<?> target) {
		this.target = target;
	}

	@Override
	public void goBack(LoginActivity activity) {
		activity.finish();
		activity.startActivity(new Intent(activity, target == null ? MainTradeActivity.class : target));
	}

	@Override
	public void goToAuthenticator(LoginActivity activity) {
		ReturnGoogleAuthenticatorInputActivity.setTargetClass(target);
		activity.finish();
		activity.startActivity(new Intent(activity, ReturnGoogleAuthenticatorInputActivity.class));
	}
}
