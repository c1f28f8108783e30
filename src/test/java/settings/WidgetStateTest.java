/*
 * Checks how widgets react to the server's client config. When the offered version changes, the
 * price widget shows error text 2 and hides its body. When the config fetch fails with 503, it
 * shows error text 1 until the watcher's next alarm fetches the config again. WidgetStateMachine
 * is driven by hand to trace states and display modes, and WidgetStateHandler.getIntervalMillis is
 * checked for raising short reload intervals.
 */
package settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import app.alert.ErrorType;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.widget.ClientConfigService;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateMachine;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetService;
import stub.StubServer;
import stub.CoreApi;

/** The server-config watcher and the widgets' state machine. */
public class WidgetStateTest extends WidgetTest {

	@Test
	public void aVersionTheServerNoLongerOffersShowsTheErrorOnTheWidget() {
		PriceWidgetService[] service = new PriceWidgetService[1];
		int id = PriceWidgetTest.addPriceWidget(service);
		waitFor("the rates", () -> !shownText(id, R.id.text_bid_01).isEmpty());
		// The app was set up with 1.0.0; after this change the watcher's fetch no longer offers
		// it.
		CoreApi.setConfig("version", "9.9.9");
		deliver(ClientConfigService.class, null);
		waitFor("the error", () -> visible(shown(id).findViewById(R.id.wdgt_error_layout)));
		assertEquals(app().getString(R.string.wdgt_053_text_error_2), shownText(id, R.id.wdgt_text_error));
		// The body is made INVISIBLE rather than gone while the error layout shows.
		assertEquals(View.INVISIBLE, shown(id).findViewById(R.id.layout_body).getVisibility());
	}

	@Test
	public void aServerInMaintenanceClosesTheWidgetUntilTheConfigComesBack() {
		PriceWidgetService[] service = new PriceWidgetService[1];
		int id = PriceWidgetTest.addPriceWidget(service);
		waitFor("the rates", () -> !shownText(id, R.id.text_bid_01).isEmpty());
		// From here the config fetch answers 503; 0 later turns the failure off again.
		StubServer.setDown("clientConfig", 503);
		ClientConfigService watcher = deliver(ClientConfigService.class, null);
		waitFor("the error", () -> visible(shown(id).findViewById(R.id.wdgt_error_layout)));
		assertEquals(app().getString(R.string.wdgt_053_text_error_1), shownText(id, R.id.wdgt_text_error));
		StubServer.setDown("clientConfig", 0);
		// Firing the watcher's own alarm fetches again, and the widget body comes back.
		deliver(ClientConfigService.class, watcher, fireAlarm(ClientConfigService.class));
		waitFor("the widget again", () -> visible(shown(id).findViewById(R.id.layout_body)));
	}

	@Test
	public void closedWidgetsReopenWhenTheConfigComesBackButFailedOnesStayFailed() {
		WidgetStateMachine machine = new WidgetStateMachine(null);
		// Event E moves state 0 to 1, and event OK moves it back to 0.
		machine.transition(WidgetStateMachine.toEvent(ErrorType.E), 0);
		assertEquals(1, machine.getState());
		machine.transition(WidgetStateMachine.toEvent(ErrorType.OK), 0);
		assertEquals(0, machine.getState());
		// the config could not be had (HTTP 503): closed, error text 1
		machine.transition(3, 1);
		assertEquals(2, machine.getState());
		assertEquals(1, machine.getDisplayMode());
		machine.transition(0, 0);
		assertEquals(2, machine.getState());
		machine.transition(2, 0);
		assertEquals(0, machine.getState());
		// a version that is not available any more: failed for good
		machine.transition(4, 2);
		machine.transition(2, 0);
		assertEquals(3, machine.getState());
		assertEquals(2, machine.getDisplayMode());
		// ErrorType.D maps to event 3, the event that led to state 2 above.
		assertEquals(3, WidgetStateMachine.toEvent(ErrorType.D));
	}

	@Test
	public void theWidgetIntervalIsRaisedToTheServersFloor() {
		boot();
		// the stand-in's client config sets the price widget's floor to 60 s
		assertEquals(60000, hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler.getIntervalMillis(5, "KEY_WIDGET_QUOTERELOADTIME"));
		assertEquals(120000, hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler.getIntervalMillis(120, "KEY_WIDGET_QUOTERELOADTIME"));
		assertEquals(0, hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler.getIntervalMillis(0, "KEY_WIDGET_QUOTERELOADTIME"));
	}
}
