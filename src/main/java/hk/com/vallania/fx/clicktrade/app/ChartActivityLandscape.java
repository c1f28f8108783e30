/*
 * Runs the landscape chart screen together with a sliding "speed" order panel. The panel's open
 * state lives only in the selected flag of the speed button, which isRefreshNeeded reads. Opening
 * or closing sets the view visibility, then slides the panels and a bitmap of the chart; when that
 * slide ends, the chart is resized and the news marquee restarts. Lifecycle events, clicks, keys
 * and rate updates go to an OrderController subclass first. The static pendingSpeedOpen flag
 * carries the open state into the next setupViews when the screen is rebuilt or left for portrait.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.CallbackAnimationDrawable;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.MarqueeView;

import app.ui2.HeadLinePanel;
import app.quote.CurrencyPair;
import app.alert.DebugLog;
import app.alert.ScreenInfo;
import chart.ChartAnimations;

public class ChartActivityLandscape extends ChartActivityLandscapeBase
	implements Animation.AnimationListener, Runnable
{
	/**
	 * Frame animation used as the order button's background while it appears; its end callback is
	 * this activity's run(), which puts the normal selector back.
	 */
	private CallbackAnimationDrawable zenkessaiPulse;
	private Animation newsSlideOut, newsSlideIn, leftSlideOut, leftSlideIn, rightSlideOut, rightSlideIn;
	private Animation speedOpenSnapshot, speedCloseSnapshot;
	private Animation zenkessaiFadeIn;

	/**
	 * Static, so it is shared by every instance and outlives the activity that set it;
	 * consumePendingSpeed clears it.
	 */
	private static boolean pendingSpeedOpen = false;

	/**
	 * Created at field initialisation, so the controller already exists when onCreate calls
	 * loadConfig before super.onCreate.
	 */
	private OrderController tradeController = new LandscapeTradeController(this);

	/**
	 * Used by the agree-yes dialog listener inside the controller subclass to reach this
	 * activity's controller and panel state.
	 */
	static OrderController getController(ChartActivityLandscape chartLandscape)
	{
		return chartLandscape.tradeController;
	}

	static void applySpeedState(ChartActivityLandscape chartLandscape, boolean isOpen, boolean isAnimationEnable)
	{
		chartLandscape.setSpeedPanelVisible(isOpen, isAnimationEnable);
	}

	/**
	 * Any visibility other than VISIBLE, INVISIBLE or GONE, counts as HIDDEN; a visible button is
	 * ENABLED or DISABLED by its enabled flag.
	 */
	private OrderController.ButtonState getZenkessaiButtonState()
	{
		View btnZenkessai = (Button)findViewById(R.id.btn_zenkessai);
		if (btnZenkessai.getVisibility() != View.VISIBLE)
			return OrderController.ButtonState.HIDDEN;
		return (btnZenkessai.isEnabled() == true? OrderController.ButtonState.ENABLED : OrderController.ButtonState.DISABLED);
	}

	/**
	 * The panel opens if either the static flag or the intent extra is set. Only the static flag
	 * is reset, so it affects a single setup; the intent extra is left in place.
	 */
	private boolean consumePendingSpeed()
	{
		boolean isOpen = pendingSpeedOpen || getIntent().getBooleanExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, false);
		pendingSpeedOpen = false;
		return isOpen;
	}

	private boolean isSpeedSwitchOn()
	{
		return ((CustomSwitch)findViewById(R.id.sw_on_off)).isChecked();
	}

	/**
	 * A request to open first needs agreement. If that fails, the method calls itself once to
	 * close without animation; the closing call skips the check, so the recursion stops there.
	 */
	private void setSpeedPanelVisible(boolean isOpen, boolean isAnimationEnable)
	{
		if (isOpen)
		{
			if (tradeController.checkAgreement() == false)
			{
				setSpeedPanelVisible(false, false);
				return;
			}
		}

		int speedViewVisibility = isOpen ? View.VISIBLE : View.GONE;

		int speedViewIDs[] = {
			R.id.layout_speed_news, R.id.layout_speed_left, R.id.layout_speed_right, R.id.layout_speed_zenkessai
		};
		for (int id : speedViewIDs)
			findViewById(id).setVisibility(speedViewVisibility);
		// This selected flag is the stored open state read by isRefreshNeeded and hasSidePanel, so
		// updateChartSize sees the new state later.
		findViewById(R.id.cl_btn_speed).setSelected(isOpen);
		getChartView().setTateRateShown(isOpen);
		CustomSwitch speedSwitch = ((CustomSwitch)findViewById(R.id.sw_on_off));
		// Closing turns the switch off, so a reopened panel starts with the order button hidden.
		if (isOpen == false)
			speedSwitch.setChecked(false);

		// This path only ever yields HIDDEN or ENABLED, never DISABLED.
		OrderController.ButtonState state = OrderController.ButtonState.HIDDEN;
		if (isOpen && isSpeedSwitchOn())
			state = OrderController.ButtonState.ENABLED;
		updateZenkessaiButton(state, isAnimationEnable);

		// Without animation, no snapshot is played, so onAnimationEnd and its chart resize are not
		// triggered from here.
		if (isAnimationEnable == false)
			return;

		Animation animation;
		if (isOpen)
		{
			// The news title stays hidden during the slide; onAnimationEnd shows it again and
			// restarts the marquee.
			findViewById(R.id.TextView_title_news).setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_speed_news).startAnimation(newsSlideIn);
			findViewById(R.id.layout_speed_left).startAnimation(leftSlideIn);
			findViewById(R.id.layout_speed_right).startAnimation(rightSlideIn);
			findViewById(R.id.layout_speed_zenkessai).startAnimation(rightSlideIn);
			animation = speedOpenSnapshot;
		}
		else
		{
			findViewById(R.id.layout_speed_news).startAnimation(newsSlideOut);
			findViewById(R.id.layout_speed_left).startAnimation(leftSlideOut);
			findViewById(R.id.layout_speed_right).startAnimation(rightSlideOut);
			findViewById(R.id.layout_speed_zenkessai).startAnimation(rightSlideOut);
			animation = speedCloseSnapshot;
		}
		playChartSnapshot(animation);
	}

	/**
	 * Slides a bitmap of the chart instead of the live view. Nothing is drawn when the chart has
	 * no data; the end handler then runs once the views are laid out.
	 */
	private void playChartSnapshot(final Animation animation)
	{
		if (getChartView().hasData() == false)
		{
			getChartView().post(new Runnable()
			{
				@Override
				public void run()
				{
					onAnimationEnd(animation);
				}
			});
			return;
		}

		View chartFrame = findViewById(R.id.chart_frame);
		// The bitmap matches chart_frame's current size and covers the live chart while it slides;
		// onAnimationEnd hides it once the slide is over.
		Bitmap chartSnapshot = getChartView().renderBitmap(chartFrame.getWidth(), chartFrame.getHeight());
		ImageView imageView = (ImageView)findViewById(R.id.chart_animation_image);
		imageView.setImageBitmap(chartSnapshot);
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(animation);
	}

	/**
	 * Fades the button in and plays the pulse frames as its background.
	 */
	private void showZenkessaiButton()
	{
		View zenkessaiButton = findViewById(R.id.btn_zenkessai);
		zenkessaiButton.setVisibility(View.VISIBLE);
		zenkessaiButton.startAnimation(zenkessaiFadeIn);
		zenkessaiButton.setBackgroundDrawable(zenkessaiPulse);
		zenkessaiPulse.start();
	}

	@Override
	public void setupViews()
	{
		super.setupViews();

		// The news panel slides by a fixed 242 dp in pixels, and the side panels and snapshot
		// slide by the full chart width. getChartWidth is read once here, so all animations keep
		// the width measured at setup.
		int dpOffset = ScreenInfo.getInstance().dpToPx(242.0);
		newsSlideOut = ChartAnimations.createSlideAnimation(0, -dpOffset);
		newsSlideIn = ChartAnimations.createSlideAnimation(-dpOffset, 0);
		leftSlideOut = ChartAnimations.createSlideAnimation(0, -getChartWidth());
		leftSlideIn = ChartAnimations.createSlideAnimation(-getChartWidth(), 0);
		rightSlideOut = ChartAnimations.createSlideAnimation(0, getChartWidth());
		rightSlideIn = ChartAnimations.createSlideAnimation(getChartWidth(), 0);
		speedOpenSnapshot = ChartAnimations.createSlideAnimation(0, -getChartWidth());
		speedCloseSnapshot = ChartAnimations.createSlideAnimation(-getChartWidth(), 0);
		// Only the two snapshot animations have this listener, so onAnimationEnd runs once per
		// open or close rather than once per panel.
		speedOpenSnapshot.setAnimationListener(this);
		speedCloseSnapshot.setAnimationListener(this);
		zenkessaiFadeIn = ChartAnimations.createZenkessaiAnimation();
		zenkessaiPulse = ChartAnimations.createZenkessaiFrames();
		zenkessaiPulse.setEndCallback(this);

		boolean isOpen = consumePendingSpeed();
		// A pending open is applied with animation and a closed start without. The open state is
		// also copied to the controller's reconnectPending.
		setSpeedPanelVisible(isOpen, isOpen);
		tradeController.reconnectPending = isOpen;
	}

	@Override
	public void toggleSpeedPanel()
	{
		// The inverse of the current state is requested. Afterwards isRefreshNeeded shows the
		// result, so positions reload only when the panel really opened. Example: closed,
		// agreement passes, button becomes selected, reloadTategyoku runs.
		setSpeedPanelVisible(!isRefreshNeeded(), true);
		if (isRefreshNeeded())
			tradeController.reloadTategyoku();
	}

	@Override
	protected int getArrowDownRes()
	{
		return R.drawable.main_015_lb_arrow_down_blue;
	}

	@Override
	protected int getArrowUpRes()
	{
		return R.drawable.main_015_lb_arrow_up_red;
	}

	/**
	 * Returns early when the state is unchanged. HIDDEN maps to INVISIBLE, so the button keeps its
	 * layout space. Only a change from hidden to a visible state animates; ENABLED and DISABLED
	 * swap silently.
	 */
	protected void updateZenkessaiButton(OrderController.ButtonState state, boolean isAnimationEnable)
	{
		OrderController.ButtonState currentState = getZenkessaiButtonState();
		if (currentState == state)
			return;

		View zenkessaiButton = findViewById(R.id.btn_zenkessai);
		zenkessaiButton.setVisibility(state == OrderController.ButtonState.HIDDEN? View.INVISIBLE : View.VISIBLE);
		zenkessaiButton.setEnabled(state == OrderController.ButtonState.ENABLED);
		if (isAnimationEnable == false)
			return;

		if (currentState == OrderController.ButtonState.ENABLED && state == OrderController.ButtonState.DISABLED)
			return;
		if (currentState == OrderController.ButtonState.DISABLED && state == OrderController.ButtonState.ENABLED)
			return;

		if (state != OrderController.ButtonState.HIDDEN)
			showZenkessaiButton();
	}

	@Override
	protected boolean shouldLoadData()
	{
		return true;
	}

	@Override
	protected boolean shouldRefresh()
	{
		return true;
	}

	@Override
	protected boolean shouldUpdateAsk()
	{
		return true;
	}

	@Override
	public void onRatesLoaded(Class<?> sender, RateList result)
	{
		super.onRatesLoaded(sender, result);
		tradeController.applyRateListOnUi(sender, result);
	}

	@Override
	protected boolean shouldUpdateHeader()
	{
		return false;
	}

	@Override
	protected HeadLinePanel createRefresher()
	{
		return new LandscapeHeadlineDrawer(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Keys the controller consumes never reach the default dispatch.
		if (tradeController.handleKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public CurrencyPair getPair()
	{
		// The pair and the position id both come from the controller's order settings, not from
		// the chart.
		return tradeController.getPairSettings();
	}

	@Override
	public long getPositionId()
	{
		return tradeController.getSuuryouValue();
	}

	@Override
	protected int getIconResId()
	{
		return R.drawable.main_015_ask;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Also runs, through a posted Runnable, when the chart had no data to snapshot. It hides
		// the snapshot and resizes the chart for the new panel state.
		findViewById(R.id.chart_animation_image).setVisibility(View.INVISIBLE);
		updateChartSize();

		MarqueeView marqueeView = (MarqueeView)findViewById(R.id.TextView_title_news);
		marqueeView.setVisibility(View.VISIBLE);
		marqueeView.startMarquee();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onClick(View view)
	{
		// The controller gets each click first; only clicks it does not consume reach the chart
		// handling in the base class.
		if (tradeController.onClick(view))
			return;
		super.onClick(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		tradeController.loadConfig();
		super.onCreate(savedInstanceState);
		// finish() in the base sets finished, for example when setupChart leaves because the
		// screen is portrait. In that case the controller's views are never set up.
		if (finished == true)
			return;

		tradeController.initViews(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		tradeController.cancelTimers();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The controller's pool runs only while the screen is resumed: it starts in onResume and
		// shuts down in onPause.
		super.onPause();
		tradeController.shutdownPool();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		tradeController.startPool();
	}

	@Override
	public void run()
	{
		// End callback of the pulse frames; it replaces the animated background with the normal
		// selector.
		findViewById(R.id.btn_zenkessai).setBackgroundResource(R.drawable.main_015_btn_zenkessai_selector);
	}

	@Override
	protected boolean hasSidePanel()
	{
		// The side panel is present exactly when the speed panel is open.
		return isRefreshNeeded();
	}

	@Override
	public boolean isRefreshNeeded()
	{
		View speedButton = findViewById(R.id.cl_btn_speed);
		// Before the layout is inflated the button is missing, so the panel counts as closed.
		return (speedButton == null)? false : speedButton.isSelected();
	}

	@Override
	protected void onPrepareChartIntent(Intent intent)
	{
		// The quantity extra is added only while the speed panel is open.
		if (isRefreshNeeded() == false)
			return;
		tradeController.putSuuryouExtra(intent);
	}

	@Override
	public void updateChartSize()
	{
		// Here chartWidth is still the inherited field, used as the side panel width; the local
		// declared on the next line shadows it afterwards. Example: frame 1280 px, field 400,
		// panel open, gives a chart 880 px wide.
		int sidePanelWidth = hasSidePanel()? chartWidth : 0;
		int chartWidth = findViewById(R.id.FrameLayout01).getWidth() - sidePanelWidth;
		int chartHeight = findViewById(R.id.chart_main).getHeight();

		// Taller than wide: keep the speed panel state for the next setup
		if (chartWidth < chartHeight)
		{
			// The state is stored in the static flag because this activity is left and the next
			// setup reads it.
			pendingSpeedOpen = isRefreshNeeded();
			backFromLandscapeChart();
			return;
		}
		getChartView().setSize(chartWidth, chartHeight);
	}

	/**
	 * Connects the shared order logic to this screen: rates go to the chart view, and button state
	 * goes to the order button.
	 */
	private class LandscapeTradeController extends OrderController
	{
		public LandscapeTradeController(MultiFeedActivity activity)
		{
			super(activity);
		}

		@Override
		protected void reloadTategyoku()
		{
			// Set before the request, so a screen rebuilt while positions reload comes back with
			// the panel open.
			pendingSpeedOpen = true;
			requestTategyokuList(true, false, false);
		}

		@Override
		protected void onBidRateChanged(double rate)
		{
			getChartView().setTateBidRate((float)rate);
		}

		@Override
		protected void onAskRateChanged(double rate)
		{
			getChartView().setTateAskRate((float)rate);
		}

		@Override
		protected DialogInterface.OnClickListener createAgreeYesListener()
		{
			return new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The agreement is saved even when the activity is finishing. Only a live
					// activity then opens the panel with animation and reloads positions.
					OrderController.saveAgreeFlag(ChartActivityLandscape.this, true);
					if (ChartActivityLandscape.this.isFinishing())
						return;

					ChartActivityLandscape.applySpeedState(ChartActivityLandscape.this, true, true);
					ChartActivityLandscape.getController(ChartActivityLandscape.this).reloadTategyoku();
				}
			};
		}

		@Override
		protected DialogInterface.OnClickListener createAgreeNoListener()
		{
			// Declining changes nothing, so the panel stays as setSpeedPanelVisible left it after
			// the failed agreement check.
			return new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			};
		}

		@Override
		protected void updateOrderButtonEnabled(OrderController.ButtonState state, boolean isAnimationEnable)
		{
			ChartActivityLandscape.this.updateZenkessaiButton(state, isAnimationEnable);
		}

		@Override
		protected int getDefaultTextColor()
		{
			// As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
			return -1;
		}

		@Override
		protected Class<?> getLockActivityClass()
		{
			return MainSpeedLockMessageActivityLandscape.class;
		}

		@Override
		protected int getButtonBackground(boolean isOn)
		{
			return isOn
				? R.drawable.main_015_frm_pips_on
				: R.drawable.main_015_frm_pips_off;
		}

		@Override
		protected int getRyoudateBackground(boolean isOn)
		{
			return isOn
				? R.drawable.main_015_frm_ryoudate_on
				: R.drawable.main_015_frm_ryoudate_off;
		}

		@Override
		protected int getSuffixResId()
		{
			return R.string.main_021_text_suffix_lots_short;
		}

		@Override
		protected String getFlavorSuffix()
		{
			return "-SPC";
		}

		@Override
		public void openLogin()
		{
			// This screen finishes first; the redirect handler is installed before the login
			// screen starts, so the login can return here.
			finishActivity();
			Intent intent = new Intent(new Intent(ChartActivityLandscape.this, LoginActivityRot.class));
			LoginActivity.LoginHandler loginHandler = new LandscapeLoginRedirect();
			LoginActivity.setHandlerOrDefault(loginHandler);
			startScreen(intent);
		}

		@Override
		public boolean isActivityBusy()
		{
			// The controller also counts as busy while the chart's data handler is loading.
			return super.isActivityBusy() || ChartActivityLandscape.this.dataHandler.isLoading();
		}
	}

	/**
	 * After login, goBack reopens this screen with EXTRA_IS_SPEED set, which consumePendingSpeed
	 * reads to reopen the panel.
	 */
	static private class LandscapeLoginRedirect extends LoginActivity.LoginHandler
	{
		@Override
		public void goBack(LoginActivity activity)
		{
			activity.finish();
			Intent intent = new Intent(new Intent(activity, ChartActivityLandscape.class));
			intent.putExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, true);
			activity.startActivity(intent);
		}

		@Override
		public void goToAuthenticator(LoginActivity activity)
		{
			activity.finish();
			activity.startActivity(new Intent(new Intent(activity, GoogleAuthenticatorInputActivity.class)));
		}
	}

	static private class LandscapeHeadlineDrawer extends HeadLinePanel
	{
		public LandscapeHeadlineDrawer(Activity activity)
		{
			super(activity);
		}

		@Override
		protected void showNewsTitle(String newsTitle, boolean isUpdated)
		{
			DebugLog.logVerbose(HeadLinePanel.LOG_TAG, "HeadLineDrawerChartSpeed#setText: " + newsTitle);
			// A null title is ignored, and so is an unchanged one, so the marquee does not restart
			// for a repeated headline.
			if (newsTitle == null)
				return;

			MarqueeView titleNews = (MarqueeView)activity.findViewById(R.id.TextView_title_news);
			if (newsTitle.equals(titleNews.getText()))
				return;

			// Updated headlines are drawn light red; the others are drawn white.
			titleNews.setTextColor(isUpdated? 0xffff8080 : 0xffffffff);
			titleNews.setText(newsTitle);
			titleNews.setVisibility(View.VISIBLE);
			titleNews.startMarquee();
		}
	}
}
