/*
 * Checks the information screen with and without a session: without one it shows a login panel
 * whose button opens the login screen, and with one it lists the stub's messages and opens a
 * detail screen that pages through them.
 */
package market;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.InformationActivity;
import hk.com.vallania.fx.clicktrade.app.InformationDetailActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;

/** The information centre: the user's messages. */
public class InformationTest extends MarketTest {

	@Test
	public void loggedOutItOffersLogin() {
		InformationActivity info = bootInto(InformationActivity.class);
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_login).getVisibility());
		click(info, R.id.btn_login);
		assertScreen(LoginActivity.class, nextIntent(info));
	}

	@Test
	public void messagesAreListedWithTheirImportantMarkAndReadPageByPage() {
		login();
		InformationActivity info = (InformationActivity) open(new Intent(app(), InformationActivity.class));
		assertEquals(View.INVISIBLE, info.findViewById(R.id.layout_login).getVisibility());
		// Five messages are expected; the first is marked important, the second is not.
		ListView list = rows(info, R.id.listView, 5);
		View first = row(list, 0);
		assertEquals("Year-end trading hours", text(first, R.id.text_title));
		assertEquals(View.VISIBLE, first.findViewById(R.id.main_048_img_important).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.main_048_img_important).getVisibility());

		// Tapping the second row opens it as page 2 of 5; next moves to page 3, two presses of
		// prev go back to page 1, and that message's important mark shows on the detail screen
		// too.
		list.performItemClick(row(list, 1), 1, 1);
		Intent intent = nextIntent(info);
		assertScreen(InformationDetailActivity.class, intent);
		InformationDetailActivity detail = (InformationDetailActivity) open(intent);
		assertEquals("New currency pair: EUR/GBP", text(detail, R.id.text_title0));
		assertEquals("2", text(detail, R.id.text_numer));
		assertEquals("5", text(detail, R.id.text_denom));
		click(detail, R.id.btn_next);
		assertEquals("Margin requirement change", text(detail, R.id.text_title0));
		assertEquals("3", text(detail, R.id.text_numer));
		click(detail, R.id.btn_prev);
		click(detail, R.id.btn_prev);
		assertEquals("1", text(detail, R.id.text_numer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.main_049_img_important).getVisibility());
	}
}
