/*
 * Lets the user edit an existing order and its linked legs. onCreate reads the order that
 * setBeldanorData stored and picks one of four forms by its type code: "2", "3" or "7" for a
 * single order, "5" for OCO, "4" for IFD and "6" for IFD-OCO. It then pre-fills that form's
 * volume, rate boxes and period buttons from the stored legs. The submit and check overrides
 * compare the form with the stored values and show a not-changed error before handing on to the
 * superclass. The place methods pick the legs again by new/other flag and execution code "2"/"3"
 * and send a modify request with the session. The two static fields are the only state shared
 * across these steps, so setBeldanorData must run before the activity is created.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.trade.request.IfdBeldanorHenkoRequest;
import app.trade.request.IfdOcoBeldanorHenkoRequest;
import app.trade.request.OcoBeldanorHenkoRequest;
import app.trade.request.ForexSettings;
import app.trade.request.TsujoBeldanorHenkoRequest;
import app.beldanor.OrderDisplayHelper;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.http.BeldanorList;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupKikan;
import hk.com.vallania.fx.clicktrade.view.beldanor.ButtonGroupShikkou;
import hk.com.vallania.fx.clicktrade.view.beldanor.UpDownBox;
import app.quote.CurrencyPair;
import app.alert.DebugLog;
import app.alert.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds on the base order screen's fields (currencyPair, precision, config, isBuy) and hooks. The
 * overrides make it an edit screen: the pair button and side buttons are disabled, and market
 * orders are never sent.
 */
public class MainHenkoBeldanorActivity extends MainBaseBeldanorActivity {
	/**
	 * Tag passed to every DebugLog call in this class.
	 */
	private static final String LOG_TAG = "MainHenkoBeldanorActivity";

	/**
	 * Static so that setBeldanorData can fill it before the activity starts. onCreate and every
	 * later method read it directly, so it must be set first; a later call replaces it for all
	 * instances.
	 */
	private static BeldanorList.Beldanor currentBeldanor;

	/**
	 * Holds the legs that share the current order's group ID, in the order of the list that
	 * setBeldanorData received. Every setup, check and place method scans it to find the legs it
	 * needs. Each of those methods expects the legs it looks for to be present.
	 */
	private static List<BeldanorList.Beldanor> beldanorList;

	/**
	 * Held so that onIfdLayoutChanged can remove the previous overlay before it adds a new one.
	 * After that method runs, exactly one of the two is non-null.
	 */
	private View bidOverlay = null;  // BID/ASK の切換え時の上書き画像
	private View askOverlay = null;  // 同上

	/**
	 * Keeps only the entries that share the given order's group ID, so beldanorList holds just the
	 * legs of one compound order. A new list is built on every call, and the input list is not
	 * kept. Both arguments must be non-null.
	 */
	public static void setBeldanorData(BeldanorList.Beldanor beldanor,
			List<BeldanorList.Beldanor> list) {
		// Stored before filtering, so this order's group ID is the filter key. For example, with
		// group ID G and a list whose legs have G, H and G, beldanorList keeps the two G legs in
		// list order. The order itself is included only if it appears in the list.
		currentBeldanor = beldanor;
	    beldanorList = new ArrayList<BeldanorList.Beldanor>();
		for (BeldanorList.Beldanor item : list) {
			if (item.getGroupId().equals(beldanor.getGroupId())) {
				beldanorList.add(item);
			}
		}
	}

	@Override
	protected boolean isNewOrder() {
		// Kubun "0" marks a new order. When no order has been set yet, this returns false instead
		// of throwing.
		return currentBeldanor == null ? false : currentBeldanor.getOrderKubun().equals("0");
	}

	@Override
	protected String getCurrentPairName() {
		// Uses the pair that loadConfig resolved from the order's pair code once it is set;
		// otherwise it falls back to the base class's name.
		return currencyPair != null ? currencyPair.getCode() : super
				.getCurrentPairName();
	}

	/**
	 * The Bid and Ask buttons are disabled in onIfdLayoutChanged, so the side cannot change here
	 * and nothing needs updating.
	 */
	@Override
    protected void onSideChanged(boolean isBuy) {
        // do nothing
    }

	@Override
	protected void onIfdLayoutChanged(int LayoutInId) {
		boolean isKes = false;  // 新規か決済か (IFD と IFD-OCO で複用)
		
		// Only the IFD and IFD-OCO layouts have a sub flipper. Page 0 counts as the new leg and
		// any later page as the other leg. Every other layout id leaves isKes false.
		switch (LayoutInId) {
		case R.id.layout_ifd: {
			ViewFlipper viewFlipper = (ViewFlipper) findViewById(LayoutInId).findViewById(R.id.viewFlipper_sub);
			DebugLog.logDebug(LOG_TAG, "viewFlipper.getDisplayedChild() -> [" + viewFlipper.getDisplayedChild() + "]");
			if (viewFlipper.getDisplayedChild() != 0) {
				isKes = true;
			}
			break;
		}
		case R.id.layout_ifd_oco: {
			ViewFlipper viewFlipper = (ViewFlipper) findViewById(LayoutInId).findViewById(R.id.viewFlipper_sub);
			DebugLog.logDebug(LOG_TAG, "viewFlipper.getDisplayedChild() -> [" + viewFlipper.getDisplayedChild() + "]");
			if (viewFlipper.getDisplayedChild() != 0) {
				isKes = true;
			}
			break;
		}
		default:
			break;
		}

		// Both side buttons are disabled so the side of an order under edit cannot be switched.
		// Only their selected state and the disable overlay show which side applies.
		findViewById(R.id.ButtonBid).setEnabled(false);
		findViewById(R.id.ButtonAsk).setEnabled(false);

		ViewGroup bidGroup = (ViewGroup) findViewById(R.id.layout_bid);
		ViewGroup askGroup = (ViewGroup) findViewById(R.id.layout_ask);

		// Removes the overlay added by an earlier call. Without this, repeated calls (for example
		// from dispatchKeyEvent on Back) would stack images inside the side groups.
		if (bidOverlay != null) {
			bidOverlay.setVisibility(View.GONE);
			bidGroup.removeView(bidOverlay);
			bidOverlay = null;
		}
		if (askOverlay != null) {
			askOverlay.setVisibility(View.GONE);
			askGroup.removeView(askOverlay);
			askOverlay = null;
		}

		// && binds tighter than ||. Bid is highlighted for a new sell or an other-leg buy.
		// Example: isBuy true on the new page gives false for both terms, so the else branch dims
		// Bid and selects Ask. The same order on the other-leg page selects Bid.
		if (!isKes && !isBuy || isKes && isBuy) {
			askOverlay = new ImageView(this);
			askOverlay.setBackgroundResource(R.drawable.main_002_btn_ask_disable);
			askGroup.addView(askOverlay, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			findViewById(R.id.ButtonBid).setSelected(true);
			findViewById(R.id.ButtonAsk).setSelected(false);
		} else {
			bidOverlay = new ImageView(this);
			bidOverlay.setBackgroundResource(R.drawable.main_002_btn_bid_disable);
			bidGroup.addView(bidOverlay, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			findViewById(R.id.ButtonBid).setSelected(false);
			findViewById(R.id.ButtonAsk).setSelected(true);
		}
		
		// Only the IFD and IFD-OCO layouts get their caption here, chosen by the page. Other
		// layouts keep the caption that their setup method wrote.
		switch(LayoutInId) {
		case R.id.layout_ifd:
			if (isKes) {
				((TextView) findViewById(R.id.main_033_text_caption))
					.setText(R.string.main_033_text_caption_ifd_kes);
			} else {
				((TextView) findViewById(R.id.main_033_text_caption))
					.setText(R.string.main_033_text_caption_ifd_sin);
			}
			break;
		case R.id.layout_ifd_oco:
			if (isKes) {
				((TextView) findViewById(R.id.main_033_text_caption))
					.setText(R.string.main_033_text_caption_ifdoco_kes);
			} else {
				((TextView) findViewById(R.id.main_033_text_caption))
					.setText(R.string.main_033_text_caption_ifdoco_sin);
			}
			break;
		}
	}

	/**
	 * Returns the volume as a plain decimal string. Text that does not parse is logged and treated
	 * as 0, and a negative value is clamped. For example, "12" gives "12", "-5" gives "0" and
	 * "abc" gives "0".
	 */
	private String formatVolume(BeldanorList.Beldanor beldanor) {
		long volume = 0;
		try {
			volume = Long.parseLong(beldanor.getVolume());
		} catch (NumberFormatException e) {
			DebugLog.logWarnException(LOG_TAG,
					"\u53d6\u5f15\u6570\u91cf\u30a8\u30e9\u30fc[" + beldanor.getVolume() + "]", e);
		}
		volume = Math.max(volume, 0);
		return Long.toString(volume);
	}

	/**
	 * Sets currencyPair, precision and config. The setup methods read config right afterwards, so
	 * onCreate calls this before any of them.
	 */
	private void loadConfig() {
		currencyPair = CurrencyPair.fromCode(currentBeldanor.getCurrencyPairCode());

		ForexSettings configList = ForexAndroidApplication.getInstance()
				.getConfig();
		DebugLog.logInfo(LOG_TAG, "loadConfig: " + configList);

		// With no settings, precision is not touched. Otherwise the first item whose pair code
		// equals the order's pair code is used, and the loop stops there.
		if (configList != null) {
			for (ForexSettings.CurrencyConfig item : configList.getItems()) {
				DebugLog.logInfo(LOG_TAG, "loadConfig: " + item.getPairCode() + "  "
						+ item.getDigits() + "  " + item.getRateUnit());
				if (item.getPairCode().equals(currencyPair.getCode())) {
					DebugLog.logInfo(LOG_TAG, "loadConfig: match(" + item.getPairCode()
							+ ")");
					precision = item;
					break;
				}
			}
		}

		BeldanorConfigManager configManager = BeldanorConfigManager.getInstance();
		// Reloads stored preferences on every call, so the submit button's confirm-or-order choice
		// follows the current setting.
		configManager.loadFromPreferences(this);
		config = configManager.getConfig();
	}

	@Override
	protected void placeNariyukiOrder() {
		// 変更画面では成行の発注を行わない
	}

	@Override
	protected void placeTujouOrder() {
		// Without a session the submit lock is released so the user can try again, and no request
		// is sent.
		Session session = requireSession();
		if (session == null) {
			resetSubmitLock();
			return;
		}
		
		View layout = findViewById(R.id.layout_tuujo);
		UpDownBox udb = (UpDownBox) layout.findViewById(R.id.udb_rate);
		ButtonGroupKikan tbg = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);
		
		// The request carries only the order ID and the edited rate, period code and expiry.
		// Volume and side are not part of the change.
		submitOrder(TsujoBeldanorHenkoRequest.create(session, currentBeldanor.getBeldanorId(),
				udb.getStrValue(), tbg.getSelectedCode(), tbg.getLimitDate()));
	}

	@Override
	protected void placeOcoOrder() {
		// Same session guard as placeTujouOrder.
		Session session = requireSession();
		if (session == null) {
			resetSubmitLock();
			return;
		}

		// 差込と逆差込
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		// Takes the last "2" leg for the udb_sashine_rate value and the last "3" leg for the
		// udb_gyakusashine_rate value. Legs with other codes are ignored.
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.getShikkouCode().equals("2")) {
				beldanor1 = beldanor;
			} else if (beldanor.getShikkouCode().equals("3")) {
				beldanor2 = beldanor;
			}
		}
		
		View layout = findViewById(R.id.layout_oco);
		UpDownBox udb1 = (UpDownBox) layout.findViewById(R.id.udb_sashine_rate);
		UpDownBox udb2 = (UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate);
		ButtonGroupKikan tbg = (ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan);
		
		// beldanor1 is the "2" leg, paired with the limit box, and beldanor2 is the "3" leg, paired
		// with the stop box.
		submitOrder(OcoBeldanorHenkoRequest.create(session, beldanor1.getBeldanorId(), beldanor2.getBeldanorId(),
				udb1.getStrValue(), udb2.getStrValue(),
				tbg.getSelectedCode(), tbg.getLimitDate()));
	}

	@Override
	protected void placeIfdOrder() {
		// Same session guard as the other place methods.
		Session session = requireSession();
		if (session == null) {
			resetSubmitLock();
			return;
		}
		
		// 新規と決済
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		// The last new leg goes to beldanor1 and the last other leg to beldanor2. Both must be present
		// in beldanorList.
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.isShinki()) {
				beldanor1 = beldanor;
			} else if (!beldanor.isShinki()) {
				beldanor2 = beldanor;
			}
		}
		
		// Status "1" decides whether the new leg may still be changed. Otherwise its ID, rate,
		// period code and expiry are sent as null, so only the other leg's values change.
		String name1 = beldanor1.getStatusCode();
		boolean isKisyoKen = name1.equals("1");
		
		// IFD 新規
		View layout1 = findViewById(R.id.layout_ifd_1);
		UpDownBox udb1 = (UpDownBox) layout1.findViewById(R.id.udb_rate);
		ButtonGroupKikan tbg1 = (ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan);

		// IFD 決済
		View layout2 = findViewById(R.id.layout_ifd_2);
		UpDownBox udb2 = (UpDownBox) layout2.findViewById(R.id.udb_rate);
		ButtonGroupKikan tbg2 = (ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan);
		
		submitOrder(IfdBeldanorHenkoRequest.create(session, 
				isKisyoKen ? beldanor1.getBeldanorId() : null, 
				isKisyoKen ? udb1.getStrValue() : null, 
				isKisyoKen ? tbg1.getSelectedCode() : null, 
				isKisyoKen ? tbg1.getLimitDate() : null, 
				beldanor2.getBeldanorId(),
				udb2.getStrValue(), tbg2.getSelectedCode(), tbg2.getLimitDate()));
		
	}

	@Override
	protected void placeIfdOcoOrder() {
		Session session = requireSession();
		if (session == null) {
			resetSubmitLock();
			return;
		}
		
		// 新規と差込と逆差込;
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		BeldanorList.Beldanor beldanor3 = null;
		
		// The new leg is found by isShinki, and the other legs are split by execution code "2" and
		// "3". An other leg with any other code is skipped.
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.isShinki()) {
				beldanor1 = beldanor;
			} else if (!beldanor.isShinki()) {
				if (beldanor.getShikkouCode().equals("2")) {
					beldanor2 = beldanor;
				} else if (beldanor.getShikkouCode().equals("3")) {
					beldanor3 = beldanor;
				}
			}
		}
		
		// Same rule as in placeIfdOrder: a new leg with a status other than "1" is sent as four
		// nulls.
		boolean isKisyoKen = beldanor1.getStatusCode().equals("1");
		
		// IFD-OCO 新規
		View layout1 = findViewById(R.id.layout_ifd_oco_1);
		UpDownBox udb1 = (UpDownBox) layout1.findViewById(R.id.udb_rate);
		ButtonGroupKikan tbg1 = (ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan);
		
		// IFD-OCO 決済
		View layout2 = findViewById(R.id.layout_ifd_oco_2);
		UpDownBox udb2 = (UpDownBox) layout2.findViewById(R.id.udb_sashine_rate);
		UpDownBox udb3 = (UpDownBox) layout2.findViewById(R.id.udb_gyakusashine_rate);
		ButtonGroupKikan tbg2 = (ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan);
		
		// The OCO pair shares one period code and expiry, taken from tbg2.
		submitOrder(IfdOcoBeldanorHenkoRequest.create(session, 
				isKisyoKen ? beldanor1.getBeldanorId() : null,
				isKisyoKen ? udb1.getStrValue() : null,
				isKisyoKen ? tbg1.getSelectedCode() : null, 
				isKisyoKen ? tbg1.getLimitDate() : null, 
				beldanor2.getBeldanorId(),
				beldanor3.getBeldanorId(),
				udb2.getStrValue(), udb3.getStrValue(),
				tbg2.getSelectedCode(), tbg2.getLimitDate()));
	}

	@Override
	protected void checkIfdSecond() {
	    // Finds the legs the same way placeIfdOrder does, so the check and the request look at the
	    // same entries.
	    BeldanorList.Beldanor beldanor1 = null;
        BeldanorList.Beldanor beldanor2 = null;
        for (BeldanorList.Beldanor beldanor : beldanorList) {
            if (beldanor.isShinki()) {
                beldanor1 = beldanor;
            } else if (!beldanor.isShinki()) {
                beldanor2 = beldanor;
            }
        }
	    
	    String name1 = beldanor1.getStatusCode();
	    boolean isKisyoKen = name1.equals("1");
	    
	    // IFD 新規
        View layout1 = findViewById(R.id.layout_ifd_1);
        UpDownBox udb1 = (UpDownBox) layout1.findViewById(R.id.udb_rate);
        ButtonGroupKikan tbg1 = (ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan);

        // IFD 決済
        View layout2 = findViewById(R.id.layout_ifd_2);
        UpDownBox udb2 = (UpDownBox) layout2.findViewById(R.id.udb_rate);
        ButtonGroupKikan tbg2 = (ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan);
        
        // When the new leg is locked, its values become empty strings. They are never compared,
        // because valid1 stays false and the block below is skipped.
        String selectednum1 = isKisyoKen ? udb1.getStrValue() : "";
        String selectedcode1 = isKisyoKen ? tbg1.getSelectedCode() : "";
        String limitdate1 = isKisyoKen ? tbg1.getLimitDate() : "";
        String selectednum2 = udb2.getStrValue();
        String selectedcode2 = tbg2.getSelectedCode();
        String limitdate2 = tbg2.getLimitDate();
	    
	    // 変更したかチェック
	    boolean valid1 = isKisyoKen;
	    if (valid1) {
    	    String orgnum1 = beldanor1.getRate();
    	    String orgcode1 = beldanor1.getKikanCode();
    	    String orglimit1 = beldanor1.getKigenDate();
    	    valid1 = !orgnum1.equals(selectednum1) || !orgcode1.equals(selectedcode1) ||
    	            !orglimit1.equals(limitdate1);
	    }
	    
	    // valid2 is true if either leg changed. A changed new leg short-circuits the test;
	    // otherwise the other leg's rate, period code and expiry are compared as strings. For
	    // example, editing only the new leg's expiry makes valid1 true, and the check passes.
	    boolean valid2 = valid1 ? valid1 :
	        !beldanor2.getRate().equals(selectednum2) || !beldanor2.getKikanCode().equals(selectedcode2) ||
	        !beldanor2.getKigenDate().equals(limitdate2);
	    
	    // When nothing changed, the error is shown and the superclass check is never reached.
	    if (!valid2) {
	        showErrorRes(R.string.main_033_error_not_change, errorListener);
	        return;
	    }

		super.checkIfdSecond();
	}

	@Override
	protected void checkIfdOcoSecond() {
	    BeldanorList.Beldanor beldanor1 = null;
	    BeldanorList.Beldanor beldanor2 = null;
	    BeldanorList.Beldanor beldanor3 = null;
	    // Same leg split as placeIfdOcoOrder, so the comparison uses the legs the request will
	    // send.
	    for (BeldanorList.Beldanor beldanor : beldanorList) {
	        if (beldanor.isShinki()) {
	            beldanor1 = beldanor;
	        } else if (!beldanor.isShinki()) {
	            if (beldanor.getShikkouCode().equals("2")) {
	                beldanor2 = beldanor;
	            } else if (beldanor.getShikkouCode().equals("3")) {
	                beldanor3 = beldanor;
	            }
	        }
	    }
	    
        boolean isKisyoKen = beldanor1.getStatusCode().equals("1");
        
        // IFD-OCO 新規
        View layout1 = findViewById(R.id.layout_ifd_oco_1);
        UpDownBox udb1 = (UpDownBox) layout1.findViewById(R.id.udb_rate);
        ButtonGroupKikan tbg1 = (ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan);
        
        // IFD-OCO 決済
        View layout2 = findViewById(R.id.layout_ifd_oco_2);
        UpDownBox udb2 = (UpDownBox) layout2.findViewById(R.id.udb_sashine_rate);
        UpDownBox udb3 = (UpDownBox) layout2.findViewById(R.id.udb_gyakusashine_rate);
        ButtonGroupKikan tbg2 = (ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan);
        
        // As in checkIfdSecond, these empty strings are never compared when the new leg is locked.
        String selectednum1 = isKisyoKen ? udb1.getStrValue() : "";
        String selectedcode1 = isKisyoKen ? tbg1.getSelectedCode() : "";
        String limitdate1 = isKisyoKen ? tbg1.getLimitDate() : "";
        String selectednum2 = udb2.getStrValue();
        String selectednum3 = udb3.getStrValue();
        String selectedcode2 = tbg2.getSelectedCode();
        String limitdate2 = tbg2.getLimitDate();
        
        // 変更したかチェック
        boolean valid1 = isKisyoKen;
        if (valid1) {
            String orgnum1 = beldanor1.getRate();
            String orgcode1 = beldanor1.getKikanCode();
            String orglimit1 = beldanor1.getKigenDate();
            valid1 = !orgnum1.equals(selectednum1) || !orgcode1.equals(selectedcode1) ||
                    !orglimit1.equals(limitdate1);
        }
        
        // Rate is compared on both OCO legs, but period and expiry are compared on beldanor2 only.
        // The form has a single period for both legs.
        boolean valid2 = valid1 ? valid1 :
            !beldanor2.getRate().equals(selectednum2) || !beldanor3.getRate().equals(selectednum3) ||
            !beldanor2.getKikanCode().equals(selectedcode2) || !beldanor2.getKigenDate().equals(limitdate2);
        
        // When no field differs from the stored legs, the check stops before the superclass runs.
        if (!valid2) {
            showErrorRes(R.string.main_033_error_not_change, errorListener);
            return;
        }
		super.checkIfdOcoSecond();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The large-screen variant of the layout is chosen through ScreenInfo. The content view is
		// set before super.onCreate and loadConfig run.
		setContentView(ScreenInfo.getInstance().toLargeLayout(
				R.layout.main_henko_beldanor));
		super.onCreate(savedInstanceState);

		// Must come before the setup methods, which read config and currencyPair.
		loadConfig();

		// Type codes "2", "3" and "7" share the single-order form. A code outside the listed ones
		// sets up no form.
		String beldanorShurui = currentBeldanor.getBeldanorShurui();
		if (beldanorShurui.equals("2") ||
		        beldanorShurui.equals("3") ||
		        beldanorShurui.equals("7")) {
			setupTuujoView();
		} else if (beldanorShurui.equals("5")) {
	        setupOcoView();
	    } else if (beldanorShurui.equals("4")) {
			setupIfdView();
		} else if (beldanorShurui.equals("6")) {
			setupIfdOcoView();
		}

		// The currency pair cannot be changed on this screen.
		findViewById(R.id.Button_tuuka).setEnabled(false);
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /* フォーカス取得時に矢印表示のための設定を呼び出し */
        if (hasFocus) {
        	// Runs on every focus gain, not only the first one.
        	ArrowControllingScrollView.initArrows(this);
        }
    }

	private void setupTuujoView() {
		boolean isKes = currentBeldanor.isShinki();  // 新規か決済か
		// isBuy is the base-class field that onIfdLayoutChanged later reads to choose which side
		// button is highlighted.
		isBuy = OrderDisplayHelper.isBuy(currentBeldanor.getSide());
		
		if (isKes) {
			((TextView) findViewById(R.id.main_033_text_caption))
				.setText(R.string.main_033_text_caption_tujou_sin);
		} else {
			((TextView) findViewById(R.id.main_033_text_caption))
				.setText(R.string.main_033_text_caption_tujou_kes);
		}

		View layout = findViewById(R.id.layout_tuujo);

		// Shows the buy or sell label inside the form from the order's side.
		setBuySellLabel(layout, isBuy);

		((TextView) layout.findViewById(R.id.edit_suuryou))
				.setText(formatVolume(currentBeldanor));
		((TextView) layout
				.findViewById(R.id.txt_suffix_suuryou))
				.setText(getLotsSuffix());
		((ButtonGroupShikkou) layout.findViewById(R.id.tbg_shikkou)).setSelectedCode(currentBeldanor
						.getShikkouCode());
		((UpDownBox) layout.findViewById(R.id.udb_rate)).setDisplayValue(
		        currentBeldanor.getRate(), getPrecision());
		((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).setLimitSelection(
				currentBeldanor.getKikanCode(), currentBeldanor.getKigenDate());

		// The image and text of the submit button follow the same no-confirm flag: the order
		// button when confirmation is off, the confirm button otherwise.
		int mainButtonResId = config.isNoConfirm() ? R.drawable.main_021_btn_submit_selector
				: R.drawable.main_021_btn_confirm_selector;
		int mainButtonTextResId = config.isNoConfirm() ? R.string.common_btn_order
				: R.string.common_btn_confirm;
		layout.findViewById(R.id.btn_submit).setBackgroundResource(
				mainButtonResId);
		((Button) layout.findViewById(R.id.btn_submit))
				.setText(mainButtonTextResId);

		((ViewFlipper) findViewById(R.id.viewFlipper)).setDisplayedChild(0);
		((TextView) findViewById(R.id.main_033_text_caption)).setTextSize(1, 10);

		// selected の色設定
		onIfdLayoutChanged(R.id.layout_tuujo);
	}

	/**
	 * Fills the two IFD pages, one from the new leg and one from the other leg. The overall isBuy
	 * is taken from the new leg.
	 */
	private void setupIfdView() {
		// 新規と決済
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.isShinki()) {
				beldanor1 = beldanor;
			} else if (!beldanor.isShinki()) {
				beldanor2 = beldanor;
			}
		}

		String name1 = beldanor1.getStatusCode();
		boolean isKisyoKen = name1.equals("1");
		isBuy = OrderDisplayHelper.isBuy(beldanor1.getSide());
		
		View layout1 = findViewById(R.id.layout_ifd_1);
		boolean isBuy1 = OrderDisplayHelper.isBuy(beldanor1.getSide());
		setBuySellLabel(layout1, isBuy1);
		((TextView) layout1.findViewById(R.id.edit_suuryou))
				.setText(formatVolume(beldanor1));
		((TextView) layout1.findViewById(R.id.txt_suffix_suuryou)).setText(getLotsSuffix());
		((ButtonGroupShikkou) layout1.findViewById(R.id.tbg_shikkou)).setSelectedCode(beldanor1
						.getShikkouCode());
		((UpDownBox) layout1.findViewById(R.id.udb_rate)).setDisplayValue(
				beldanor1.getRate(), getPrecision());
		((ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan)).setLimitSelection(
				beldanor1.getKikanCode(), beldanor1.getKigenDate());
		// A new leg whose status is not "1" is still shown, but its rate and period are disabled.
		// This matches the place and check methods, which skip that leg.
		if (!isKisyoKen) {
		    layout1.findViewById(R.id.udb_rate).setEnabled(false);
		    layout1.findViewById(R.id.tbg_kikan).setEnabled(false);
		}
		
		// The other leg's page gets its own side label from that leg's side.
		View layout2 = findViewById(R.id.layout_ifd_2);
		boolean isBuy2 = OrderDisplayHelper.isBuy(beldanor2.getSide());
		setBuySellLabel(layout2, isBuy2);
		((TextView) layout2.findViewById(R.id.edit_suuryou))
				.setText(formatVolume(beldanor2));
		((TextView) layout2.findViewById(R.id.txt_suffix_suuryou)).setText(getLotsSuffix());
		((ButtonGroupShikkou) layout2.findViewById(R.id.tbg_shikkou)).setSelectedCode(beldanor2
						.getShikkouCode());
		((UpDownBox) layout2.findViewById(R.id.udb_rate)).setDisplayValue(
				beldanor2.getRate(), getPrecision());
		((ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan)).setLimitSelection(
				beldanor2.getKikanCode(), beldanor2.getKigenDate());
		
		// Only the other leg's page carries the submit button that is set up here.
		int mainButtonResId = config.isNoConfirm() ? R.drawable.main_021_btn_submit_selector
				: R.drawable.main_021_btn_confirm_selector;
		int mainButtonTextResId = config.isNoConfirm() ? R.string.common_btn_order
				: R.string.common_btn_confirm;
		layout2.findViewById(R.id.btn_submit).setBackgroundResource(
			mainButtonResId);
		((Button) layout2.findViewById(R.id.btn_submit)).setText(mainButtonTextResId);

		((ViewFlipper) findViewById(R.id.viewFlipper))
			.setDisplayedChild(2);
		
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd).findViewById(R.id.viewFlipper_sub);
		// Opens on the new-leg page only when that leg can still be changed; otherwise it starts
		// on the other leg's page.
		viewFlipper.setDisplayedChild(isKisyoKen ? 0 : 1);
		
		((TextView) findViewById(R.id.main_033_text_caption)).setTextSize(1, 11);
		
		// Called last, so the side highlight and caption use the isBuy value and sub page just
		// set.
		onIfdLayoutChanged(R.id.layout_ifd);
	}
	
	/**
	 * Same layout as setupIfdView, but the second page shows the "2" leg and "3" leg rates.
	 */
	private void setupIfdOcoView() {
		// 新規と差込と逆差込;
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		BeldanorList.Beldanor beldanor3 = null;
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.isShinki()) {
				beldanor1 = beldanor;
			} else if (!beldanor.isShinki()) {
				if (beldanor.getShikkouCode().equals("2")) {
					beldanor2 = beldanor;
				} else if (beldanor.getShikkouCode().equals("3")) {
					beldanor3 = beldanor;
				}
			}
		}

		// Same editability rule as setupIfdView: status "1" on the new leg.
		boolean isKisyoKen = beldanor1.getStatusCode().equals("1");
		isBuy = OrderDisplayHelper.isBuy(beldanor1.getSide());
		
		View layout1 = findViewById(R.id.layout_ifd_oco_1);
		boolean isBuy1 = OrderDisplayHelper.isBuy(beldanor1.getSide());
		setBuySellLabel(layout1, isBuy1);
		((TextView) layout1.findViewById(R.id.edit_suuryou))
				.setText(formatVolume(beldanor1));
		((TextView) layout1.findViewById(R.id.txt_suffix_suuryou)).setText(getLotsSuffix());
		((ButtonGroupShikkou) layout1.findViewById(R.id.tbg_shikkou))
		        .setSelectedCode(beldanor1.getShikkouCode());
		((UpDownBox) layout1.findViewById(R.id.udb_rate)).setDisplayValue(
				beldanor1.getRate(), getPrecision());
		((ButtonGroupKikan) layout1.findViewById(R.id.tbg_kikan)).setLimitSelection(
				beldanor1.getKikanCode(), beldanor1.getKigenDate());
		if (!isKisyoKen) {
            layout1.findViewById(R.id.udb_rate).setEnabled(false);
            layout1.findViewById(R.id.tbg_kikan).setEnabled(false);
        }
		
		View layout2 = findViewById(R.id.layout_ifd_oco_2);
		boolean isBuy2 = OrderDisplayHelper.isBuy(beldanor2.getSide());
		// The second page's side label and volume come from the "2" leg only.
		setBuySellLabel(layout2, isBuy2);
	    ((TextView) layout2.findViewById(R.id.edit_suuryou))
        		.setText(formatVolume(beldanor2));
	    ((TextView) layout2.findViewById(R.id.txt_suffix_suuryou)).setText(getLotsSuffix());
	    ((UpDownBox) layout2.findViewById(R.id.udb_sashine_rate)).setDisplayValue(
	            beldanor2.getRate(), getPrecision());
        ((UpDownBox) layout2.findViewById(R.id.udb_gyakusashine_rate)).setDisplayValue(
                beldanor3.getRate(), getPrecision());
		((ButtonGroupKikan) layout2.findViewById(R.id.tbg_kikan)).setLimitSelection(
				beldanor2.getKikanCode(), beldanor2.getKigenDate());
		
		int mainButtonResId = config.isNoConfirm() ? R.drawable.main_021_btn_submit_selector
				: R.drawable.main_021_btn_confirm_selector;
		int mainButtonTextResId = config.isNoConfirm() ? R.string.common_btn_order
				: R.string.common_btn_confirm;
		layout2.findViewById(R.id.btn_submit).setBackgroundResource(
				mainButtonResId);
		((Button) layout2.findViewById(R.id.btn_submit)).setText(mainButtonTextResId);

		((ViewFlipper) findViewById(R.id.viewFlipper)).setDisplayedChild(1);
		((ViewFlipper) findViewById(R.id.viewFlipper))
			.setDisplayedChild(3);
		
		// Starts on the new-leg page only when that leg can be changed.
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd_oco).findViewById(R.id.viewFlipper_sub);
		viewFlipper.setDisplayedChild(isKisyoKen ? 0 : 1);
		
		((TextView) findViewById(R.id.main_033_text_caption)).setTextSize(1, 9);
		
		// Refreshes the side highlight and picks the IFD-OCO caption for the page just shown.
		onIfdLayoutChanged(R.id.layout_ifd_oco);
	}
	
	private void setupOcoView() {
	    BeldanorList.Beldanor beldanor1 = null;
        BeldanorList.Beldanor beldanor2 = null;
        for (BeldanorList.Beldanor beldanor : beldanorList) {
            // The last "2" leg fills udb_sashine_rate and the last "3" leg fills
            // udb_gyakusashine_rate.
            if (beldanor.getShikkouCode().equals("2")) {
                beldanor1 = beldanor;
            } else if (beldanor.getShikkouCode().equals("3")) {
                beldanor2 = beldanor;
            }
        }
	    
		// In OCO the caption and side come from currentBeldanor, the two rates from the "2" and "3"
		// legs, and the period from currentBeldanor.
		boolean isKisyoKen = currentBeldanor.isShinki();  // 新規か決済か
		isBuy = OrderDisplayHelper.isBuy(currentBeldanor.getSide());
		
		// Caption choice and side come from the order the screen was opened with, not from either
		// leg.
		int id = isKisyoKen ? R.string.main_033_text_caption_oco_sin :
		        R.string.main_033_text_caption_oco_kes;
		((TextView) findViewById(R.id.main_033_text_caption))
			.setText(id);

		View layout = findViewById(R.id.layout_oco);

		setBuySellLabel(layout, isBuy);

		((TextView) layout.findViewById(R.id.edit_suuryou))
				.setText(formatVolume(currentBeldanor));
		((TextView) layout
				.findViewById(R.id.txt_suffix_suuryou))
				.setText(getLotsSuffix());
		((UpDownBox) layout.findViewById(R.id.udb_sashine_rate)).setDisplayValue(
		        beldanor1.getRate(), getPrecision());
		((UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate)).setDisplayValue(
		        beldanor2.getRate(), getPrecision());
		((ButtonGroupKikan) layout.findViewById(R.id.tbg_kikan)).setLimitSelection(
				currentBeldanor.getKikanCode(), currentBeldanor.getKigenDate());

		int mainButtonResId = config.isNoConfirm() ? R.drawable.main_021_btn_submit_selector
				: R.drawable.main_021_btn_confirm_selector;
		int mainButtonTextResId = config.isNoConfirm() ? R.string.common_btn_order
				: R.string.common_btn_confirm;
		layout.findViewById(R.id.btn_submit).setBackgroundResource(
				mainButtonResId);
		((Button) layout.findViewById(R.id.btn_submit))
				.setText(mainButtonTextResId);

		((ViewFlipper) findViewById(R.id.viewFlipper)).setDisplayedChild(1);
		((TextView) findViewById(R.id.main_033_text_caption)).setTextSize(1,
				11);

		// selected の色設定
		onIfdLayoutChanged(R.id.layout_oco);
	}

	@Override
	protected void submitTujou() {
		// Reads the same controls that placeTujouOrder sends.
		View layout = findViewById(R.id.layout_tuujo);
		UpDownBox udb = (UpDownBox) layout.findViewById(R.id.udb_rate);
		ButtonGroupKikan tbg = (ButtonGroupKikan) layout
				.findViewById(R.id.tbg_kikan);

		// 変更したかチェック
		String selectedRate = udb.getStrValue();
		String selectedKikan = tbg.getSelectedCode();
		String selectedKigenDate = tbg.getLimitDate();
		String originalRate = currentBeldanor.getRate();
		String originalKikan = currentBeldanor.getKikanCode();
		String originalKigenDate = currentBeldanor.getKigenDate();

		// Blocks submission only when all three values equal the stored ones as strings. A rate
		// with different text formatting therefore counts as changed.
		if (originalRate.equals(selectedRate)
				&& originalKikan.equals(selectedKikan)
				&& originalKigenDate.equals(selectedKigenDate)) {
			showErrorRes(R.string.main_033_error_not_change, errorListener);
			return;
		}

		super.submitTujou();
	}

	@Override
	protected void submitOco() {
		// 差込と逆差込
		BeldanorList.Beldanor beldanor1 = null;
		BeldanorList.Beldanor beldanor2 = null;
		// Finds the legs the same way placeOcoOrder does.
		for (BeldanorList.Beldanor beldanor : beldanorList) {
			if (beldanor.getShikkouCode().equals("2")) {
				beldanor1 = beldanor;
			} else if (beldanor.getShikkouCode().equals("3")) {
				beldanor2 = beldanor;
			}
		}

		View layout = findViewById(R.id.layout_oco);
		UpDownBox udb1 = (UpDownBox) layout.findViewById(R.id.udb_sashine_rate);
		UpDownBox udb2 = (UpDownBox) layout.findViewById(R.id.udb_gyakusashine_rate);
		ButtonGroupKikan tbg = (ButtonGroupKikan) layout
				.findViewById(R.id.tbg_kikan);

		// 変更したかチェック
		String selectedRate1 = udb1.getStrValue();
		String selectedRate2 = udb2.getStrValue();
		String selectedKikan = tbg.getSelectedCode();
		String selectedKigenDate = tbg.getLimitDate();
		
		String originalRate1 = beldanor1.getRate();
		String originalRate2 = beldanor2.getRate();
		String originalKikan = currentBeldanor.getKikanCode();
		String originalKigenDate = currentBeldanor.getKigenDate();

		// Period and expiry are compared against currentBeldanor, and the rates against the "2" and
		// "3" legs.
		if (originalRate1.equals(selectedRate1)
				&& originalRate2.equals(selectedRate2)
				&& originalKikan.equals(selectedKikan)
				&& originalKigenDate.equals(selectedKigenDate)) {
			showErrorRes(R.string.main_033_error_not_change, errorListener);
			return;
		}

		super.submitOco();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Back is intercepted only when numberInput, UpDownBox.inputView and
	    // ButtonGroupKikan.sharedDatePicker are all null.
	    if (numberInput == null && UpDownBox.inputView == null && ButtonGroupKikan.sharedDatePicker == null &&
	            event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        ViewFlipper viewFlipper = null;
	        int id = 0;
	        String beldanorShurui = currentBeldanor.getBeldanorShurui();
	        if (beldanorShurui.equals("4")) {
	            id = R.id.layout_ifd;
	            viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd).findViewById(R.id.viewFlipper_sub);
	        } else if (beldanorShurui.equals("6")) {
	            id = R.id.layout_ifd_oco;
	            viewFlipper = (ViewFlipper) findViewById(R.id.layout_ifd_oco).findViewById(R.id.viewFlipper_sub);
	        }
	         
	        // On the other-leg page, Back returns one page and refreshes the highlight and caption
	        // instead of leaving the screen. On page 0, or for other order types, the event falls
	        // through to the default handling.
	        if (viewFlipper != null && viewFlipper.getDisplayedChild() > 0) {
	            viewFlipper.showPrevious();
	            onIfdLayoutChanged(id);
	            return true;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}

	@Override
	protected float getPrice() {
	    // For IFD ("4") and IFD-OCO ("6"), the price of the first new leg in beldanorList is used.
	    // Other types use the order's own price. parseFloat throws on text that is not a number.
	    String rate = currentBeldanor.getBeldanorPrice();
	    String beldanorShurui = currentBeldanor.getBeldanorShurui();
	    if (beldanorShurui.equals("4") || beldanorShurui.equals("6")) {
	        for (BeldanorList.Beldanor item : beldanorList) {
	            if (item.isShinki()) {
	                rate = item.getBeldanorPrice();
	                break;
	            }
	        }
	    }
		return Float.parseFloat(rate);
	}
	
	@Override
    public long getPositionId() {
	    // Returns 0 before any order has been set. Otherwise it parses the order's volume as a
	    // long, which throws NumberFormatException on non-numeric text, unlike formatVolume.
	    if (currentBeldanor == null) {
	        return 0;
	    }
	    
	    return Long.parseLong(currentBeldanor.getVolume());
    }
}
