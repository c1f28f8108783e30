package example;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import hk.com.vallania.fx.clicktrade.R;
import testsupport.AppTest;

/**
 * The app's start, as Android (here Robolectric, the app's host) would do it: the stand-in server
 * runs, LoadingActivity is launched and the app's own intents are followed to its first screen,
 * whose window is drawn to target/start.png once its rates have arrived. Not a test: it asserts
 * nothing, and the normal test run leaves it out.
 *
 * mvn -q test -Dtest=example.Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws IOException {
		Activity screen = startApp();
		View window = screen.getWindow().getDecorView();
		DisplayMetrics display = screen.getResources().getDisplayMetrics();
		long end = System.currentTimeMillis() + 30000;
		do {
			idle(100);
			window.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
			window.layout(0, 0, display.widthPixels, display.heightPixels);
		} while (!ratesShown(window) && System.currentTimeMillis() < end);
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app started on " + screen.getClass().getSimpleName() + ": target/start.png");
		// the user leaves the app: its screen stops polling
		new Instrumentation().callActivityOnPause(screen);
	}

	/** Whether a row of the window shows a rate (its bid). */
	private static boolean ratesShown(View window) {
		TextView bid = (TextView) window.findViewById(R.id.text_bid_02);
		return bid != null && bid.getText().length() > 0;
	}
}
