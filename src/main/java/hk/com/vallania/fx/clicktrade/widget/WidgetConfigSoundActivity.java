/*
 * Reuses the alert sound picker as a standalone screen for widget setup.
 */
package hk.com.vallania.fx.clicktrade.widget;

import hk.com.vallania.fx.clicktrade.app.AlertSettingSoundActivity;

public class WidgetConfigSoundActivity extends AlertSettingSoundActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }
}
