/*
 * Lists the alert trigger-time labels, one for each entry in AlertSettingActivity.TIME_OPTIONS,
 * for the shared selection screen, and uses the result key "TIME".
 */
package hk.com.vallania.fx.clicktrade.app;

import java.util.ArrayList;
import java.util.List;

public class AlertSettingTimeActivity extends SelectionActivity {

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	@Override
	public String getExtraKey() {
		return "TIME";
	}

	@Override
	public List<String> getItems() {
		List<String> datas = new ArrayList<String>();
		for (int i = 0; i < AlertSettingActivity.TIME_OPTIONS.length; i ++) {
			datas.add(AlertSettingActivity.getTriggeredLabel(this, i));
		}
		return datas;
	}
}
