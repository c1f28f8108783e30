/*
 * Basic settings screen built as one ListView of Row objects that all share a single row layout;
 * each Row subclass reveals one section of it. buildRows creates the switch rows, headers,
 * separators, a navigation row and currency-pair rows. loadConfig then copies the saved
 * configuration into the switch rows, and saveConfig writes them back when the save button is
 * pressed. goBack picks the next screen from the speed-order setting and two static lock flags,
 * which finish() clears.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import java.util.ArrayList;
import java.util.List;

import app.alert.DebugLog;
import app.quote.CurrencyPair;

public class BasicSettingActivity extends ReturnToPreviousActivity
		implements View.OnClickListener {

	private static final String TAG5 = BasicSettingActivity.class.getName();

	private LayoutInflater inflater;

	private List<Row> rows;

	private SwitchRow skipConfirmRow;

	private SwitchRow saveConditionRow;

	private SwitchRow speedUseRow;

	/**
	 * Set from outside through setSpeedLocked. When true, goBack opens a speed-order screen
	 * instead of returning normally. Reset in finish.
	 */
	private static boolean speedLocked;

	/**
	 * Set through setLandscapeLocked. When true and speedLocked is false, goBack opens the
	 * landscape chart or its lock message. Reset in finish.
	 */
	private static boolean landscapeLocked;



	public class RowAdapter extends ArrayAdapter<Row> {

		public RowAdapter(Context context, int resourceId, List<Row> list) {

			super(context, resourceId, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			Row row = getItem(position);

			// Every row type binds into the same layout, so a recycled view from any row type can
			// be reused here.
			view = row.bindView(view);

			return view;
		}
	}

	private void loadConfig() {

		BeldanorConfigManager.getInstance().loadFromPreferences(this);

		BeldanorConfig config = BeldanorConfigManager.getInstance().getConfig();

		// The switch rows must already exist, so buildRows has to run before this method, as
		// onCreate does.
		skipConfirmRow.checked = config.isNoConfirm();

		saveConditionRow.checked = config.isSaveCondition();

		speedUseRow.checked = config.isEnableSpeed();
	}

	private List<Row> buildRows() {

		skipConfirmRow = new SwitchRow(getString(R.string.main_037_text_skip_confirm));
		saveConditionRow = new SwitchRow(getString(R.string.main_037_text_save_condition));
		speedUseRow = new SwitchRow(getString(R.string.main_037_text_speed_use));

		List<Row> list = new ArrayList<Row>();

		list.add(new HeaderRow(getString(R.string.main_037_text_trade),
				0xff595959));

		list.add(skipConfirmRow);
		// A bare Row shows only the divider section and acts as a separator.
		list.add(new Row());

		list.add(saveConditionRow);
		list.add(new Row());

		list.add(new NavigationRow(getString(R.string.main_037_text_douji)));

		//スピード注文：
		list.add(new HeaderRow(getString(R.string.main_037_text_speed),
				0xff595959));

		list.add(speedUseRow);
		list.add(new Row());

		List<CurrencyPair> pairs = new ArrayList<CurrencyPair>();

		// Quoted pairs are collected two at a time into one PairRow. For example, if A, B and C
		// are quoted and C is the last pair, the rows are (A, B) and (C, NONE). A single pending
		// pair is emitted only when the loop reaches the pair marked as last.
		for (CurrencyPair p : CurrencyPair.getOrderedPairs()) {

			if (p.isQuoted()) {
				pairs.add(p);
			}

			//2個揃ったら行を追加する。最後のペアが余った場合は片側のみ。
			if (pairs.size() == 2) {
				list.add(new PairRow(pairs.get(0), pairs.get(1)));
				pairs.clear();
			} else if (pairs.size() == 1 && p.isLastPair()) {
				list.add(new PairRow(pairs.get(0), CurrencyPair.NONE));
			}
		}
		return list;
	}

	private void saveConfig() {

		BeldanorConfig config = BeldanorConfigManager.getInstance().getConfig();

		config.setNoConfirm(skipConfirmRow.checked);

		config.setSaveCondition(saveConditionRow.checked);

		config.setEnableSpeed(speedUseRow.checked);

		BeldanorConfigManager.getInstance().saveToPreferences(this);
	}

	public static void setSpeedLocked(boolean locked) {

		speedLocked = locked;
	}

	public static void setLandscapeLocked(boolean locked) {

		landscapeLocked = locked;
	}

	public class Row {

		public String title;

		public boolean checked;

		public CurrencyPair pairLeft;

		public CurrencyPair pairRight;

		public View bindView(View view) {

			if (view == null) {
				// Sections are hidden on every bind, not only on inflate, so a recycled view never
				// shows a section left over from another row type.
				view = inflater.inflate(R.layout.basic_setting_row, null);
				DebugLog.logVerbose(TAG5, "inflate");
			}
			//初期状態の設定
			view.findViewById(R.id.layout_000).setVisibility(View.GONE);
			view.findViewById(R.id.layout_001).setVisibility(View.GONE);
			view.findViewById(R.id.layout_002).setVisibility(View.GONE);
			view.findViewById(R.id.layout_003).setVisibility(View.GONE);
			view.findViewById(R.id.layout_div).setVisibility(View.GONE);

			bindContents(view);

			return view;
		}

		public void bindContents(View view) {

			view.findViewById(R.id.layout_div).setVisibility(View.VISIBLE);
		}

	}

	public class HeaderRow extends Row {

		private int color;

		public HeaderRow(String title, int color) {

			this.title = title;

			this.color = color;
		}

		@Override
		public void bindContents(View view) {

			view.findViewById(R.id.layout_002).setVisibility(View.VISIBLE);

			view.findViewById(R.id.layout_002).setBackgroundColor(color);

			((TextView) view.findViewById(R.id.text_002)).setText(title);

		}
	}

	public class SwitchRow extends Row
			implements CompoundButton.OnCheckedChangeListener {

		public SwitchRow(String title) {

			this.title = title;
		}

		@Override
		public void bindContents(View view) {

			view.findViewById(R.id.layout_000).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.space)).setText(title);
			final CustomSwitch comp = ((CustomSwitch) view.findViewById(R.id.comp));
			// The listener is set before setChecked so that the change event from a recycled
			// switch updates this row, not the row that previously owned the view.
			comp.setOnCheckedChangeListener(this);
			comp.setChecked(checked);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only the row's field changes. The configuration is written only by saveConfig.
			this.checked = isChecked;
		}
	}

	public class NavigationRow extends Row
			implements View.OnClickListener, View.OnTouchListener {

		public NavigationRow(String title) {

			this.title = title;
		}

		@Override
		public void bindContents(View view) {

			view.findViewById(R.id.layout_001).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.main_037_text_001)).setText(title);

			View layout_001 = view.findViewById(R.id.layout_001);

			layout_001.setOnClickListener(this);
			layout_001.setOnTouchListener(this);
		}

		@Override
		public void onClick(View v) {

			DebugLog.logVerbose(TAG5, "onClick:" + v.getId());

			Intent intent = new Intent(BasicSettingActivity.this, BasicSettingDetailActivity.class);
			// The navigation row sends NONE's ordinal as an int under "PAIR", whereas pair buttons
			// send the pair's name as a string.
			intent.putExtra("PAIR", CurrencyPair.NONE.ordinal());

			startActivity(intent);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int color = 0x00000000;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					color = Color.rgb(0xff, 0x90, 0x1c);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					color = 0xff202020;
					break;
				default:
					// Other actions, such as moves, leave the background unchanged.
					return false;
			}

			v.setBackgroundColor(color);
			// Returning false lets the click listener still receive the tap after the highlight is
			// drawn.
			return false;
		}
	}

	public class PairRow extends Row implements View.OnClickListener {

		public PairRow(CurrencyPair pairLeft, CurrencyPair pairRight) {

			this.pairLeft = pairLeft;

			this.pairRight = pairRight;
		}

		@Override
		public void bindContents(View view) {

			view.findViewById(R.id.layout_003).setVisibility(View.VISIBLE);

			bindPairButton(view, pairLeft, R.id.btn_pair_00);

			bindPairButton(view, pairRight, R.id.btn_pair_01);
		}

		public void bindPairButton(View view, CurrencyPair pair, int btnid) {

			final Button btn = (Button) view.findViewById(btnid);

			btn.setTag(pair);

			btn.setText(pair.getName(view.getContext()));

			btn.setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);

			btn.setOnClickListener(this);

			// A NONE pair keeps its button INVISIBLE, so it still occupies its slot but cannot be
			// seen.
			btn.setVisibility(pair == CurrencyPair.NONE ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {

			DebugLog.logVerbose(TAG5, "onClick:" + v.getId());

			CurrencyPair curPair;

			// The pair comes from the tag set in bindPairButton, so a recycled button always opens
			// the pair it currently shows.
			curPair = (CurrencyPair) v.getTag();

			Intent intent = new Intent(BasicSettingActivity.this,
					BasicSettingPairActivity.class);

			intent.putExtra("PAIR", curPair.name());

			startActivity(intent);
		}
	}

	private void openActivity(final Class<?> cls) {

		// finish() also clears both lock flags before the next screen is started.
		this.finish();

		final Intent intent = new Intent(this, cls);

		startActivity(intent);
	}

	@Override
	public void goBack() {

		BeldanorConfig config = BeldanorConfigManager.getInstance().getConfig();
		DebugLog.logVerbose(TAG5,
				config.isEnableSpeed() + ":" + speedLocked + ":"
						+ ForexAndroidApplication.getInstance().getMainActivityClass().getName()
		);

		// This check comes first: if speed orders are off while the main screen class is
		// MainSpeedActivity, the trade screen opens even when a lock flag is set.
		if (!config.isEnableSpeed()) {
			//スピード注文が無効になった場合、通常の取引画面へ戻る
			if (ForexAndroidApplication.getInstance().getMainActivityClass()
					== MainSpeedActivity.class) {

				openActivity(MainTradeActivity.class);
				return;
			}

		}

		if (speedLocked) {
			if (config.isEnableSpeed()) {
				openActivity(MainSpeedActivity.class);
			} else {
				openActivity(MainSpeedLockMessageActivity.class);
			}
			return;

		}

		if (landscapeLocked) {
			if (config.isEnableSpeed()) {
				// finish() is called directly here, so the lock flags are cleared before the
				// landscape chart starts in speed mode.
				finish();

				Intent intent = new Intent(this, ChartActivityLandscape.class);
				intent.putExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, true);
				startActivity(intent);

			} else {
				openActivity(MainSpeedLockMessageActivityLandscape.class);
			}
			return;
		}


		super.goBack();
	}

	@Override
	public void finish() {
		super.finish();

		speedLocked = false;
        landscapeLocked = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Intentional fall-through: saving continues into the back action, so btn02 saves and
			// then leaves, while btn01 only leaves.
			case R.id.btn02:
				saveConfig();
				//保存後、戻る
			case R.id.btn01:
				this.goBack();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.basic_setting);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Rows must be built before loadConfig, which writes into the switch rows created here.
		rows = buildRows();

		loadConfig();

		RowAdapter adapter = new RowAdapter(this, 0, rows);

		final ListView listView = (ListView) findViewById(R.id.listView);

		listView.setAdapter(adapter);

		new ScrollArrowVisibilityListener(this, R.id.listView,
				R.id.scroll_arrow_up, R.id.scroll_arrow_down);
	}
}
