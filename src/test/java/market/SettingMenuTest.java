/*
 * Opens the settings menu dialog from the market screen and checks its downloaded banner, the
 * account fields before and after login, and where its buttons lead. Without a session the
 * buying-power field shows "-" and the basic settings button stays enabled.
 */
package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertSettingActivity;
import hk.com.vallania.fx.clicktrade.app.InformationActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;

/** The settings menu dialog of the main screens. */
public class SettingMenuTest extends MarketTest {

	/**
	 * The menu is a dialog, so the newest shown dialog is waited for and returned.
	 */
	private static Dialog openMenu(MainMarketActivity screen) {
		click(screen, R.id.Button_menu);
		return waitForDialog();
	}

	/** The stand-in's banner has an orange block at its left; the bundled placeholder is plain blue. */
	private static boolean showsDownloadedBanner(Dialog menu) {
		Drawable drawable = ((ImageView) menu.findViewById(R.id.btn_ad)).getDrawable();
		// Until the banner bitmap is set, the image holds some other drawable, which counts as not
		// yet downloaded.
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// A width of 320 and one sampled pixel together tell the downloaded image from the bundled
		// one.
		return bitmap.getWidth() == 320 && bitmap.getPixel(50, 25) == 0xFFF0A020;
	}

	@Test
	public void menuShowsTheBannerAndItsButtonsOpenTheirScreens() {
		MainMarketActivity screen = bootInto(MainMarketActivity.class);
		Dialog menu = openMenu(screen);
		waitFor("the banner", () -> showsDownloadedBanner(menu));
		assertEquals("-", ((TextView) menu.findViewById(R.id.text_yoryoku)).getText().toString());
		assertTrue(menu.findViewById(R.id.btn_basic).isEnabled());

		menu.findViewById(R.id.btn_alert_setting).performClick();
		assertScreen(AlertSettingActivity.class, nextIntent(screen));
		// A new screen supplies the second menu, after the first menu has left for the alert
		// settings.
		Dialog again = openMenu((MainMarketActivity) open(new Intent(app(), MainMarketActivity.class)));
		again.findViewById(R.id.btn_login).performClick();
		assertScreen(LoginActivity.class, nextIntent(screen));
	}

	@Test
	public void aLoggedInMenuShowsTheAccountSummary() {
		login();
		MainMarketActivity screen = (MainMarketActivity) open(new Intent(app(), MainMarketActivity.class));
		Dialog menu = openMenu(screen);
		TextView power = (TextView) menu.findViewById(R.id.text_yoryoku);
		// The field is polled until it leaves the "-" placeholder, as the summary can arrive after
		// the menu opens.
		waitFor("the account summary", () -> !"-".equals(power.getText().toString()));
		assertNotEquals("", ((TextView) menu.findViewById(R.id.text_ijiritsu)).getText().toString());
		menu.findViewById(R.id.btn_information).performClick();
		assertScreen(InformationActivity.class, nextIntent(screen));
	}
}
