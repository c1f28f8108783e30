package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import stub.StubServer;

/**
 * Base of the app's tests: the stand-in server runs on this machine, and the app is driven
 * from its launcher the way Android would, by following the intents that its screens send.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper (and its delayed messages) until the condition holds, in real time. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Lets background threads run for a while, handing the main looper what they post. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the launcher (client config, pair settings) until it asks for its next screen; returns that intent. */
	public static Intent boot() {
		return nextScreen(Robolectric.buildActivity(LoadingActivity.class).setup().get());
	}

	/** Waits until a screen asks Android for another one; returns the intent. */
	public static Intent nextIntent(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
						|| (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void assertScreen(Class<?> expected, Intent intent) {
		Assert.assertNotNull(intent);
		Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** The text of a dialog with the standard message view. */
	public static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Starts the launcher activity and waits until it hands on to the next screen; returns that one. */
	public static Activity startApp() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		return follow(loading.get());
	}

	/** Waits until the app asks Android for a new screen, then creates and shows it. */
	public static Activity follow(Activity from) {
		return open(nextScreen(from));
	}

	/** Waits until the app asks Android for one of its screens (passing over, say, a permission request); returns the intent. */
	public static Intent nextScreen(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> isScreen(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
						|| isScreen(next[0] = shadowOf(from).getNextStartedActivity()));
		return next[0];
	}

	/** An intent for one of the app's screens (not, say, a permission request). */
	private static boolean isScreen(Intent intent) {
		return intent != null && intent.getComponent() != null;
	}

	/** Creates and shows the screen that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The dialog on top, once one shows. */
	public static Dialog waitForDialog() {
		Dialog[] dialog = new Dialog[1];
		waitFor("a dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
		return dialog[0];
	}

	/** Presses a button of an alert dialog (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle(20);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		Assert.assertNotNull("view " + id, view);
		view.performClick();
		idle(20);
	}
}
