package market;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import schedule.ReloadScheduler;
import stub.StubServer;
import testsupport.AppTest;

/** The market area's test base: the app boots through its launcher, then the screen under test is opened. */
public abstract class MarketTest extends AppTest {

	/**
	 * The stand-in answers in Hong Kong time, as the broker's server does. Its news and calendar
	 * start over from now (asked over HTTP, so that it reaches the server that answers).
	 */
	@Before
	public void hongKongTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
		served("market-restart");
	}

	/** The stand-in's answer to a GET of the given request name, line by line. */
	static String[] served(String name) {
		try {
			URL url = new URL("http://localhost:" + StubServer.PORT + "/stub/" + name);
			try (InputStream in = url.openStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The row of a pair in the rate list that the stand-in serves now. */
	static String[] servedRate(String pairCode) {
		for (String line : served("ratelist.txt")) {
			if (line.startsWith(pairCode + "\t")) {
				return line.split("\t");
			}
		}
		throw new AssertionError("no rate for " + pairCode);
	}

	/** Stops the polls, and closes this test's screens (and their dialogs) while their window is still there. */
	@After
	public void stopPolling() {
		ReloadScheduler.getInstance().clear();
		BaseActivity.finishAll();
		BaseActivity.getActivities().clear();
		idle(20);
	}

	/** Boots, then creates and shows the given screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T bootInto(Class<T> screen) {
		boot();
		return (T) open(new Intent(app(), screen));
	}

	/** Boots and logs in through the login screen as an account without two-factor authentication. */
	static void login() {
		boot();
		LoginActivity login = (LoginActivity) open(new Intent(app(), LoginActivity.class));
		type(login, R.id.login_id, "100002");
		type(login, R.id.login_password, "password02");
		login.onClickLogin(null);
		waitFor("the login", () -> ForexAndroidApplication.getInstance().getSession() != null);
	}

	/** The rows a list shows, once it shows at least {@code min}. */
	static ListView rows(Activity activity, int listId, int min) {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= min);
		layout(list);
		return list;
	}

	/** Lays a list out so that its rows exist as views. */
	static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** The text of a view inside a row. */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row view at a position, bound by the list's adapter. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}
}
