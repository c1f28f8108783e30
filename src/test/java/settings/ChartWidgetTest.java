package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetService;

/** Issue 9, job 4: the chart widget shows the stand-in's chart image of its pair. */
public class ChartWidgetTest extends WidgetTest {

	@Test
	public void theWidgetShowsTheChartImageOfItsPair() {
		boot();
		int id = newWidget(ChartWidgetProvider.class, R.layout.chart_widget);
		Activity config = configure(ChartWidgetConfigActivity.class, id);
		click(config, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		deliver(ChartWidgetService.class, null);
		waitFor("the chart image", () -> ((ImageView) shown(id).findViewById(R.id.img_chart)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) shown(id).findViewById(R.id.img_chart)).getDrawable()).getBitmap());
		assertEquals(CurrencyPair.USD_JPY.getName(app()), shownText(id, R.id.text_pair));
	}
}
