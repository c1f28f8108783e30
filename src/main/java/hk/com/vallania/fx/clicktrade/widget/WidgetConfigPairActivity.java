/*
 * Reuses the alert currency-pair picker as a standalone screen for widget setup.
 */
package hk.com.vallania.fx.clicktrade.widget;

import hk.com.vallania.fx.clicktrade.app.AlertSettingPairActivity;

public class WidgetConfigPairActivity extends AlertSettingPairActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }

}
