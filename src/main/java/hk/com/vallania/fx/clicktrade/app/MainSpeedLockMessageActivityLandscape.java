/*
 * On the landscape chart's speed-lock message, the basic setting button sets the landscape lock on
 * BasicSettingActivity, closes this screen and opens that one. Any other click goes to the
 * parent's handling.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.view.View;

import hk.com.vallania.fx.clicktrade.R;

/**
 * 横画面チャートからのスピード注文ロック中の確認
 */
public class MainSpeedLockMessageActivityLandscape extends MainSpeedLockMessageActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_basic_setting) {
            BasicSettingActivity.setLandscapeLocked(true);
            finish();
            startActivity(new Intent(this, BasicSettingActivity.class));
            return;
        }
        super.onClick(v);
    }
}
