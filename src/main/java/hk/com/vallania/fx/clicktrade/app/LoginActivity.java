/*
 * Login screen that checks the typed ID and password, then runs a RequestTask chain of handlers.
 * The chain starts with the login request and continues through version, app-init, account-status,
 * server-info and two-step-status handlers. Depending on the account and two-step status, it ends
 * on the authenticator screen, the main trade screen or an error dialog. The ID, password, the
 * save-ID and auto-login switches and the boot-rate choice are restored from the saved instance
 * state when it holds them, and otherwise from UserConfigManager preferences. Back-key handling
 * and navigation go through a static, replaceable LoginHandler that finish() puts back to the
 * default. The boot-rate choice is saved on each change, while the two switches are saved only
 * when the two-step status is "1" or "2".
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.UserConfig;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import hk.com.vallania.fx.clicktrade.http.AccountStatus;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.ButtonSelectionGroup;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;

import app.quote.AppUtils;

import app.request.AppInitHandler;
import app.request.ConfirmRetryHandler;
import app.request.DelegatingHandler;
import app.request.RequestTask;
import app.request.SessionFetchHandler;
import app.request.VersionRequestHandler;

import app.trade.request.LoginRequest;
import app.trade.request.PairRequest;
import app.trade.request.TfaStatusRequest;

import app.ui2.AppScreen;
import app.ui2.LoginSwitchListener;

/**
 * Implements SelectionListener so that the BootRateGroup built in initViews reports its changes to
 * onSelectionChanged.
 */
public class LoginActivity extends BaseActivity
        implements ButtonSelectionGroup.SelectionListener {
    /**
     * Shared UserConfigManager instance, taken in the constructor. Values are read and written
     * through ConfigKey entries and only persist once saveToPreferences is called.
     */
    private UserConfigManager userConfigManager;
    /**
     * Loading view shown when the login chain starts; it is null until the first login click. It
     * is hidden only on the cancel paths inside the handlers.
     */
    private View progressView4 = null;
    private BootRateGroup bootRateGroup;

    /**
     * Default implement of key event handler.
     */
    public static final LoginHandler defaultHandler = new LoginHandler();

    /**
     * Static, so one handler is shared by every LoginActivity instance, LoginActivityRot included.
     * setHandlerOrDefault replaces it and finish() puts the default back.
     */
    private static LoginHandler handler = defaultHandler;

    /**
     * Two-button selector in which index 0 is btn_boot_zenkai and index 1 is btn_boot_rate.
     * LogoutActivity reuses it.
     */
    public static class BootRateGroup extends ButtonSelectionGroup {
        public BootRateGroup(Activity activity, SelectionListener listener) {
            addButtonsFromIds(activity, new int[]{R.id.btn_boot_zenkai, R.id.btn_boot_rate});
            setListener(listener);
        }

        public boolean isBootRateEnabled() {
            // Only the second button (index 1) counts as enabled; any other selected index reads
            // as disabled.
            return getSelectedIndex() == 1;
        }

        public void setBootRateEnabled(boolean enabled) {
            selectByIndex(enabled ? 1 : 0);
        }
    }

    /**
     * The default event handler.
     */
    public static class LoginHandler {
        /**
         * Consumes only the back key's ACTION_DOWN. Every other event, the back key's ACTION_UP
         * included, returns false, so dispatchKeyEvent hands it to the framework.
         */
        public boolean handleBackKey(LoginActivity activity, KeyEvent event) {
            if ((event.getAction() != KeyEvent.ACTION_DOWN) ||
                (event.getKeyCode() != KeyEvent.KEYCODE_BACK)) {
                return false;
            }

            goBack(activity);
            return true;
        }

        public void goBack(LoginActivity activity) {
            // When AppScreen reports a transit login, AppScreen.launch takes over; otherwise the
            // application opens MainTradeActivity through startActivityOr.
            if (AppScreen.isTransitLogin(activity)) {
                AppScreen.launch(activity);
            } else {
                ForexAndroidApplication.getInstance().
                        startActivityOr(activity, MainTradeActivity.class);
            }
        }

        public void resetHandler() {
            // Called from LoginActivity.finish, so any custom handler lasts only until the screen
            // finishes.
            LoginActivity.setHandler(defaultHandler);
        }

        public void goToAuthenticator(LoginActivity activity) {
            if (AppScreen.isTransitLogin(activity)) {
                AppScreen.launch(activity);
            } else {
                // activity.finish() is LoginActivity's override, so the static handler is reset to
                // the default before the authenticator activity starts.
                activity.finish();
                activity.startActivity(new Intent(activity,
                        GoogleAuthenticatorInputActivity.class));
            }
        }
    }

    public LoginActivity() {
        userConfigManager = UserConfigManager.getInstance();
    }

    private void initViews(Bundle bundle) {
        final TextView idField      = (TextView) findViewById(R.id.login_id);
        final TextView passwordField = (TextView) findViewById(R.id.login_password);
        CustomSwitch saveId = (CustomSwitch) findViewById(R.id.save_id);
        CustomSwitch savePass = (CustomSwitch) findViewById(R.id.auto_login);

        // Set copyright
        TextView textCopyright = (TextView) findViewById(R.id.label_copyright);
        textCopyright.setText(getString(
                R.string.common_text_copyright, ForexAndroidApplication.getInstance()
                        .getAppVersion()));

        bootRateGroup = new BootRateGroup(this, this);

        // onSaveInstanceState always writes EXSIST_ID as true together with the other keys, so its
        // presence means every key below was saved.
        if (bundle != null && bundle.getBoolean("EXSIST_ID", false)) {
            // Restore values
            String id = bundle.getString("LOGIN_ID");
            String pass = bundle.getString("PASS_ID");
            idField.setText(id);
            passwordField.setText(pass);

            boolean flagId = bundle.getBoolean("SAVE_LOGIN");
            boolean flagPass = bundle.getBoolean("SAVE_PASS");
            saveId.setChecked(flagId);
            savePass.setChecked(flagPass);

            boolean bootWithRateList = bundle.getBoolean("BOOT_RATE", false);
            bootRateGroup.setBootRateEnabled(bootWithRateList);
        } else {
            userConfigManager.loadFromPreferences(this);

            // When auto-login credentials exist, the auto-login ID takes priority over the plain
            // saved ID.
            String savedId = UserConfigManager.hasAutoLoginCredentials(userConfigManager)
                    ? userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_ID).getValue()
                    : userConfigManager.getConfig(UserConfig.ConfigKey.SAVE_ID).getValue();
            idField.setText(savedId);

            // The password field is filled only from the auto-login password, so a saved ID alone
            // never restores a password.
            String savedAutoLoginPass = userConfigManager.
                    getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).getValue();
            passwordField.setText(savedAutoLoginPass);

            saveId.setChecked(UserConfigManager.isSaveId(userConfigManager));
            savePass.setChecked(UserConfigManager.hasAutoLoginCredentials(userConfigManager));

            // Set default boot rate group setting.
            bootRateGroup.setBootRateEnabled(UserConfigManager.isBootWithRateList(userConfigManager));
        }

        // Disable saveId if savePass enabled
        saveId.setEnabled(!savePass.isChecked());
    }

    private void checkDeviceSecurity() {
        new LoginSwitchListener(this);
    }

    /**
     * Verify inputs;
     * @return <code>true</code> if successful.
     */
    private boolean validateInput(String id, String password) {
        // Checks run in order and only the first failure is reported. Empty or null input gives
        // the generic message, and an ID longer than 9 characters gives the ID-limit message. A
        // password outside 8 to 16 characters gives the password-limit message. For example, ID
        // "1234567890" (10 characters) fails on the ID, while ID "123" with the 7-character
        // password "abc1234" fails on the password.
        int message;
        if ((id == null) || (password == null)
                || ("".equals(id)) || ("".equals(password))) {
            message = R.string.main_001_error_message;
        } else {
            if (id.length() > 9) {
                message = R.string.main_001_error_id_limit;
            } else {
                if ((password.length() < 8) || (password.length() > 16)) {
                    message = R.string.main_001_error_pass_limit;
                } else {
                    return true;
                }
            }
        }

        showErrorDialog(R.string.main_001_error_title, message);
        return false;
    }

    /**
     * Reads the current field text, not the values captured at login. With auto-login on, it
     * stores both the ID and the password; with it off, it resets both keys. In either case it
     * writes the preferences.
     */
    private void saveAutoLoginInfo() {
        TextView idField = (TextView) findViewById(R.id.login_id);
        TextView passwordField = (TextView) findViewById(R.id.login_password);
        String id = idField.getText().toString();
        String pass = passwordField.getText().toString();

        CustomSwitch savePass = (CustomSwitch) findViewById(R.id.auto_login);
        if (savePass.isChecked()) {
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_ID).setValue(id);
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).setValue(pass);
        } else {
            // Clear
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_ID).reset();
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).reset();
        }
        userConfigManager.saveToPreferences(this);
    }

    /**
     * Stores whether index 1 of the boot-rate group is selected and writes the preferences at
     * once.
     */
    private void saveBootRateSettings() {
        UserConfigManager.setBootWithRateList(userConfigManager, bootRateGroup.isBootRateEnabled());
        userConfigManager.saveToPreferences(this);
    }

    /**
     * Stores the typed ID under SAVE_ID when the switch is on, otherwise resets it, then writes
     * the preferences.
     */
    private void saveIdInfo() {
        String id = ((TextView) findViewById(R.id.login_id)).getText().toString();

        CustomSwitch saveId = (CustomSwitch) findViewById(R.id.save_id);
        if (saveId.isChecked()) {
            userConfigManager.getConfig(UserConfig.ConfigKey.SAVE_ID).setValue(id);
        } else {
            userConfigManager.getConfig(UserConfig.ConfigKey.SAVE_ID).reset();
        }
        userConfigManager.saveToPreferences(this);
    }

    /**
     * Set the event handler.
     * @param handler An event handler
     */
    public static void setHandlerOrDefault(LoginHandler handler) {
        // Passing null restores defaultHandler instead of leaving no handler.
        LoginActivity.handler = (handler == null) ? defaultHandler : handler;
    }

    private static LoginHandler getHandler() {
        return handler;
    }

    /**
     * Unlike setHandlerOrDefault, this stores the argument as given; resetHandler calls it with
     * defaultHandler.
     */
    private static void setHandler(LoginHandler handler) {
        LoginActivity.handler = handler;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, which also opens the URL that
     * AppUtils resolves for the key "KEY_URL_ACCOUNT".
     */
    private void showBankAccountError() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitleId(R.string.main_001_error_title);
        builder.setMessageId(R.string.main_001_error_bank_account);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openResolvedUrl(LoginActivity.this, "KEY_URL_ACCOUNT");
            }
        });
        builder.create().show();
    }

    /**
     * This dialog stays cancellable; OK has no listener, so it only dismisses.
     */
    private void showErrorDialog(int titleId, int msgId) {
        new AlertDialogWrapper.Builder(this)
                .setTitleId(titleId)
                .setMessageId(msgId)
                .setPositiveButton(R.string.common_btn_ok, null)
                .create().show();
    }

    /**
     * The dialog cannot be cancelled and its OK button only dismisses it, leaving the user on this
     * screen.
     */
    private void show2faNotSetError() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
        builder.setTitleId(R.string.main_001_error_title);
        builder.setMessageId(R.string.main_060_error_2fa_no_setting);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_btn_ok, null);
        builder.create().show();
    }

    //Region >>> Button group listener
    @Override
    public void onSelectionChanged(View previousView, View selectedView) {
        // Saves on every selection change, so the choice persists even if login is never
        // attempted.
        saveBootRateSettings();
    }
    //End Region

    //Region >>> Activity override
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The static handler gets the first chance at every key event; only events it declines
        // reach the default dispatch.
        if (handler.handleBackKey(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // super.finish() runs first, then the static handler is reset for the next LoginActivity.
        super.finish();
        handler.resetHandler();
    }
    //End Region

    //Region >>> Event listeners
    public void onClickBack(View view) {
        handler.goBack(this);
    }

    public void onClickLogin(View view) {
        // Verify inputs
        TextView idField = (TextView) findViewById(R.id.login_id);
        TextView passwordField = (TextView) findViewById(R.id.login_password);
        final String id = idField.getText().toString();
        final String password = passwordField.getText().toString();
        // A failed check shows its dialog and returns before any loading view or request is
        // started.
        if (!validateInput(id, password)) {
            return;
        }

        final ForexAndroidApplication app = ForexAndroidApplication.getInstance();

        // Do requests
        progressView4 = BaseActivity.showLoading(this);
        // Handlers are added in this order and start2 starts the task; the onFinished runnable
        // holds the step after the last handler.
        new RequestTask(this)
                .addHandler(new ConfirmRetryHandler(this) {
                    @Override
                    protected void onResultReady(HttpRequestData taskResult) {
                        super.onResultReady(taskResult);
                        // When the retry handler ends cancelled, nothing later hides the loading
                        // view, so it is hidden here.
                        if (isCancelled()) {
                            BaseActivity.hideView(progressView4);
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        LoginRequest requestTask = new LoginRequest() {
                        };
                        // Sends the ID and password as a single PairRequest; get() blocks this
                        // query until the login response arrives.
                        return requestTask.execute(new PairRequest[]{new PairRequest(id, password)}).get();
                    }
                })
                .addHandler(new VersionRequestHandler(this))
                .addHandler(new AppInitHandler(this))
                .addHandler(new DelegatingHandler(this) {
                    // Set in queryResponse and read in onResultReady, so the error dialog is
                    // raised from the result callback rather than from the query.
                    private boolean ok = true;

                    @Override
                    protected void onResultReady(HttpRequestData taskResult) {
                        super.onResultReady(taskResult);

                        // Show bank account error
                        if (!ok) {
                            new SessionFetchHandler(LoginActivity.this) {
                                @Override
                                protected void onResultReady(HttpRequestData taskResult) {
                                    super.onResultReady(taskResult);
                                    BaseActivity.hideView(progressView4);
                                    showBankAccountError();
                                }
                            }.startWorker();
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        app.loadAccountStatus();
                        AccountStatus status = app.getAccountStatus();
                        // Account state "1" cancels the chain and clears ok, which sends
                        // onResultReady down the bank-account error path.
                        if (status.getState().equals("1")) {
                            ok = false;
                            setCancelled(true);
                        }
                        return status;
                    }
                })
                .addHandler(new DelegatingHandler(this) {
                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        // Loads the server info into the application, then returns it as this
                        // step's result.
                        app.loadServerInfo();
                        return app.fetchServerInfo();
                    }
                })
                .addHandler(new DelegatingHandler(this) {
                    private boolean ok = true;

                    @Override
                    protected void onResultReady(HttpRequestData taskResult) {
                        super.onResultReady(taskResult);

                        // Show 2FA not set error
                        if (!ok) {
                            new SessionFetchHandler(LoginActivity.this) {
                                @Override
                                protected void onResultReady(HttpRequestData taskResult) {
                                    super.onResultReady(taskResult);
                                    BaseActivity.hideView(progressView4);
                                    show2faNotSetError();
                                }
                            }.startWorker();
                        }
                    }

                    @Override
                    public HttpRequestData queryResponse() throws InterruptedException {
                        final Session session = ForexAndroidApplication.getInstance().getSession();
                        // Without a session the step returns null, and neither cancel nor ok is
                        // touched.
                        if (session == null) {
                            return null;
                        }

                        TfaStatusRequest tfaStatus = (TfaStatusRequest) new SessionRequestTask<TfaStatusRequest>() {
                        }.execute(new TfaStatusRequest[]{TfaStatusRequest.create(session)}).get();
                        // Status "1" skips both branches, so the chain carries on to onFinished
                        // and the authenticator. Status "2" cancels the chain, saves both switches
                        // and opens the main trade screen. Any other value cancels the chain,
                        // clears ok and leads to the two-step error dialog after a session fetch.
                        if (!tfaStatus.getTfaStatus().equals("1")) {
                            setCancelled(true);
                            if (tfaStatus.getTfaStatus().equals("2")) {
                                // No code needed: the switches are saved here, as onFinished does not run.
                                saveIdInfo();
                                saveAutoLoginInfo();
                                ForexAndroidApplication.getInstance().startActivityOr(LoginActivity.this,
                                        MainTradeActivity.class);
                            } else {
                                ok = false;
                            }
                        }
                        return tfaStatus;
                    }
                }).setOnFinished(new Runnable() {
                    public void run() {
                        saveIdInfo();
                        saveAutoLoginInfo();

                        // Go to 2-Step authenticator
                        getHandler().goToAuthenticator(LoginActivity.this);
                    }
                })
                .start2();
    }
    //End Region

    //Region >>> Activity override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by ID.
        setContentView(R.layout.login);
        initViews(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just on creation.
        checkDeviceSecurity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        // Get values
        TextView idField      = (TextView) findViewById(R.id.login_id);
        TextView passwordField  = (TextView) findViewById(R.id.login_password);
        String id = idField.getText().toString();
        String pass = passwordField.getText().toString();
        CustomSwitch saveId = (CustomSwitch) findViewById(R.id.save_id);
        boolean flagId = saveId.isChecked();
        CustomSwitch savePass = (CustomSwitch) findViewById(R.id.auto_login);
        boolean flagPass = savePass.isChecked();

        // These keys must match those read in initViews; the password is put into the bundle as
        // plain text from the field.
        outState.putString  ("LOGIN_ID", id);
        outState.putString  ("PASS_ID", pass);
        outState.putBoolean ("SAVE_LOGIN", flagId);
        outState.putBoolean ("SAVE_PASS", flagPass);
        outState.putBoolean ("BOOT_RATE", bootRateGroup.isBootRateEnabled());
        // Marks the bundle as filled, so initViews restores from it instead of reloading the
        // preferences.
        outState.putBoolean ("EXSIST_ID", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the scroll arrows on each start; they are set up again when the window next gains
        // focus.
        ArrowControllingScrollView.reset(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Arrows are set up only when focus is gained, not when it is lost.
            ArrowControllingScrollView.initArrows(this);
        }
    }
    //End Region
}
