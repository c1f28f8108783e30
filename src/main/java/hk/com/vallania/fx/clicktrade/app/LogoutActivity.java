/*
 * Screen shown to a logged-in user; it shows the stored login ID and auto-login password and lets
 * the user turn the save-ID and auto-login switches off. Each resume installs the switch listeners
 * and then reloads the views from preferences. The boot-rate choice is saved on each change.
 * Switch changes reach preferences only through onClickSetting, which clears the keys of any
 * switch that is off. Logout fetches the session through a RequestTask and moves to the main trade
 * screen when the task finishes.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.alert.DebugLog;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.UserConfig;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.ButtonSelectionGroup;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;

import app.request.RequestTask;
import app.request.SessionFetchHandler;

import app.ui2.LoginSwitchListener;

public class LogoutActivity extends BaseActivity implements ButtonSelectionGroup.SelectionListener {
    /**
     * Shared instance; loadFromPreferences runs on every resume in initViews, so the switches
     * always start from stored values.
     */
    private UserConfigManager userConfigManager;
    private View progressView = null;
    /**
     * Reuses the login screen's two-button boot-rate group, so the index rules are the same: index
     * 1 means boot with the rate list.
     */
    private LoginActivity.BootRateGroup bootRateGroup;

    public LogoutActivity() {
        userConfigManager = UserConfigManager.getInstance();
    }

    /**
     * Each switch is checked and enabled only when its value is stored, so a switch that is off
     * here cannot be turned on.
     */
    private void initViews() {
        userConfigManager.loadFromPreferences(this);

        final TextView label_userId = (TextView) findViewById(R.id.login_id);
        CustomSwitch saveId = (CustomSwitch) findViewById(R.id.save_id);
        String id = userConfigManager.getConfig(UserConfig.ConfigKey.SAVE_ID).getValue();
        boolean check_save_id = UserConfigManager.isSaveId(userConfigManager);
        saveId.setChecked(check_save_id);
        saveId.setEnabled(check_save_id);

        final TextView label_autoLoginId = (TextView) findViewById(R.id.login_password);
        CustomSwitch autoLogin = (CustomSwitch) findViewById(R.id.auto_login);
        String auto_login_id = userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_ID).getValue();
        String auto_login_pass = userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).getValue();
        boolean check_auto_login = UserConfigManager.hasAutoLoginCredentials(userConfigManager);
        autoLogin.setChecked(check_auto_login);
        autoLogin.setEnabled(check_auto_login);
        // ID field order: the saved ID when save-ID is on, otherwise the auto-login ID when
        // auto-login credentials exist, otherwise empty.
        if (check_save_id == false) {
            if (check_auto_login) {
                label_userId.setText(auto_login_id);
            } else {
                label_userId.setText("");
            }
        } else {
            label_userId.setText(id);
        }
        // The password field is filled only with auto-login credentials; otherwise it keeps its
        // current text.
        if (check_auto_login) {
            label_autoLoginId.setText(auto_login_pass);
        }

        bootRateGroup = new LoginActivity.BootRateGroup(this, this);
        bootRateGroup.setBootRateEnabled(UserConfigManager.isBootWithRateList(userConfigManager));

        // Set copyright
        TextView textCopyright = (TextView) findViewById(R.id.label_copyright);
        textCopyright.setText(getString(R.string.common_text_copyright,
                ForexAndroidApplication.getInstance().getAppVersion()));
    }

    /**
     * Clear the matching field when the save id or auto login switch is turned off.
     */
    private void setupSwitchListeners() {
        // When a switch is turned off, it disables itself and clears its field (ID for save-ID,
        // password for auto-login), so it cannot be turned back on in this screen.
        new LoginSwitchListener(this, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        buttonView.setEnabled(checked);
                        if (!checked) {
                            ((TextView) findViewById(R.id.login_id)).setText("");
                        }
                    }
                },
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        buttonView.setEnabled(checked);
                        if (!checked) {
                            ((TextView) findViewById(R.id.login_password)).setText("");
                        }
                    }
                });
    }

    /**
     * Resets both auto-login keys only when the switch is off. Preferences are written in every
     * case, and an on switch changes no stored value.
     */
    private void clearAutoLoginIfUnchecked() {
        CustomSwitch autoLogin = (CustomSwitch) findViewById(R.id.auto_login);
        if (!autoLogin.isChecked()) {
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_ID).reset();
            userConfigManager.getConfig(UserConfig.ConfigKey.AUTO_LOGIN_PASS).reset();
        }
        userConfigManager.saveToPreferences(this);
    }

    private void saveBootRateSettings() {
        UserConfigManager.setBootWithRateList(userConfigManager, bootRateGroup.isBootRateEnabled());
        userConfigManager.saveToPreferences(this);
    }

    /**
     * Resets SAVE_ID only when the switch is off and always writes the preferences; an on switch
     * keeps the stored ID as is.
     */
    private void clearSavedIdIfUnchecked() {
        CustomSwitch saveId = (CustomSwitch) findViewById(R.id.save_id);
        if (!saveId.isChecked()) {
            userConfigManager.getConfig(UserConfig.ConfigKey.SAVE_ID).reset();
        }
        userConfigManager.saveToPreferences(this);
    }

    /**
     * Finishes this screen before starting MainTradeActivity.
     */
    private void navigateToMain() {
        finish();
        startActivity(new Intent(LogoutActivity.this, MainTradeActivity.class));
    }

    //Region >>> Button group listener
    @Override
    public void onSelectionChanged(View previousView, View selectedView) {
        saveBootRateSettings();
    }
    //End Region

    //Region >>> Activity override
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's ACTION_DOWN is consumed and routed to onClickBack; its ACTION_UP and all
        // other keys go to the default dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // onClickBack does not read its view argument, so null is passed.
            onClickBack(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    //End Region

    //Region >>> Event listeners
    public void onClickBack(View v) {
        // Returns to the setting menu without calling the clear methods, so switch changes made
        // here are not persisted by this path.
        SettingMenuActivity.restartMenu(this);
    }

    public void onClickLogout(View v) {
        Session session = ForexAndroidApplication.getInstance().getSession();
        // With no session, nothing happens: no loading view, no request.
        if (session == null) {
            return;
        }
        progressView = BaseActivity.showLoading(this);
        new RequestTask(this)
                .addHandler(new SessionFetchHandler(this) {
                    @Override
                    protected void onResultReady(HttpRequestData taskResult) {
                        super.onResultReady(taskResult);
                        // Logs the cancel state at verbose level before deciding whether to hide
                        // the loading view.
                        DebugLog.logVerbose("aaaa", "isStopCall()=" +isCancelled());
                        if (isCancelled()) {
                            // On the cancel path onFinished is not relied on, so the loading view
                            // is hidden here.
                            BaseActivity.hideView(progressView);
                        }
                    }
                })
                .setOnFinished(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the task finishes and leaves for the main trade screen.
                        navigateToMain();
                    }
                })
                .start2();
    }

    public void onClickSetting(View v) {
        // Both clear steps run before the menu restarts, so the stored values match the switches
        // when the menu opens.
        clearSavedIdIfUnchecked();
        clearAutoLoginIfUnchecked();
        SettingMenuActivity.restartMenu(this);
    }
    //End Region

    //Region >>> Activity override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are filled in onResume.
        setContentView(R.layout.logout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are installed before initViews sets the switches' checked and enabled state.
        setupSwitchListeners();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the scroll arrows on each start; onWindowFocusChanged sets them up again.
        ArrowControllingScrollView.reset(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Arrows are set up only when the window gains focus.
            ArrowControllingScrollView.initArrows(this);
        }
    }
    //End Region
}
