/*
 * Checks the chart widget twice over. One test adds it with the configuration left as it opens,
 * starts its service and waits until the chart image holds a bitmap and the pair label shows
 * USD/JPY. The other picks a chart type from the picker list, relays the result to the
 * configuration screen and checks that OK saves the type and starts ChartWidgetService.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import app.quote.CurrencyPair;
import chart.ChartBar;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigChartTypeActivity;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetService;

/** The chart widget shows the stand-in's chart image of its pair. */
public class ChartWidgetTest extends WidgetTest {

	@Test
	public void theWidgetShowsTheChartImageOfItsPair() {
		boot();
		int id = newWidget(ChartWidgetProvider.class, R.layout.chart_widget);
		Activity config = configure(ChartWidgetConfigActivity.class, id);
		click(config, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// No service instance exists yet, so null is passed.
		deliver(ChartWidgetService.class, null);
		// The image is set asynchronously; the wait ends only once the drawable is a
		// BitmapDrawable, whose bitmap is then checked below.
		waitFor("the chart image", () -> ((ImageView) shown(id).findViewById(R.id.img_chart)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) shown(id).findViewById(R.id.img_chart)).getDrawable()).getBitmap());
		// No pair was chosen on the configuration screen, and the widget is expected to show
		// USD/JPY.
		assertEquals(CurrencyPair.USD_JPY.getName(app()), shownText(id, R.id.text_pair));
	}

	@Test
	public void aChartTypePickedFromTheConfigurationIsSavedByOk() {
		boot();
		int id = newWidget(ChartWidgetProvider.class, R.layout.chart_widget);
		Activity config = configure(ChartWidgetConfigActivity.class, id);
		click(config, R.id.layout_type_click);
		Intent pick = nextIntent(config);
		assertEquals(WidgetConfigChartTypeActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		// The fourth row, position 3, is expected to be the ten-minute interval both on screen and
		// in the saved config.
		shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(3);
		assertTrue(picker.isFinishing());
		// The picker's result has to be handed over by hand; without it the type label would not
		// change.
		shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(ChartBar.Interval.MIN10.getLabel(), text(config, R.id.text_type));
		click(config, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(ChartWidgetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The chart manager is obtained with getInstance(id), where the other widget managers use
		// create(id).
		ChartWidgetConfigManager saved = ChartWidgetConfigManager.getInstance(id);
		saved.loadFromPreferences(app());
		assertEquals(ChartBar.Interval.MIN10, saved.getWidgetConfig().getType());
	}
}
