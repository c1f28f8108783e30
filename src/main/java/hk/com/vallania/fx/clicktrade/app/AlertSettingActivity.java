/*
 * Edits four price-alert slots and one economic-calendar alert. onCreate registers the switch
 * listeners and loads the stored AlertConfig into four PriceAlertTab holders and a CalendarTab. It
 * then shows the first slot and wires the tab groups and the clickable rows. Switches, the rate
 * keypad and picker results change only these holders. selectedTab decides which price slot
 * receives the pair, rate, sound and switch changes. Pickers are started with request codes 0 to
 * 3, and their results are copied back in onActivityResult. Nothing is persisted until
 * onClickSetting validates every holder and saveSettings writes them all back to preferences.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.alert.AppUtil;
import app.quote.AppUtils;
import app.quote.CurrencyPair;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AlertCalendarConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig;
import hk.com.vallania.fx.clicktrade.config.AlertPriceConfig.PriceSlot;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.ButtonSelectionGroup;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;

/** 価格アラートの設定ＵＩ。  */
public class AlertSettingActivity extends ReturnToPreviousActivity implements View.OnClickListener, View.OnTouchListener, ButtonSelectionGroup.SelectionListener {

	/**
	 * Both colors are read once, when the class is initialised, from the application's resources,
	 * so the application instance must already exist by then.
	 */
	private static final int ON_TEXT_COLOR = ForexAndroidApplication.getInstance().getResources().getColor(R.color.switch_text_blue);
	private static final int OFF_TEXT_COLOR = ForexAndroidApplication.getInstance().getResources().getColor(R.color.switch_text_red);

    // UI.
    private ViewFlipper flipper;

    // 通貨ペアアラート用
    private final int tabIndex0 = 0, tabIndex1 = 1, tabIndex2 = 2, tabIndex3 = 3;
    /**
     * One holder per price slot; loadSettings and saveSettings pair priceTabN with PriceSlot.NO_N.
     */
    private PriceAlertTab priceTab1 = new PriceAlertTab(PriceSlot.NO_1);
    private PriceAlertTab priceTab2 = new PriceAlertTab(PriceSlot.NO_2);
    private PriceAlertTab priceTab3 = new PriceAlertTab(PriceSlot.NO_3);
    private PriceAlertTab priceTab4 = new PriceAlertTab(PriceSlot.NO_4);
    /**
     * Null until onCreate calls selectTab(priceTab1). The switch listeners, the pair and sound
     * pickers and onActivityResult all dereference it.
     */
    private PriceAlertTab selectedTab;

    // 経済指標用
    private CalendarTab calendarTab = new CalendarTab();

    // キーボード関連
    private NumberInputController keyHandler = new NumberInputController();

    /** 指定の音インデックスに対応する表示文字列。 */
    public static String getSoundLabel(Context context, int soundIndex) {
        // Index 0 means no sound; any other index is formatted into the label, e.g. 2 gives
        // main_041_text_sound filled with 2.
        if (soundIndex == 0) {
            return context.getString(R.string.main_041_text_sound_none);
        } else {
            return context.getString(R.string.main_041_text_sound, soundIndex);
        }
    }

    /** 経済指標値（分前）。 */
    public static final int[] TIME_OPTIONS = {1, 3, 5, 10};

    /** 指定のインデックス値に表示されているべき経済指標値（分前）。 */
    public static String getTriggeredLabel(Context context, int timeIndex) {
        // timeIndex must lie in 0..3; for example, index 2 yields a label for 5 minutes.
        return context.getString(R.string.common_text_triggered, TIME_OPTIONS[timeIndex]);
    }

    /** 「アラート　売買　バイブレーション」の各スイッチに対する処理を登録する。 */
    private void bindSwitches() {
        // All five rows reuse one row layout with a label view "space" and a switch "comp", so
        // each row's label is set here.
        final View row1 = this.findViewById(R.id.row_alert);
        final View row2 = this.findViewById(R.id.row_buysell);
        final View row3 = this.findViewById(R.id.row_vibration);
        final View row4 = this.findViewById(R.id.row_alert_calendar);
        final View row5 = this.findViewById(R.id.row_vibration_calendar);

        ((TextView)row1.findViewById(R.id.space)).setText(R.string.main_040_text_alert);
        ((TextView)row2.findViewById(R.id.space)).setText(R.string.main_040_text_buysell);
        ((TextView)row3.findViewById(R.id.space)).setText(R.string.main_040_text_vibration);
        ((TextView)row4.findViewById(R.id.space)).setText(R.string.main_040_text_alert);
        ((TextView)row5.findViewById(R.id.space)).setText(R.string.main_040_text_vibration);

        final CustomSwitch switch1 = (CustomSwitch) row1.findViewById(R.id.comp);
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean value) {
                // Writes to whichever price tab is selected at the moment of the change, so the
                // slot switches apply to the visible slot.
                getSelectedTab(AlertSettingActivity.this).enabled = value;
            }
        });

        final CustomSwitch switch2 = (CustomSwitch) row2.findViewById(R.id.comp);
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean value) {
                getSelectedTab(AlertSettingActivity.this).buySell = value;
            }
        });

        final CustomSwitch switch3 = (CustomSwitch) row3.findViewById(R.id.comp);
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean value) {
                getSelectedTab(AlertSettingActivity.this).vibration = value;
            }
        });

        final CustomSwitch switch4 = (CustomSwitch) row4.findViewById(R.id.comp);
        switch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean value) {
            	// Calendar switches write to the single CalendarTab, independent of the selected
            	// price slot.
            	getCalendarTab(AlertSettingActivity.this).alertEnabled = value;
            }
        });

        final CustomSwitch switch5 = (CustomSwitch) row5.findViewById(R.id.comp);
        switch5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean value) {
            	getCalendarTab(AlertSettingActivity.this).vibrationEnabled = value;
            }
        });

        // The buy/sell switch gets its own texts, and its colors are assigned crosswise: the on
        // text uses the red-named color and the off text the blue-named one.
        switch2.setOnText(R.string.common_text_buysell_1);
        switch2.setOffText(R.string.common_text_buysell_2);

        switch2.setOnTextColor(OFF_TEXT_COLOR);
        switch2.setOffTextColor(ON_TEXT_COLOR);

    }
    
    /**
     * Accessors used by the anonymous listeners and inner classes to reach the activity's holders.
     */
    static CalendarTab getCalendarTab(AlertSettingActivity instance) {
    	return instance.calendarTab;
    }
    static PriceAlertTab getSelectedTab(AlertSettingActivity instance) {
    	return instance.selectedTab;
    }

    static NumberInputController getKeyHandler(AlertSettingActivity instance) {
    	return instance.keyHandler;
    }

	/** 設定をロード。 */
    private void loadSettings() {
        // Reloading from preferences makes the holders start from saved values. Edits are
        // discarded on cancel because only onClickSetting saves.
        AlertConfigManager.getInstance().loadFromPreferences(this);
        final AlertConfig config = AlertConfigManager.getInstance().getAlertConfig();

        // Each holder copies its slot's values; the holders are then edited independently of the
        // config until saveSettings.
        priceTab1.load(config.getPriceConfig(PriceSlot.NO_1));
        priceTab2.load(config.getPriceConfig(PriceSlot.NO_2));
        priceTab3.load(config.getPriceConfig(PriceSlot.NO_3));
        priceTab4.load(config.getPriceConfig(PriceSlot.NO_4));

        final AlertCalendarConfig calConfig = AlertConfigManager.getInstance().getAlertConfig().getCalendarConfig();

        calendarTab.load(calConfig);
    }

    /** 設定を保存。 */
    private void saveSettings() {
        // No reload here: the holders are written into the in-memory config held by the manager.
        final AlertConfig config = AlertConfigManager.getInstance().getAlertConfig();

        priceTab1.save(config.getPriceConfig(PriceSlot.NO_1));
        priceTab2.save(config.getPriceConfig(PriceSlot.NO_2));
        priceTab3.save(config.getPriceConfig(PriceSlot.NO_3));
        priceTab4.save(config.getPriceConfig(PriceSlot.NO_4));

        final AlertCalendarConfig calConfig = AlertConfigManager.getInstance().getAlertConfig().getCalendarConfig();

        calendarTab.save(calConfig);

        // Persists once, after all four price holders and the calendar holder have been copied
        // into the config.
        AlertConfigManager.getInstance().saveToPreferences(this);
    }

    /** タブボタンをまとめ、先頭を選択状態にする。 */
    private void setupTabs(int[] res) {
        // Each call builds its own group with this activity as listener, so slot buttons and the
        // price/calendar buttons both arrive at onSelectionChanged. Because the listener is set
        // after selectByIndex(0), the initial selection never reaches onSelectionChanged. onCreate
        // shows priceTab1 itself.
        ButtonSelectionGroup group = new ButtonSelectionGroup();
        group.addButtonsFromIds(this, res);
        group.selectByIndex(0);
        group.setListener(this);
    }

    /** 経済指標アラートの設定欄の現在の値を保持する。 */
    private class CalendarTab {

    	// UI用パラメータ
    	public int timeIndex, keizaiSoundIndex;
    	/**
    	 * Both switches default to off until load copies the stored values.
    	 */
    	public boolean alertEnabled = false, vibrationEnabled = false;
    	/** 設定から引き継ぐ。 */
    	public void load(AlertCalendarConfig config) {
    		alertEnabled = config.isEnabled();
    		vibrationEnabled = config.isVibrationOn();
    		// Stored minutes are converted to an index: 5 becomes 2, and a value not in
    		// TIME_OPTIONS becomes 0.
    		timeIndex = indexOfTimeOption(config.getTime());
    		keizaiSoundIndex = config.getSound();
    	}
    	/** 設定へ設定する。 */
    	public void save(AlertCalendarConfig config) {
    		config.setEnabled(alertEnabled);
    		config.setVibrationOn(vibrationEnabled);
    		// Converts the index back to minutes, e.g. index 3 saves 10.
    		config.setTime(TIME_OPTIONS[timeIndex]);
    		config.setSound(keizaiSoundIndex);
    	}

	    public boolean validate () {
	        // The calendar settings have no required field, so this check always passes.
	        return true;
	    }

	    /** 現在の設定を変更欄に反映する。 */
	    private void refreshViews() {

            ((CustomSwitch)AlertSettingActivity.this.findViewById(R.id.row_alert_calendar).findViewById(R.id.comp)).setChecked(alertEnabled);

            ((TextView) AlertSettingActivity.this.findViewById(R.id.text_time)).setText(getTimeLabel());

            ((TextView) AlertSettingActivity.this.findViewById(R.id.text_keizai_sound)).setText(AlertSettingActivity.getSoundLabel(AlertSettingActivity.this, keizaiSoundIndex));

            ((CustomSwitch)AlertSettingActivity.this.findViewById(R.id.row_vibration_calendar).findViewById(R.id.comp)).setChecked(vibrationEnabled);

        }

	    /** 表示されるべき経済指標値（分前）。 */
	    private String getTimeLabel() {
	        return AlertSettingActivity.getTriggeredLabel(AlertSettingActivity.this, timeIndex);
	    }


    }

    /**
     * Linear search over TIME_OPTIONS. An unmatched value such as 7 returns 0, so a later save
     * writes 1 minute.
     */
    public static int indexOfTimeOption(int time) {
    	for (int i=0; i < TIME_OPTIONS.length; i++) {
    		if (TIME_OPTIONS[i] == time) {
    			return i;
    		}
    	}
    	return 0;
    }

    /** 価格設定のときに表示されるタブの現在の値を保持する。 */
	public class PriceAlertTab implements NumberInputView.OnEnterListener, View.OnClickListener {
		/**
		 * Slot state shown on the price page; all switches start off until load runs.
		 */
		public boolean enabled = false, buySell = false, vibration = false;
    	public CurrencyPair currencyPair;
    	public String rateText;
    	public int soundIndex;
    	public PriceSlot alertSlot;

    	public PriceAlertTab(PriceSlot ps) {
    		alertSlot = ps;
    	}

    	/** 設定から引き継ぐ。 */
    	public void load(AlertPriceConfig config) {
    		enabled = config.isEnabled();
    		// The buy/sell switch is loaded from isActive and written back through setRateSell.
    		buySell = config.isActive();
    		vibration = config.isVibrationOn();
    		currencyPair = config.getPair();
    		soundIndex = config.getSound();
    		rateText = config.getRateText();
    	}

    	/** 設定へ設定する。 */
    	public void save(AlertPriceConfig config) {
    		config.setEnabled(enabled);
    		config.setRateSell(buySell);
    		config.setVibrationOn(vibration);
    		config.setPair(currencyPair);
    		config.setSound(soundIndex);
    		config.setRate(rateText);
    	}

    	/** 有効な場合は、価格が設定されていなければならない。 */
	    public boolean validate () {
	        // A disabled slot passes regardless of its rate.
	        if (!this.enabled) {
	            return true;
	        }

	        // Only an empty string fails; any other value, including null, counts as set.
	        if (!"".equals(this.rateText)) {
	            return true;
	        }

	        final String name = getString(R.string.main_040_text_rate);
	        // Shows an error naming the rate field; the false result stops validateAll at this
	        // slot.
	        AppUtils.showErrorDialog(AlertSettingActivity.this, name);
	        return false;
	    }

	    /** 価格設定エリアをクリックしてキーボード表示するときの処理。 */
	    @Override
		public void onClick(View view) {
	        // Only the rate field opens the keypad; it starts with the current rate and reports
	        // back to this tab.
	        if (view.getId() == R.id.editText) {
	            final String title = AlertSettingActivity.this.getString(R.string.main_040_text_rate);
	            getKeyHandler(AlertSettingActivity.this).showInputWithText(AlertSettingActivity.this, this.rateText, AlertPriceConfig.SOUND_MAX, title, "", false, this);
	        }
	    }
	    /** 価格設定で、ユーザーが数値を入力したときの処理。 */
	    @Override
		public void onEnter(double amount, NumberInputView.InputError[] errors) {
	        // 値がユーザーによって設定された時
	        String s;
	        // A null-input error clears the rate to an empty string; an enabled slot with that
	        // rate then fails validate.
	        if (NumberInputController.isNullError(amount, errors)) {
	            s = "";
	        } else {

	        	final CurrencyPair pair = this.currencyPair;
	            // The entered amount is truncated to the pair's precision and formatted with the
	            // same number of decimals.
	            final int precision = ForexAndroidApplication.getInstance().getPairPrecision(pair);
	            s = AppUtil.createDecimalFormat(precision).format(AppUtil.truncateDecimals(amount, precision));
	        }

	        this.rateText = s;

	        // The keypad is hidden before the redraw, so the page shows the new rate.
	        getKeyHandler(AlertSettingActivity.this).hideInput();
	        this.refreshViews();
	    }

	    /** 現在の設定を変更欄に反映する。 */
	    private void refreshViews() {
	        ((CustomSwitch)findViewById(R.id.row_alert).findViewById(R.id.comp)).setChecked(enabled);

	        final TextView pair = (TextView) findViewById(R.id.main_040_text_pair);
	        // currencyPair must be non-null here; it comes from the loaded config or the pair
	        // picker.
	        pair.setCompoundDrawablesWithIntrinsicBounds(this.currencyPair.getIconRes(), 0, 0, 0);
	        pair.setText(this.currencyPair.getName(AlertSettingActivity.this));

	        ((CustomSwitch)findViewById(R.id.row_buysell).findViewById(R.id.comp)).setChecked(buySell);

	        final EditText rateEditText = (EditText) findViewById(R.id.editText);
	        // The click listener is re-registered on every refresh, so tapping the rate field
	        // always reaches the tab currently shown.
	        rateEditText.setOnClickListener(this);
	        rateEditText.setText(this.rateText);

	        ((TextView) findViewById(R.id.text_sound)).setText(this.getSoundLabel());

	        ((CustomSwitch)findViewById(R.id.row_vibration).findViewById(R.id.comp)).setChecked(vibration);
	    }

	    /** 表示されるべき音の名前。 */
	    public String getSoundLabel() {
	        return AlertSettingActivity.getSoundLabel(AlertSettingActivity.this, this.soundIndex);
	    }

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_setting);

        // Holds the price and calendar pages; onSelectionChanged flips between them.
        this.flipper = (ViewFlipper) this.findViewById(R.id.layoutswitcher);

        // 「アラート　売買　バイブレーション」の各スイッチに対する処理を登録する。
        this.bindSwitches();

        // 設定のロード。
        this.loadSettings();
        // Must follow loadSettings so the first slot shows the loaded values, and it sets
        // selectedTab before any switch or picker can use it.
        this.selectTab(priceTab1);
        calendarTab.refreshViews();

        // 対応しているＵＩ要素のクリックに対し、それぞれ処理を登録する。
        final int[] array = {
            R.id.layout_pair_click, R.id.layout_sound_click, R.id.layout_time_click, R.id.layout_keizai_sound_click
        };

        // Each row gets a touch listener for the press highlight and a click listener that opens
        // its picker.
        for (int i = 0, l = array.length; i < l; i++) {
            final View view = this.findViewById(array[i]);
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }

        // 「設定　通貨単位　経済指標」のタブの処理を登録。
        this.setupTabs(new int[] { R.id.btn_alert_tab01, R.id.btn_alert_tab02, R.id.btn_alert_tab03, R.id.btn_alert_tab04 });
        // Second group for the price/calendar page buttons; its first button is selected at start,
        // matching the flipper's initial page.
        this.setupTabs(new int[] { R.id.tab_price, R.id.tab_calendar });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArrowControllingScrollView.reset(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ArrowControllingScrollView.initArrows(this);
        }
    }

    /** タブが選択されたときに、対応する設定欄へ切り替える。 */
    @Override
    public void onSelectionChanged(View newSelected, View newDeselected) {
        ArrowControllingScrollView.reset(this);
        PriceAlertTab tab = null;

        // Slot buttons pick a price holder; the price and calendar buttons change the flipper page
        // and return, leaving selectedTab unchanged.
        switch (newSelected.getId()) {
        case R.id.btn_alert_tab01:
            tab = priceTab1;
            break;

        case R.id.btn_alert_tab02:
            tab = priceTab2;
            break;

        case R.id.btn_alert_tab03:
            tab = priceTab3;
            break;

        case R.id.btn_alert_tab04:
            tab = priceTab4;
            break;

        case R.id.tab_price:
            // The page buttons move relative to the current page rather than to a fixed page
            // index.
            this.flipper.showPrevious();
            return;

        case R.id.tab_calendar:
            this.flipper.showNext();
            return;
        default:
            return;
        }

        // Reached only for the four slot buttons, so tab is non-null here.
        this.selectTab(tab);
    }

    private void selectTab(PriceAlertTab tab) {
        // 選択中のタブを記録する。
        this.selectedTab = tab;

        // 更新する。
        tab.refreshViews();
    }

    /** キーボード表示物に戻るボタンを対応させる。 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // The keypad handles the back key first; only when it declines does the normal handling
        // run.
        if (keyHandler.handleBackKey(ev)) {
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Highlights the row while pressed; up, cancel and outside restore the normal
                // background.
                view.setBackgroundColor(Color.rgb(255, 144, 28));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                view.setBackgroundResource(R.drawable.main_000_bg_h72);
                break;
        }
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied; a cancelled picker leaves the holders unchanged.
        switch (resultCode) {
        case RESULT_OK:
        	// Chooses which holder to redraw: true for the calendar, false for the selected price
        	// slot.
        	boolean b = true;
            switch (requestCode) {
            case 1:
                // 経済指標の時間設定。
                this.calendarTab.timeIndex = data.getExtras().getInt("TIME");
                break;
            case 0:
                // 通貨単位ペアの選択。
                final CurrencyPair cp = CurrencyPair.values()[data.getExtras().getInt("PAIR")];
                if (this.selectedTab.currencyPair != cp) {
                    this.selectedTab.rateText = "";
                }
                this.selectedTab.currencyPair = cp;
                b = false;
                break;
            case 2:
            	this.selectedTab.soundIndex = data.getExtras().getInt("SOUND");
                b = false;
                break;
            case 3:
            	// 経済指標のシャリン設定。
            	this.calendarTab.keizaiSoundIndex = data.getExtras().getInt("SOUND");
                break;

            // Unknown request codes return without redrawing anything.
            default: return;
            }
            
            if (b) {
            	this.calendarTab.refreshViews();
            } else {
            	this.selectedTab.refreshViews();
            }
            
            break;

        default:
            return;
        }
    }

    /**
     * packageName is only the extra key; the picker receives a title plus the current value under
     * that key.
     */
    private void startPickerForResult(Class<?> cls, int request, String packageName, int source) {
        final Intent intent = new Intent(this, cls);

        intent.putExtra("TITLE", getString(R.string.main_040_text_title));
        intent.putExtra(packageName, source);

        startActivityForResult(intent, request);
    }

    /**
     * Checks run in slot order and stop at the first failure, so at most one error dialog appears
     * per attempt.
     */
    private boolean validateAll() {
        if (!priceTab1.validate()) {
            return false;
        }
        if (!priceTab2.validate()) {
            return false;
        }
        if (!priceTab3.validate()) {
            return false;
        }
        if (!priceTab4.validate()) {
            return false;
        }
        if (!calendarTab.validate()) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
        	// Cancel goes back without saving, discarding every holder edit.
        	this.goBack();
            return;
        }

        int source;
        Class<?> cls;
        int request;
        String packageName;

        // Request codes must match the cases in onActivityResult: 0 for the pair, 2 for the slot
        // sound, 1 for the time, and 3 for the calendar sound. Both sound pickers share one class
        // and key, so only the request code tells the results apart.
        if (view.getId() == R.id.layout_pair_click) {
            source = this.selectedTab.currencyPair.ordinal();
            cls = AlertSettingPairActivity.class;
            request = 0;
            packageName = "PAIR";
        } else {
            if (view.getId() == R.id.layout_sound_click) {
                source = this.selectedTab.soundIndex;
                cls = AlertSettingSoundActivity.class;
                request = 2;
                packageName = "SOUND";
            } else {

                if (view.getId() == R.id.layout_time_click) {
                    source = this.calendarTab.timeIndex;
                    cls = AlertSettingTimeActivity.class;
                    request = 1;
                    packageName = "TIME";
                } else {

                    // Any other view id is ignored.
                    if (view.getId() != R.id.layout_keizai_sound_click) {
                        return;
                    }

                    source = this.calendarTab.keizaiSoundIndex;
                    cls = AlertSettingSoundActivity.class;
                    request = 3;
                    packageName = "SOUND";
                }
            }
        }

        startPickerForResult(cls, request, packageName, source);
    }

    public void onClickSetting(View view) {

        // On failure the screen stays open with all edits kept in the holders.
        if (!validateAll()) {
            return;
	    }

        this.saveSettings();

        this.goBack();
    }
}
