/*
 * Offers the price widget's notification modes as a standalone selection list under the extra key
 * "TYPE". Titles come from each mode's string resource, and the cancel button label is set after
 * the base onCreate.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.os.Bundle;
import android.widget.Button;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.SelectionActivity;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigNotificationTypeActivity extends SelectionActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    protected int toValue(int index) {
        // A list position is stored as the ordinal of the mode at that position in
        // NotifyMode.modes, so the list order follows modes rather than the enum's declaration
        // order.
        return PriceWidgetConfig.NotifyMode.modes[index].ordinal();
    }

    @Override
    protected int toIndex(int value) {
        // Maps back by treating value as an enum ordinal and returning that constant's getValue();
        // a value outside the ordinal range throws ArrayIndexOutOfBoundsException.
        return PriceWidgetConfig.NotifyMode.values()[value].getValue();
    }

    @Override
    public String getExtraKey() {
        return "TYPE";
    }

    @Override
    public List<String> getItems() {
        List<String> items = new ArrayList<>();
        for (PriceWidgetConfig.NotifyMode mode : PriceWidgetConfig.NotifyMode.modes) {
            items.add(getString(mode.getTitleRes()));
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setText(R.string.common_btn_cancel);
    }

}
