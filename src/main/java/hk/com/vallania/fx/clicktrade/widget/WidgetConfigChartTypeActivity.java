/*
 * Offers chart interval labels as a standalone selection list for the widget's chart type,
 * returned under the extra key "TYPE".
 */
package hk.com.vallania.fx.clicktrade.widget;

import hk.com.vallania.fx.clicktrade.app.SelectionActivity;

import java.util.ArrayList;
import java.util.List;

import chart.ChartBar;

public class WidgetConfigChartTypeActivity extends SelectionActivity {
    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    public String getExtraKey() {
        return "TYPE";
    }

    @Override
    public List<String> getItems() {
        List<String> items = new ArrayList<>();
        // Takes Interval values in declaration order, from the first up to and including MIN60;
        // any interval declared after MIN60 is left out.
        for (int i = 0; i <= ChartBar.Interval.MIN60.ordinal(); i++) {
            items.add(ChartBar.Interval.values()[i].getLabel());
        }
        return items;
    }
}
