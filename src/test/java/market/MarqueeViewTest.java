/*
 * Builds a MarqueeView from hand-made layout attributes and reads back its text, frame rate and
 * gravity.
 */
package market;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.Robolectric;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.MarqueeView;

/** The scrolling headline of the landscape chart, styled from its layout attributes. */
public class MarqueeViewTest extends MarketTest {

	@Test
	public void layoutAttributesStyleTheMarquee() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Fed holds rates")
				.addAttribute(R.attr.fps, "20")
				.addAttribute(R.attr.gravity, String.valueOf(Gravity.BOTTOM))
				.build();
		MarqueeView marquee = new MarqueeView(app(), attrs);
		assertEquals("Fed holds rates", marquee.getText());
		assertEquals(20f, marquee.getFps(), 0f);
		// Only BOTTOM was given, yet LEFT comes back with it, so the view adds a left horizontal
		// gravity when none is set.
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, marquee.getGravity());
	}
}
