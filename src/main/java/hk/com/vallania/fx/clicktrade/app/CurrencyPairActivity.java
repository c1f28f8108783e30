/*
 * Shows the quoted currency pairs with live rates and lets the user pick one as the current pair.
 * On each resume, displayList builds rows either from the saved bundle after a rotation or from
 * the stored pair configuration. startRateUpdates then runs a poller: onData copies incoming rates
 * into the matching rows and enables taps, and onFailure hides the loading block and shows a
 * dialog. Polling stops in onPause and restarts on a reconnect action. Tapping a row saves its
 * pair as current and returns home; back returns home without saving.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairConfig;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairConfigManager;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorType;
import app.quote.AltQuotePoller;
import app.quote.AppUtils;
import app.quote.QuoteListener;
import app.quote.QuotePoller;
import app.quote.RateRow;
import app.quote.RateRowAdapter;

import java.util.ArrayList;
import java.util.List;

public class CurrencyPairActivity extends BaseActivity implements QuoteListener<RateList>,
		AdapterView.OnItemClickListener, DialogManager.ActionCallback, View.OnClickListener {
	private static final String TAG = CurrencyPairActivity.class.getName();

	private Handler mHandler;
	private ListView mListView;
	private RateRowAdapter mAdapter;
	private List<RateRow> mList;
	private Bundle mSavedInstanceState;
	private boolean mIsEditReturn;
	private View mBlockView;

	private AltQuotePoller<RateList> mUpdater;

	/**
	 * Reloads the pair configuration from preferences and makes one row per remaining pair that is
	 * quoted; each row holds only its pair until onData fills in rates.
	 */
	private List<RateRow> getSetup() {
		CurrencyPairConfigManager.getInstance().loadFromPreferences(this);
		List<CurrencyPairConfig> configs = CurrencyPairConfigManager
				.getInstance().getVisibleConfigs();
		CurrencyPairConfigManager.removeHidden(configs);
		List<RateRow> rows = new ArrayList<RateRow>();
		for (CurrencyPairConfig config : configs) {
			RateRow row = new RateRow();
			// Assigns the pair and tests it in one step, so unquoted pairs are dropped before the
			// row is added.
			if (!(row.pair = (config.getPair())).isQuoted())
				continue;
			rows.add(row);
			DebugLog.logVerbose(TAG, "setup:" + row.pair);
		}
		return rows;
	}

	/**
	 * Rebuilds rows in the order onSaveInstanceState wrote them; a missing BUNDLE_SIZE reads as 0
	 * and gives an empty list.
	 */
	private List<RateRow> restore(Bundle bundle) {
		List<RateRow> rows = new ArrayList<RateRow>();
		for (int index = 0, count = bundle.getInt("BUNDLE_SIZE"); index < count; ++index) {
			RateRow row = new RateRow();
			row.restoreFromBundle(bundle, index);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Falls back to MainTradeActivity when MainActivity has no last activity class.
	 */
	private Class<?> getHomeClass() {
		Class<?> homeClass = MainActivity.getLastActivityClass();
		if (homeClass == null)
			return MainTradeActivity.class;
		return homeClass;
	}

	private void reloadPairsAndRows() {
		displayList(false);
	}

	private void displayList(final boolean isOrientationChanged) {
		// A rotation restore reads mSavedInstanceState, so that bundle must still be set when this
		// runs from onResume.
		mList = isOrientationChanged ? restore(mSavedInstanceState) : getSetup();
		mAdapter = new RateRowAdapter(this, 0, mList);
		// A new handler is bound to each new adapter, so refresh messages from onData redraw the
		// adapter now on screen.
		mHandler = AppUtils.createRefreshHandler(mAdapter);
		mListView.setAdapter(mAdapter);
		mBlockView = hideView(mBlockView);
		// Restored rows already hold rates, so they accept taps at once. Fresh rows stay disabled
		// until onData enables them.
		mAdapter.setEnabled(isOrientationChanged);
	}

	private void openActivity(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	private void startRateUpdates() {
		startRateUpdates(false);
	}

	private void startRateUpdates(boolean showBlock) {
		// Stopping first keeps at most one poller running, since each call creates a fresh one.
		stopRateUpdates();
		if (showBlock) {
			// Hiding any earlier block first keeps loading blocks from stacking when this is
			// called again.
			mBlockView = hideView(mBlockView); // hide any previous loading block
			mBlockView = showLoading(this);
		}
		mUpdater = new AltQuotePoller<RateList>() {
			@Override
			public RateList createSession() {
				return RateList.create();
			}
		};
		mUpdater.start(this, QuotePoller.getQuoteReloadTime(this));
	}

	private void exitToHome() {
		finish();
		openActivity(getHomeClass());
	}

	private void stopRateUpdates() {
		if (mUpdater == null)
			return;
		mUpdater.stop();
		mUpdater = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down and consumed, so it goes to the home activity instead of the
		// default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitToHome();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean isOrientationLocked() {
		return false;
	}

	@Override
	public void onAction(DialogInterface dialog, DialogManager.DialogAction type) {
		switch (type) {
			case ACTION_RECONNECT:
				// A reconnect rebuilds rows from the configuration, not from any bundle, and
				// restarts polling without a loading block.
				reloadPairsAndRows();
				startRateUpdates();
				break;
			case ACTION_FINISH_APP:
				finishAll();
				break;
		}
	}

	@Override
	public void onFailure(ErrorInfo error) {
		DebugLog.logVerbose(TAG, "onError: " + error);
		mBlockView = hideView(mBlockView);
		// Polling keeps running for ErrorType.A
		if (error.getType() != ErrorType.A)
			stopRateUpdates();
		AppUtils.showPollResultDialog(this, error, this);
	}

	@Override
	public void onData(RateList rateList) {
		DebugLog.logVerbose(TAG, "update:" + rateList.getLanguage());
		mBlockView = hideView(mBlockView);
		// Rates that fail to parse, are not trade-enabled, are unquoted or have no row in mList
		// are skipped; incoming rates update rows but never add them.
		for (RateList.Rate rate : rateList.getRates()) {
			RateRow row = new RateRow();
			if (!row.parseRate(rate))
				continue;
			if (!rate.isTradeEnabled())
				continue;
			if (!row.pair.isQuoted())
				continue;
			RateRow existingRow = RateRow.findByPair(mList, row.pair);
			if (existingRow == null)
				continue;
			existingRow.updateFrom(row);
		}
		mAdapter.setEnabled(true);
		// Message 0 on the handler triggers the adapter refresh.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the edit screen started in onClick, which returns RESULT_OK only after
		// saving; the flag makes the next onResume reload the edited configuration instead of
		// rotation rows.
		if (requestCode == 0 && resultCode == RESULT_OK)
			mIsEditReturn = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnEdit:
				Intent intent = new Intent(this, CurrencyPairEditActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btnBack:
				exitToHome();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.currency_pair);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);

		new ScrollArrowVisibilityListener(this, R.id.listView, R.id.scroll_arrow_up, R.id.scroll_arrow_down);
		// Kept until onResume, which uses it to choose between restored and fresh rows.
		mSavedInstanceState = savedInstanceState;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugLog.logVerbose(TAG, "onItemClick:" + position);
		// Taps are ignored until rates have arrived or restored rows were shown.
		if (!mAdapter.getEnabled())
			return;
		CurrencyPairCurrentManager.getInstance().getCurrent()
				.setPair(mAdapter.getQuotedItem(position).pair);
		CurrencyPairCurrentManager.getInstance().saveToPreferences(this);
		exitToHome();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.logVerbose(TAG, "onPause");
		stopRateUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: a rotation bundle with BUNDLE_IS_ROTATE true and no edit return restores rows
		// and shows no block; after a saved edit the configuration is reloaded behind a loading
		// block.
		boolean isOriChange = !mIsEditReturn
				&& mSavedInstanceState != null
				&& mSavedInstanceState.getBoolean("BUNDLE_IS_ROTATE", false);
		boolean showBlock = !isOriChange;
		DebugLog.logVerbose(TAG, "onResume: rotate = " + isOriChange);
		displayList(isOriChange);
		startRateUpdates(showBlock);
		// Cleared so a later resume, such as returning from the background, builds fresh rows from
		// the configuration.
		mSavedInstanceState = null;
		mIsEditReturn = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAdapter == null)
			return;
		// Nothing is saved while rows are disabled, so a rotation before the first rates arrive
		// rebuilds from the configuration instead of restoring empty rows.
		if (!mAdapter.getEnabled())
			return;
		outState.putBoolean("BUNDLE_IS_ROTATE", true);
		outState.putInt("BUNDLE_SIZE", mList.size());
		for (int index = 0; index < mList.size(); ++index)
			mList.get(index).saveToBundle(outState, index);
	}
}
