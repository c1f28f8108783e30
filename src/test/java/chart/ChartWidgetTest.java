/*
 * Tests the chart widget through Robolectric's app widget shadow. placeWidget registers provider
 * info under one widget id, saves an EUR/USD five-minute config for that id and builds the widget.
 * Each test starts the widget with onStart2, polls the views the shadow manager holds for that id
 * until the image or the error layout shows, and calls onSleep2 at the end. The failure test has
 * StubServer answer the widget's image with status 500, and a finally block resets it so later
 * tests get the image again.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.quote.CurrencyPair;
import app.widget.chart.ChartWidget;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetProvider;
import stub.StubServer;

/** The chart widget's chart: the stand-in's PNG for the widget's pair and interval. */
public class ChartWidgetTest extends ChartTest {

	/**
	 * One id shared by the shadow registration, the config manager and the ChartWidget, so all
	 * three refer to the same widget.
	 */
	private static final int WIDGET = 7;

	/** A placed chart widget for EUR/USD 5-minute bars. */
	private static ChartWidget placeWidget() {
		boot();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app(), ChartWidgetProvider.class);
		info.initialLayout = R.layout.chart_widget;
		// Registers the widget with the shadow manager so that views applied to this id are
		// recorded and can be read back through getViewFor.
		shadowOf(AppWidgetManager.getInstance(app())).putWidgetInfo(WIDGET, info);
		ChartWidgetConfigManager manager = ChartWidgetConfigManager.getInstance(WIDGET);
		// The stored config is loaded first, so saving writes it back with only the pair and
		// interval changed.
		manager.loadFromPreferences(app());
		ChartWidgetConfig config = manager.getWidgetConfig();
		// Pair and interval are stored as enum ordinals.
		config.setPair(CurrencyPair.EUR_USD.ordinal());
		config.setType(ChartBar.Interval.MIN05.ordinal());
		manager.saveToPreferences(app());
		return new ChartWidget(app(), WIDGET);
	}

	/**
	 * Returns the views last applied to the widget id. This is null until the widget has pushed an
	 * update, which is why each wait checks it first.
	 */
	private static View shown() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		return widgets.getViewFor(WIDGET);
	}

	@Test
	public void theWidgetShowsTheChartImageOfItsPairAndInterval() {
		ChartWidget widget = placeWidget();
		widget.onStart2();
		waitFor("the chart image", () -> shown() != null
				&& ((ImageView) shown().findViewById(R.id.img_chart)).getDrawable() instanceof BitmapDrawable);
		Bitmap chart = ((BitmapDrawable) ((ImageView) shown().findViewById(R.id.img_chart)).getDrawable()).getBitmap();
		assertEquals(320, chart.getWidth());
		assertEquals(CurrencyPair.EUR_USD.getName(app()), ((TextView) shown().findViewById(R.id.text_pair)).getText().toString());
		widget.onSleep2();
	}

	@Test
	public void anImageThatCantBeHadShowsTheErrorState() {
		ChartWidget widget = placeWidget();
		// Status 500 for this image name makes the load fail. Passing 0 in the finally block below
		// resets it.
		StubServer.setDown("wdgt_055_EURUSD_05min.png", 500);
		try {
			widget.onStart2();
			waitFor("the error view", () -> widget.getStateMachine().getState() != 0
					&& shown().findViewById(R.id.wdgt_error_layout).getVisibility() == View.VISIBLE);
			// While the error view shows, the body must not be visible.
			assertTrue(shown().findViewById(R.id.layout_body).getVisibility() != View.VISIBLE);
		} finally {
			StubServer.setDown("wdgt_055_EURUSD_05min.png", 0);
			widget.onSleep2();
		}
	}
}
