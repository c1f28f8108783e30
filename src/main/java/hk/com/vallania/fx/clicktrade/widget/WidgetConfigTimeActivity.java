/*
 * Reuses the alert time picker as a standalone screen for widget setup.
 */
package hk.com.vallania.fx.clicktrade.widget;

import hk.com.vallania.fx.clicktrade.app.AlertSettingTimeActivity;

public class WidgetConfigTimeActivity extends AlertSettingTimeActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }

}
