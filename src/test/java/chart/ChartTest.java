package chart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import hk.com.vallania.fx.clicktrade.app.ChartActivity;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.config.ChartTypeConfigManager;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import schedule.ReloadScheduler;
import testsupport.AppTest;

/** The chart area's test base: boots the app, keeps the screens it opens and pauses them after. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ChartTest extends AppTest {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		ReloadScheduler.getInstance().clear();
		// the managers are singletons that outlive a test's preferences
		ChartTypeConfigManager.getInstance().reset();
		ChartConfigManager.getInstance().reset();
	}

	/** Runs the launcher until it asks for its first screen; the tests open their own screens, so what it asked for is dropped. */
	public static Intent boot() {
		Intent first = AppTest.boot();
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return first;
	}

	/** Creates and shows a screen, and pauses it after the test. */
	<T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	<T extends Activity> T show(Class<T> type) {
		return show(type, new Intent(app(), type));
	}

	/** Pauses a screen that was shown, as Android does when another one comes up. */
	void pause(Activity activity) {
		for (ActivityController<?> screen : screens) {
			if (screen.get() == activity) {
				screen.pause();
			}
		}
	}

	/** Shows the screen that the given one asked Android for. */
	Activity showNext(Activity from) {
		return showNext(from, Activity.class);
	}

	/** Shows the screen of the given type that the given one asked Android for (others are passed by). */
	<T extends Activity> T showNext(Activity from, Class<T> wanted) {
		Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> screen(next[0] = shadowOf(app()).getNextStartedActivity(), wanted)
						|| screen(next[0] = shadowOf(from).getNextStartedActivity(), wanted));
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
			return show(type, next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** An intent for one of the app's screens (not, say, the permission dialog). */
	private static boolean screen(Intent intent, Class<?> wanted) {
		try {
			return intent != null && intent.getComponent() != null
					&& intent.getComponent().getPackageName().equals(app().getPackageName())
					&& wanted.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Waits until the chart holds bars of its interval. */
	static List<ChartBar> waitForBars(ChartActivity chart) {
		ChartView view = chart.getChartView();
		waitFor("chart data", () -> view.hasData() && view.getChartData() != null && !view.getChartData().isEmpty());
		return view.getChartData();
	}

	/** Pixels of the chart drawn into a bitmap that are not background black. */
	static int drawnPixels(ChartView view, int width, int height) {
		Bitmap bitmap = view.renderBitmap(width, height);
		int count = 0;
		for (int y = 0; y < height; y += 2) {
			for (int x = 0; x < width; x += 2) {
				if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0) {
					count++;
				}
			}
		}
		return count;
	}
}
