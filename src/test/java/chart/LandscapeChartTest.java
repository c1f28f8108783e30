/*
 * Runs the landscape chart under a landscape qualifier and checks its speed-order panel: opening
 * and closing it, ordering without a session, closing all positions, opening it from the intent
 * extra, the locked case, and the hand-over when the device is in portrait. Tests that need a
 * session type an account into the login screen and follow each started screen through showNext,
 * answering dialogs with press. The close-all test first resets that account's positions on the
 * server, then counts them while holding the list's monitor.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ChartActivityLandscape;
import hk.com.vallania.fx.clicktrade.app.ChartActivityLandscapeBase;
import hk.com.vallania.fx.clicktrade.app.TransitionActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivityRot;
import hk.com.vallania.fx.clicktrade.app.MainSpeedLockMessageActivityLandscape;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.MarqueeView;
import stub.Accounts;
import stub.TradeApi;

/** The landscape chart with its speed-order panel. */
@Config(qualifiers = "land")
public class LandscapeChartTest extends ChartTest {

	@Test
	public void theSpeedButtonOpensAndClosesTheOrderPanel() {
		boot();
		ChartActivityLandscape chart = show(ChartActivityLandscape.class);
		waitForBars(chart);
		// The panel starts closed. More than 1000 non-black samples in an 800 by 400 render shows
		// the chart was drawn.
		assertEquals(View.GONE, chart.findViewById(R.id.layout_speed_right).getVisibility());
		int closed = drawnPixels(chart.getChartView(), 800, 400);
		assertTrue(closed > 1000);
		click(chart, R.id.cl_btn_speed);
		// The speed button toggles: the first tap selects it and shows the right panel and the
		// news row, and the second tap undoes both.
		assertTrue(chart.findViewById(R.id.cl_btn_speed).isSelected());
		assertEquals(View.VISIBLE, chart.findViewById(R.id.layout_speed_right).getVisibility());
		assertEquals(View.VISIBLE, chart.findViewById(R.id.layout_speed_news).getVisibility());
		MarqueeView headline = chart.findViewById(R.id.TextView_title_news);
		// The headline arrives some time after the panel opens, so it is waited for.
		waitFor("a headline", () -> headline.getText() != null && !headline.getText().isEmpty());
		click(chart, R.id.cl_btn_speed);
		assertFalse(chart.findViewById(R.id.cl_btn_speed).isSelected());
		assertEquals(View.GONE, chart.findViewById(R.id.layout_speed_right).getVisibility());
	}

	@Test
	public void anOrderWithoutASessionLogsInAndComesBackWithThePanelOpen() {
		boot();
		ChartActivityLandscape chart = show(ChartActivityLandscape.class);
		click(chart, R.id.cl_btn_speed);
		// Ordering without a session brings up a dialog. Its negative answer finishes the chart
		// and starts the login.
		click(chart, R.id.ButtonBid);
		press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(chart.isFinishing());
		pause(chart);
		LoginActivity login = (LoginActivity) showNext(chart);
		// showNext resolves the started class, here LoginActivityRot, which the cast to
		// LoginActivity accepts.
		assertEquals(LoginActivityRot.class, login.getClass());
		type(login, R.id.login_id, "100002");
		type(login, R.id.login_password, "password02");
		// Called directly rather than through a view, so null is passed for the view argument.
		login.onClickLogin(null);
		// Any other screen the login starts is passed by until the landscape chart comes.
		ChartActivityLandscape back = showNext(login, ChartActivityLandscape.class);
		// logged in, the panel asks for the speed-order agreement first
		assertFalse(back.isRefreshNeeded());
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		// Refreshing turns on and the panel shows only after the agreement dialog is answered yes.
		assertTrue(back.isRefreshNeeded());
		assertEquals(View.VISIBLE, back.findViewById(R.id.layout_speed_right).getVisibility());
		assertTrue(ForexAndroidApplication.getInstance().getSession() != null);
	}

	@Test
	public void closeAllOnThePanelSettlesThePairsPositions() {
		// Puts account 100005's positions back to their starting set, because this test closes
		// some of them.
		TradeApi.reset("100005");
		boot();
		LoginActivity login = show(LoginActivity.class);
		type(login, R.id.login_id, "100005");
		type(login, R.id.login_password, "password05");
		login.onClickLogin(null);
		waitFor("the login", () -> ForexAndroidApplication.getInstance().getSession() != null);
		ChartActivityLandscape chart = show(ChartActivityLandscape.class);
		click(chart, R.id.cl_btn_speed);
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		CustomSwitch closeAll = chart.findViewById(R.id.sw_on_off);
		// The close-all switch becomes enabled once positions have loaded, and that is the signal
		// to go on.
		waitFor("the positions", closeAll::isEnabled);
		// the account holds USD/JPY buys only: their rate is the bid line, and there is no ask line
		assertEquals(148.03f, (float) ReflectionHelpers.getField(chart.getChartView(), "tateBidRate"), 0.01f);
		assertEquals(0f, (float) ReflectionHelpers.getField(chart.getChartView(), "tateAskRate"), 0f);
		// the tap lands on the switch's check box
		((ViewGroup) closeAll).getChildAt(0).performClick();
		// With the switch on, this button closes every USD/JPY position and leaves the single
		// EURUSD one.
		click(chart, R.id.btn_zenkessai);
		waitFor("no USD/JPY positions", () -> positions("USDJPY") == 0);
		assertEquals(1, positions("EURUSD"));
	}

	private static int positions(String pair) {
		int count = 0;
		// Locks the list while counting, so a change made from another thread cannot break the
		// iteration.
		synchronized (Accounts.find("100005").positions) {
			for (Accounts.Position position : Accounts.find("100005").positions) {
				count += position.pairCode.equals(pair) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void anIntentFromSpeedOpensThePanelAtOnce() {
		boot();
		// The speed extra makes the chart open the panel during creation, before any tap.
		ChartActivityLandscape chart = show(ChartActivityLandscape.class, new Intent(app(), ChartActivityLandscape.class)
				.putExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, true));
		assertTrue(chart.isRefreshNeeded());
		assertEquals(View.VISIBLE, chart.findViewById(R.id.layout_speed_left).getVisibility());
		// no bars yet to slide, so the chart is sized beside the panel without the slide's end
		int width = chart.findViewById(R.id.FrameLayout01).getWidth() - chart.getChartWidth();
		assertEquals(width, (int) ReflectionHelpers.getField(chart.getChartView(), "viewWidth"));
	}

	@Test
	public void aLockedSpeedOrderShowsTheLockNotice() {
		boot();
		BeldanorConfigManager.getInstance().loadFromPreferences(app());
		// Speed ordering is turned off and saved before the chart is shown, so the chart reads the
		// saved value when it starts.
		BeldanorConfigManager.getInstance().getConfig().setEnableSpeed(false);
		BeldanorConfigManager.getInstance().saveToPreferences(app());
		ChartActivityLandscape chart = show(ChartActivityLandscape.class);
		click(chart, R.id.cl_btn_speed);
		// The tap finishes the chart and starts the lock notice screen instead of opening the
		// panel.
		assertTrue(chart.isFinishing());
		assertEquals(MainSpeedLockMessageActivityLandscape.class.getName(),
				shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "port")
	public void inPortraitTheLandscapeChartHandsOverToThePortraitOne() {
		boot();
		// it finishes while being created, so Android doesn't resume it
		ChartActivityLandscape chart = Robolectric.buildActivity(ChartActivityLandscape.class).create().get();
		assertTrue(chart.isFinishing());
		// In portrait, the screen that takes over is whichever class TransitionActivity names as
		// its return class.
		assertEquals(TransitionActivity.getReturnActivityClass().getName(),
				shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
	}
}
