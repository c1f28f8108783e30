/*
 * Lets the user enter a two-factor token after login. Authenticate sends the token with the
 * current session and treats a passcode of "0" as success; any other passcode marks the request
 * cancelled and shows an invalid-code dialog. The finish callback navigates to the main screen.
 * Back, via button or key, runs a session-fetch request, then clears the session and returns to
 * LoginActivity. The boot-with-rate-list toggle is restored from user preferences on create and
 * saved on every change.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.quote.AppUtils;
import app.request.DelegatingHandler;
import app.request.RequestTask;
import app.request.SessionFetchHandler;
import app.trade.request.TfaRequest;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.ButtonSelectionGroup;

public class GoogleAuthenticatorInputActivity extends BaseActivity implements ButtonSelectionGroup.SelectionListener{

    private UserConfigManager userConfigManager;
    private LoginActivity.BootRateGroup loginHelper;


    /**
     * Taken in the constructor, so it is ready before onCreate reads the boot-rate setting.
     */
    public GoogleAuthenticatorInputActivity(){
        userConfigManager = UserConfigManager.getInstance();
    }

    private void saveUserConfig() {
        // Saves at once, so the choice persists even if the user leaves through back.
        UserConfigManager.setBootWithRateList(userConfigManager, loginHelper.isBootRateEnabled());
        userConfigManager.saveToPreferences(this);
    }

    private void showInvalidCodeDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitleId((R.string.main_001_error_title));
        builder.setMessageId(R.string.main_060_invalid_error_2fa);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_btn_ok, null);
        builder.create().show();
    }

    @Override
    public void onSelectionChanged(View commandView, View clickedView) {
        saveUserConfig();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only key-down is consumed, so one back press starts one logout request.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onClickBack(null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void navigateToMain() {
        ForexAndroidApplication.getInstance().startActivityOr(this, MainTradeActivity.class);
    }

    public void onClickAuthenticate(View view) {
        TextView authTokenView = findViewById(R.id.fa_token);

        // Read once at click time; later edits do not affect the request in flight.
        String token = authTokenView.getText().toString();

        new RequestTask(this).addHandler(
            new DelegatingHandler(this) {
                // Written by queryResponse and read by onResultReady of the same handler, carrying
                // the outcome between the two callbacks.
                private boolean succeeded = false;

                @Override
                protected void onResultReady(HttpRequestData result) {
                    super.onResultReady(result);
                    // A null result means there was no session, so no request was sent and no
                    // error is shown.
                    if (result == null) {
                        return;
                    }

                    if (!succeeded) {
                        showTokenError(GoogleAuthenticatorInputActivity.this);
                    }
                }

                @Override
                public HttpRequestData queryResponse() throws InterruptedException {
                    ForexAndroidApplication appCtx = ForexAndroidApplication.getInstance();
                    Session session = appCtx.getSession();
                    if (session == null) {
                        return null;
                    }

                    // Blocks until the two-factor task completes; a passcode of "0" counts as
                    // success.
                    TfaRequest request = (TfaRequest) new SessionRequestTask<TfaRequest>(){} .execute(TfaRequest.create(session, token)).get();
                    if (request.getPasscode().equals("0")) {
                        succeeded = true;
                    } else {
                        // A non-zero passcode marks the handler cancelled and leaves succeeded
                        // false.
                        setCancelled(true);
                    }
                    return request;
                }
            }
        ).setOnFinished(
                new Runnable() {
                    @Override
                    public void run() {
                        navigateToMain();
                    }
                }
        ).start2();
    }

    public void onClickBack(View view) {
        new RequestTask(this).addHandler(
                new SessionFetchHandler(this) {
            @Override
            protected void onResultReady(HttpRequestData result) {
                super.onResultReady(result);
                // Runs whatever the result is, dropping the session before the login screen opens,
                // so login starts over.
                ForexAndroidApplication.getInstance().clearSession();
                finish();
                startActivity(new Intent(GoogleAuthenticatorInputActivity.this, LoginActivity.class));
            }
        }).start2();
    }

    public void onClickFAQ(View view) {
        AppUtils.openResolvedUrl(this, "KEY_FAQ2FAURL");
    }

    /**
     * Package-level wrapper that lets the anonymous handler show the dialog.
     */
    static void showTokenError(GoogleAuthenticatorInputActivity activity) {
        activity.showInvalidCodeDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.google_authenticator_input);
        loginHelper = new LoginActivity.BootRateGroup(this, this);
        // Restores the toggle saved by saveUserConfig.
        loginHelper.setBootRateEnabled(UserConfigManager.isBootWithRateList(userConfigManager));

        TextView copyrightLabel = findViewById(R.id.label_copyright);
        String versionName = ForexAndroidApplication.getInstance().getAppVersion();
        copyrightLabel.setText(getString(R.string.common_text_copyright, versionName));
    }


}
