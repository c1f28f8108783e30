/*
 * Shows a notice while speed ordering is locked and offers two exits. The basic-setting button
 * raises the speed-lock flag on BasicSettingActivity and opens that screen. Cancel hands
 * navigation to the application's navigateSpeed. The Back key is consumed and sent to the
 * application's loading screen instead of the default back handling.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.alert.DebugLog;

import hk.com.vallania.fx.clicktrade.R;

/**
 * スピード注文ロック中の確認
 */
public class MainSpeedLockMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * プログラム識別
     */
    private final static String TAG15 = MainSpeedLockMessageActivity.class.getSimpleName();

    // =============================================== Activity lifecycle

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of the press is acted on, so one Back press opens the loading
        // screen once and not a second time on key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back button is pressed
                    DebugLog.logVerbose(TAG15, "dispatchKeyEvent: KeyEvent.ACTION_DOWN");
                    // Returning true right after this keeps the framework from running its default
                    // Back handling, which would finish this screen on its own.
                    ForexAndroidApplication.getInstance().openLoadingScreen(this);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so this screen's views already exist
        // during the base setup; the buttons are then wired after it.
        setContentView(R.layout.main_speed_lock_message);

        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_basic_setting).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    // =============================================== Click handling

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_basic_setting:
            // The lock flag is set on the target class before it is started, so
            // BasicSettingActivity can read it when it comes up; this screen is finished first so
            // it does not stay on the back stack.
            BasicSettingActivity.setSpeedLocked(true);
            finish();
            startActivity(new Intent(this, BasicSettingActivity.class));
            break;
        case R.id.btn_cancel:
            // Cancel leaves the choice of next screen to the application rather than just
            // finishing this one.
            ForexAndroidApplication.getInstance().navigateSpeed(this);
            break;
        }
    }
}
