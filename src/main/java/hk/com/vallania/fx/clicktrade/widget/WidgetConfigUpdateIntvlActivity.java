/*
 * Lets the user pick a widget update interval in seconds from a fixed list, returned under the
 * extra key "INTVL". formatInterval renders each choice and is public, so other code can show a
 * stored interval the same way.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.SelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigUpdateIntvlActivity extends SelectionActivity {
    /**
     * Values are in seconds: 0 means no updates, and the rest run from 5 seconds to 10 minutes.
     * List positions map to these by index.
     */
    private static final int[] intervals = new int[] {0, 5, 10, 30, 60,
            5 * 60, 10 * 60};

    public static String formatInterval(Context context, int interval) {
        String s;
        if (interval == 0) {
            s = context.getString(R.string.main_042_02_text_none);
        } else if (interval < 60) {
            s = context.getString(R.string.common_text_second, interval);
        } else {
            // Shows whole minutes by integer division: 300 gives 5 and 600 gives 10, while a value
            // such as 90 would show as 1.
            s = context.getString(R.string.common_text_minute, interval / 60);
        }
        return s;
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    /**
     * These are 5 seconds and 300 seconds (5 minutes), taken by position from intervals.
     */
    public static int defaultShortInterval = intervals[1];
    public static int defaultLongInterval = intervals[5];

    @Override
    protected int toValue(int index) {
        return intervals[index];
    }

    @Override
    protected int toIndex(int value) {
        // Linear search for an exact match; for example, 30 gives index 3.
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == value) {
                return i;
            }
        }
        // A value not in the table falls back to index 1, the 5-second entry.
        return 1;
    }

    @Override
    public String getExtraKey() {
        return "INTVL";
    }

    @Override
    public List<String> getItems() {
        List<String> items = new ArrayList<>();
        for (int interval : intervals) {
            items.add(formatInterval(this, interval));
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.main_042_02_text_title);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setText(R.string.common_btn_cancel);
    }
}
