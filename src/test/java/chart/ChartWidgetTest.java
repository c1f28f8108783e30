package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;

import app.quote.CurrencyPair;
import app.widget.chart.ChartWidget;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;

/** The chart widget's chart: the stand-in's PNG for the widget's pair and interval. */
public class ChartWidgetTest extends ChartTest {

	private static final int WIDGET = 7;

	/** The widget, with the views it last pushed to the launcher applied to a view tree. */
	private static class Widget extends ChartWidget {
		volatile View shown;

		Widget() {
			super(app(), WIDGET);
		}

		@Override
		public void updateViews(RemoteViews views) {
			super.updateViews(views);
			shown = views.apply(app(), new FrameLayout(app()));
		}
	}

	private static Widget startWidget() {
		boot();
		ChartWidgetConfigManager manager = ChartWidgetConfigManager.getInstance(WIDGET);
		manager.loadFromPreferences(app());
		ChartWidgetConfig config = manager.getWidgetConfig();
		config.setPair(CurrencyPair.EUR_USD.ordinal());
		config.setType(ChartBar.Interval.MIN05.ordinal());
		manager.saveToPreferences(app());
		return new Widget();
	}

	@Test
	public void theWidgetShowsTheChartImageOfItsPairAndInterval() {
		Widget widget = startWidget();
		widget.onStart2();
		waitFor("the chart image", () -> widget.shown != null
				&& ((ImageView) widget.shown.findViewById(R.id.img_chart)).getDrawable() instanceof BitmapDrawable);
		Bitmap chart = ((BitmapDrawable) ((ImageView) widget.shown.findViewById(R.id.img_chart)).getDrawable()).getBitmap();
		assertEquals(320, chart.getWidth());
		assertEquals(CurrencyPair.EUR_USD.getName(app()), ((android.widget.TextView) widget.shown.findViewById(R.id.text_pair)).getText().toString());
		widget.onSleep2();
	}

	@Test
	public void anImageThatCantBeHadShowsTheErrorState() {
		Widget widget = startWidget();
		ClientConfigLoader.getPreferences().edit().putString("KEY_URL_CHARTIMAGEURL", "http://localhost:1/widget/").commit();
		widget.onStart2();
		waitFor("the error state", () -> widget.getStateMachine().getState() != 0);
		waitFor("the error view", () -> widget.shown != null
				&& widget.shown.findViewById(R.id.wdgt_error_layout).getVisibility() == View.VISIBLE);
		assertTrue(widget.shown.findViewById(R.id.layout_body).getVisibility() != View.VISIBLE);
		widget.onSleep2();
	}
}
