/*
 * Shows four server-backed lists in one view flipper, one list per Tab constant: TATE_SUM,
 * TATE_LIST, CHU_LIST and YAK_HIST. Each Tab builds a handler that makes a request from the static
 * filter fields. The handler blocks for the response, draws it into the owning activity's list and
 * stores it in a static cache. onStart selects the saved tab, redraws the caches when the intent
 * carries CANCEL_TYPE, and starts a one-off load; onResume subscribes a reloading handler for the
 * same tab. Filter choices travel to the filter screens as intent extras and come back as extras
 * read in setupFilterButtons. Rate updates recompute the estimate columns of the two tategyoku
 * lists in place.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import app.beldanor.ActionBuilder;
import app.beldanor.ActionSource;
import app.beldanor.BeldanorListAdapter;
import app.beldanor.TategyokuDetailRow;
import app.beldanor.TategyokuSummaryRow;
import app.beldanor.YakujoHistoryRow;
import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.reload.ReferenceShortSpanReloadInterval;
import app.request.DelegatingHandler;
import app.request.RequestHandler;
import app.request.RequestTask;
import app.trade.request.OrderKey;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.BeldanorList;
import hk.com.vallania.fx.clicktrade.http.BeldanorList.Beldanor;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.RateList.Rate;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.http.Session;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList.TategyokuDetail;
import hk.com.vallania.fx.clicktrade.http.YakujoList;
import hk.com.vallania.fx.clicktrade.http.YakujoList.Yakujo;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.CustomListView;
import hk.com.vallania.fx.clicktrade.view.CustomListView.TabItem;
import hk.com.vallania.fx.clicktrade.view.LoginArrowView;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 建玉サマリ・建玉リスト・注文リスト・約定履歴のタブを持つメイン画面
 *
 */
public class MainTradeActivity extends MainActivity {

	/**
	 * メイン画面のタブ。
	 */
	public static enum Tab implements ActionSource<MainTradeActivity> {

		/**
		 * The request filters by the pair at index tateSumFilter in CurrencyPair.values(). No
		 * request is built when there is no session.
		 */
		TATE_SUM(R.id.tategyoku_sum_tab_main, R.id.tategyoku_sum_bt_id) {
			// Returns null when no session exists, and queryResponse passes that null on without
			// sending anything.
			public TategyokuDetailList loadTateSumList() {
				final Session session = ForexAndroidApplication.getInstance().getSession();
				if (session == null) {
					return null;
				}
				return TategyokuDetailList.create(session, CurrencyPair.values()[tateSumFilter].getCode(), "", "all", null);
			}

			@Override
			public RequestHandler createAction(MainTradeActivity owner,
					Class<?> pageClass, boolean onSite) {

				// Every request runs through a new anonymous SessionRequestTask subclass. get()
				// blocks the thread calling queryResponse until the response is ready.
				return new DelegatingHandler(owner, pageClass, onSite) {
					@Override
					public HttpRequestData queryResponse() throws InterruptedException {
						final TategyokuDetailList parameters = loadTateSumList();
						if (parameters == null) {
							return null;
						}
						return (HttpRequestData) new SessionRequestTask<TategyokuDetailList>() {}
								.execute(new TategyokuDetailList[] {parameters}).get();
					}

					// A null result leaves the list and the cache as they were. Otherwise the rows
					// are redrawn first and then the response is cached, so it can be shown again
					// after a cancelled filter screen without a new request.
					@Override
					protected void onResultReady(HttpRequestData result) {
						if (result == null) {
							return;
						}
						TategyokuDetailList response = (TategyokuDetailList) result;
						// 建玉サマリのリストを表示する処理
						applyTateSumList(owner, response);
						setTateSumCache(response);
					}
				};
			}
		},

		/**
		 * Same flow as TATE_SUM, but the pair filter comes from tateListFilter and the response
		 * goes to the detail list and tateListCache.
		 */
		TATE_LIST(R.id.tategyoku_list_tab_main, R.id.tategyoku_list_bt_id) {
			public TategyokuDetailList loadTateListList() {
				final Session session = ForexAndroidApplication.getInstance().getSession();
				if (session == null) {
					return null;
				}
				return TategyokuDetailList.create(session, CurrencyPair.values()[tateListFilter].getCode(), "", "all", null);
			}

			@Override
			public RequestHandler createAction(MainTradeActivity owner,
					Class<?> pageClass, boolean onSite) {
				return new DelegatingHandler(owner, pageClass, onSite) {
					@Override
					public HttpRequestData queryResponse() throws InterruptedException {
						final TategyokuDetailList parameters = loadTateListList();
						if (parameters == null) {
							return null;
						}
						return (HttpRequestData) new SessionRequestTask<TategyokuDetailList>() {}
								.execute(new TategyokuDetailList[] {parameters}).get();
					}

					@Override
					protected void onResultReady(HttpRequestData result) {
						if (result == null) {
							return;
						}
						TategyokuDetailList response = (TategyokuDetailList) result;

						// 建玉リストのリストを表示する処理
						applyTateListList(owner, response);
						setTateListCache(response);
					}
				};
			}
		},

		/**
		 * The order request carries three filters: the pair index, beldanorFilterSymbol and a side
		 * value from getSideFilterValue, which is null unless exactly one of the open/closed flags
		 * is set.
		 */
		CHU_LIST(R.id.beldanor_list_tab_main, R.id.beldanor_list_bt_id) {
			public BeldanorList loadBeldanorList() {
				final Session session = ForexAndroidApplication.getInstance().getSession();
				if (session == null) {
					return null;
				}
				return BeldanorList.create(
						session,
						CurrencyPair.values()[beldanorFilterType].getCode(),
						beldanorFilterSymbol,
						MainTradeActivity.getSideFilterValue(beldanorFilterOpen, beldanorFilterClosed));
			}

			@Override
			public RequestHandler createAction(MainTradeActivity owner,
					Class<?> pageClass, boolean onSite) {
				return new DelegatingHandler(owner, pageClass, onSite) {
					@Override
					public HttpRequestData queryResponse() throws InterruptedException {
						final BeldanorList parameters = loadBeldanorList();
						if (parameters == null) {
							return null;
						}
						return (HttpRequestData) new SessionRequestTask<BeldanorList>() {}
								.execute(new BeldanorList[] {parameters}).get();
					}

					@Override
					protected void onResultReady(HttpRequestData result) {
						if (result == null) {
							return;
						}
						BeldanorList response = (BeldanorList) result;

						// 注文リストのリストを表示する処理
						applyBeldanorList(owner, response);
						setBeldanorCache(response);
					}
				};
			}
		},

		/**
		 * The history request takes a pair filter and a side filter, just as CHU_LIST does, but it
		 * has no status symbol.
		 */
		YAK_HIST(R.id.yakujyo_history_tab_main, R.id.yakujyo_history_bt_id) {
			public YakujoList loadYakujoList() {
				final Session session = ForexAndroidApplication.getInstance().getSession();
				if (session == null) {
					return null;
				}
				return YakujoList.create(
						session,
						CurrencyPair.values()[yakujoFilterType].getCode(),
						MainTradeActivity.getSideFilterValue(yakujoFilterOpen, yakujoFilterClosed),
						null, null, "all", null);
			}

			@Override
			public RequestHandler createAction(MainTradeActivity owner,
					Class<?> pageClass, boolean onSite) {
				return new DelegatingHandler(owner, pageClass, onSite) {
					@Override
					public HttpRequestData queryResponse() throws InterruptedException {
						final YakujoList parameters = loadYakujoList();
						if (parameters == null) {
							return null;
						}
						return (HttpRequestData) new SessionRequestTask<YakujoList>() {}
								.execute(new YakujoList[] {parameters}).get();
					}

					@Override
					protected void onResultReady(HttpRequestData result) {
						if (result == null) {
							return;
						}
						YakujoList response = (YakujoList) result;

						// 約定履歴のリストを表示する処理
						applyYakujoList(owner, response);
						setYakujoCache(response);
					}
				};
			}
		};

		/**
		 * The fallback for fromMainId and fromButtonId and for an invalid saved selection, so
		 * lookups never yield null.
		 */
		public final static Tab DEFAULT_TAB = TATE_SUM;

		/**
		 * The id of the tab's page inside the flipper. It is matched by fromMainId and handed to
		 * openTabById by the page-shown listener.
		 */
		public final int tabMainId;
		/**
		 * The id of the tab's header button. It is what saveTabSelection stores and what
		 * fromButtonId matches.
		 */
		public final int tabButtonId;

		/**
		 * 各タブの表示行が空の場合に表示するメッセージのリソースID（フィルターなし、フィルターありの順）。
		 */
		private static int[][] emptyRowMessageIds = {
				{
					R.string.main_005_tategyok_summary_empty_rows_1,
					R.string.main_005_tategyok_summary_empty_rows_2
				},
				{
					R.string.main_006_tategyok_list_empty_rows_1,
					R.string.main_006_tategyok_list_empty_rows_2
				},
				{
					R.string.main_007_beldanor_list_empty_rows_1,
					R.string.main_007_beldanor_list_empty_rows_2
				},
				{
					R.string.main_008_yakujo_history_empty_rows_1,
					R.string.main_008_yakujo_history_empty_rows_2
				}
		};

		private Tab(int mainId, int buttonId) {
			tabMainId = mainId;
			tabButtonId = buttonId;
		}

		/**
		 * A linear search over the constants. An id that matches no constant gives TATE_SUM and
		 * not an error.
		 */
		public static Tab fromMainId(int mainId) {
			for (Tab tab: Tab.values()) {
				if (tab.tabMainId == mainId) {
					return tab;
				}
			}
			return DEFAULT_TAB;
		}

		/**
		 * Works like fromMainId but on button ids. loadSavedTabId has already replaced unknown ids
		 * with the default's button id before this is called.
		 */
		public static Tab fromButtonId(int buttonId) {
			for (Tab tab: Tab.values()) {
				if (tab.tabButtonId == buttonId) {
					return tab;
				}
			}
			return DEFAULT_TAB;
		}

		@Override
		public abstract RequestHandler createAction(MainTradeActivity owner,
				Class<?> pageClass, boolean onSite);

		/**
		 * Returns all four constants in declaration order.
		 */
		@Override
		public List<Tab> getChildren() {
			return Arrays.asList(values());
		}

		/**
		 * Indexes emptyRowMessageIds by ordinal, so its rows must follow the constant order. For
		 * example, CHU_LIST with beldanorFilterSymbol "2" has an active filter, which gives index
		 * 1 and so the second string in the third row.
		 */
		public int getEmptyMessageId() {
			int index = MainTradeActivity.hasActiveFilter(this) ? 1 : 0;
			return emptyRowMessageIds[ordinal()][index];
		}

		public int getButtonId() {
			return tabButtonId;
		}
	}

	// **************************************************
	// Variables Section
	// **************************************************
	private ViewFlipper viewFlipper = null;// タブのオン/オフ切替え時にアニメーション効果を表示する部品
	/**
	 * Assigned in onStart before onPause can run, which is why onPause calls it without a null
	 * check. It is interrupted before being replaced.
	 */
	private RequestTask loader3 = null;// 選択中タブのデータ取得タスク(onStart())
	private CustomListView.TabItem sumTab = null;// 建玉サマリ・タブ項目
	private CustomListView.TabItem listTab = null;// 建玉リスト・タブ項目
	private CustomListView.TabItem beldanorTab = null;// 注文リスト・タブ項目
	private CustomListView.TabItem yakujoTab = null;// 約定リスト・タブ項目
	/**
	 * Holds the rows drawn by the last logged-in refresh, so onRatesLoaded can update their
	 * estimates without rebuilding the list. It starts empty, so a rate update before the first
	 * load changes nothing.
	 */
	private List<TategyokuSummaryRow> sumRows = Collections.<TategyokuSummaryRow>emptyList();
	private List<TategyokuDetailRow> listRows = Collections.<TategyokuDetailRow>emptyList();


	// フィルター画面選択値の保持
	public static int tateSumFilter = CurrencyPair.NONE.ordinal();
	/**
	 * The pair filters hold indexes into CurrencyPair.values(). NONE's ordinal is the value
	 * isFilterActive treats as "no filter".
	 */
	public static int tateListFilter = CurrencyPair.NONE.ordinal();

	/**
	 * When both side flags are true, isFilterActive reports no side filter and getSideFilterValue
	 * sends null.
	 */
	public static boolean beldanorFilterOpen = true;
	public static boolean beldanorFilterClosed = true;
	/**
	 * "1" is the only status value isFilterActive counts as unfiltered. Any other string,
	 * including one read back from the filter screen, marks the order filter active.
	 */
	public static String beldanorFilterSymbol = "1";
	public static int beldanorFilterType = CurrencyPair.NONE.ordinal();

	public static boolean yakujoFilterOpen = true;
	public static boolean yakujoFilterClosed = true;
	public static int yakujoFilterType = CurrencyPair.NONE.ordinal();

	// フィルター画面からもどってきた際キャッシュを表示する項目
	private static TategyokuDetailList tateSumCache = null;
	/**
	 * These are static so they outlive this instance, which finishes itself before opening a
	 * filter or login screen. Each one is overwritten by every successful load of its tab,
	 * whatever filter was used.
	 */
	private static TategyokuDetailList tateListCache = null;
	private static BeldanorList beldanorCache = null;
	private static YakujoList yakujoCache = null;


	/** 表示されたタブのIDを保存するリスナ。 */
	private final CustomListView.PageShownListener itemClickListener = new CustomListView.PageShownListener() {

		// Saves the shown page as the current tab. getCurrentTabMainId then uses it for the next
		// load, and setupFilterButtons uses it to choose which filter to update.
		@Override
		public void onShown(View v) {
			MainTradeActivity.openTabById(v.getId());
		}
	};

	/** フィルターボタンがクリックされたときにフィルター画面を開くリスナ。 */
	private final View.OnClickListener filterClickListener = new View.OnClickListener() {
		// Starts from a FilterActivity intent for the two tategyoku buttons and swaps in the order
		// or history filter screen for the other two. The current static filter values go along as
		// extras so the screen opens with them.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainTradeActivity.this, FilterActivity.class);
			final int vid = v.getId();
			switch (vid) {
			case R.id.tate_sum_shiborikomi:
			case R.id.tate_list_shiborikomi:
				intent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TSUKA_PAIR_TYPE);
				intent.putExtra(
						FilterActivity.VALUE1_KEY,
						vid==R.id.tate_sum_shiborikomi ? tateSumFilter : tateListFilter);
				break;
			case R.id.order_list_shiborikomi:
				intent = new Intent(MainTradeActivity.this, BeldanorFilterActivity.class);
				intent.putExtra(BeldanorFilterActivity.EXTRA_SHINKI_CHECKED, MainTradeActivity.beldanorFilterOpen);
				intent.putExtra(BeldanorFilterActivity.EXTRA_KESSAI_CHECKED, MainTradeActivity.beldanorFilterClosed);
				intent.putExtra(BeldanorFilterActivity.EXTRA_ORDER_STATUS, beldanorFilterSymbol);
				intent.putExtra(BeldanorFilterActivity.EXTRA_PAIR_INDEX, MainTradeActivity.beldanorFilterType);
				break;
			case R.id.yakujou_shiborikomi:
				intent = new Intent(MainTradeActivity.this, YakujoFilterActivity.class);
				intent.putExtra(YakujoFilterActivity.EXTRA_SHINKI_ENABLED, MainTradeActivity.yakujoFilterOpen);
				intent.putExtra(YakujoFilterActivity.EXTRA_KESSAI_ENABLED, MainTradeActivity.yakujoFilterClosed);
				intent.putExtra(YakujoFilterActivity.EXTRA_PAIR_INDEX, MainTradeActivity.yakujoFilterType);
				break;
			}
			// The activity finishes before the filter screen starts. When this screen is created
			// again, the filter result is read from its new intent in setupFilterButtons.
			MainTradeActivity.this.finish();
			startActivity(intent);
		}
	};

	/**
	 * Opens the login screen and passes this activity's class as "opener_class". It finishes
	 * first, just as the filter listener does.
	 */
	private final View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainTradeActivity.this, LoginActivity.class);
			intent.putExtra("opener_class", MainTradeActivity.this.getClass());
			finish();
			startActivity(intent);
		}
	};

	/**
	 * The row that applySessionState puts in a list when there is no session. Its click runs
	 * loginClickListener.
	 */
	private final LoginArrowView.ArrowViewFactory loginArrow
		= new LoginArrowView.ArrowViewFactory(loginClickListener);

	/** タブボタンがクリックされたら対応するリストのタブを選択するリスナ。 */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {

		// Maps a header button to its list view and TabItem. Any other id returns before
		// selectTab.
		@Override
		public void onClick(View v) {
			CustomListView listView;
			CustomListView.TabItem tab;
			switch (v.getId()) {
			case R.id.tategyoku_sum_bt_id:
				listView = (CustomListView) findViewById(R.id.tategyoku_sum_list);
				tab = getTateSumTab(MainTradeActivity.this);
				break;
			case R.id.tategyoku_list_bt_id:
				listView = (CustomListView) findViewById(R.id.tategyoku_list_list);
				tab = getTateListTab(MainTradeActivity.this);
				break;
			case R.id.beldanor_list_bt_id:
				listView = (CustomListView) findViewById(R.id.beldanor_list_list);
				tab = getBeldanorTab(MainTradeActivity.this);
				break;
			case R.id.yakujyo_history_bt_id:
				listView = (CustomListView) findViewById(R.id.yakujyo_history_list);
				tab = getYakujoTab(MainTradeActivity.this);
				break;
			default:
				return;
			}
			listView.selectTab(tab);
		}
	};

	// **************************************************
	// Util Section
	// **************************************************
	/** タブのフィルターが設定されているかどうかを返す。 */
	private static boolean isFilterActive(Tab tabId) {
		// Each tab is compared with its defaults. For example, yakujoFilterOpen false with the
		// other history values unchanged still counts as active. The final return is reached only
		// when no case matches.
		switch (tabId) {
		case TATE_SUM:
			return tateSumFilter != CurrencyPair.NONE.ordinal();
		case TATE_LIST:
			return tateListFilter != CurrencyPair.NONE.ordinal();
		case CHU_LIST:
			return !beldanorFilterOpen || !beldanorFilterClosed || beldanorFilterType != CurrencyPair.NONE.ordinal()
					|| !beldanorFilterSymbol.equals("1");
		case YAK_HIST:
			return !yakujoFilterOpen || !yakujoFilterClosed || yakujoFilterType != CurrencyPair.NONE.ordinal();
		}
		return false;
	}

	/**
	 * Accepts only the four header button ids. loadSavedTabId uses it to reject a stored index
	 * that is not one of them.
	 */
	private static boolean isTabButtonId(int id) {
		switch (id) {
		case R.id.tategyoku_sum_bt_id:
		case R.id.tategyoku_list_bt_id:
		case R.id.beldanor_list_bt_id:
		case R.id.yakujyo_history_bt_id:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Appends zeros until the fraction has length digits. For "1.5" with length 3, decimals is 1
	 * and two zeros give "1.500". Strings without a point, including "", come back unchanged, and
	 * longer fractions are not shortened.
	 */
	private static String padDecimal(String val, int length) {
		int index = val.indexOf(".");
		if (index == -1) {
			return val;
		}
		StringBuilder builder = new StringBuilder(val);
		int decimals = val.length() - (index+1);
		for (int i = length - decimals ; i > 0; --i) {
			builder.append('0');
		}
		return builder.toString();
	}

	/**
	 * The rows are rebuilt only when a session exists. Orders whose pair is not enabled are
	 * skipped, and the cancel list goes to every row adapter.
	 */
	private void showBeldanorList(BeldanorList response) {
		final List<Beldanor> orders = response.getOrders();
		final List<Beldanor> cancels = response.getCancelOrders();

		// 注文リストのリストを表示する処理
		final CustomListView list = (CustomListView) findViewById(R.id.beldanor_list_list);
		if (!applySessionState(list)) {
			list.clearRows();
			for (Beldanor current : orders) {
				BeldanorListAdapter row = new BeldanorListAdapter(MainTradeActivity.this, current, cancels);
				if (row.isPairEnabled()) {
					list.addRow(row);
				}
			}
			list.fillIfEmpty(Tab.CHU_LIST.getEmptyMessageId());
			// The saved scroll position is restored and then reset to zero, so it applies only to
			// the first redraw after it was saved.
			list.setSelectionFromTop(BeldanorListAdapter.savedPosition, BeldanorListAdapter.savedTop);
			BeldanorListAdapter.savedPosition = 0;
			BeldanorListAdapter.savedTop = 0;
		}
		// This runs whether or not the rows were rebuilt.
		hideProgressAndAlert("");
	}

	/**
	 * Stores the header button id, not the page id, under this class in the application object.
	 */
	private static void saveTabSelection(int tabButtonId) {
		ForexAndroidApplication.getInstance().setTabIndex(MainTradeActivity.class, tabButtonId);
	}

	/** 表示されたタブのIDから対応するタブを選択中のタブとして保存する。 */
	public static void openTabById(int tabMainId) {
		// An unknown page id saves the default tab's button id.
		final Tab tab = Tab.fromMainId(tabMainId);
		saveTabSelection(tab.getButtonId());
	}

	/**
	 * Only rows with a valid pair are drawn, and they are kept in listRows for onRatesLoaded.
	 * Without a session, listRows keeps its previous contents.
	 */
	private void showTategyokuList(TategyokuDetailList response) {
		final List<TategyokuDetail> rows = response.getDetails();

		final CustomListView list = (CustomListView) findViewById(R.id.tategyoku_list_list);
		if (!applySessionState(list)) {
			list.clearRows();
			List<TategyokuDetailRow> approvedRows = new ArrayList<TategyokuDetailRow>();
			for (TategyokuDetail row: rows) {
				TategyokuDetailRow config = new TategyokuDetailRow(MainTradeActivity.this, row);
				if (config.isPairValid()) {
					list.addRow(config);
					approvedRows.add(config);
				}
			}
			list.fillIfEmpty(Tab.TATE_LIST.getEmptyMessageId());
			listRows = approvedRows;
		}
	}

	/**
	 * Details are grouped by OrderKey and each group becomes one summary row. The valid ones are
	 * kept in sumRows so rate updates can refresh their estimates.
	 */
	private void showTategyokuSum(TategyokuDetailList response) {
		final CustomListView list = (CustomListView) findViewById(R.id.tategyoku_sum_list);
		if (!applySessionState(list)) {
			list.clearRows();
			List<TategyokuSummaryRow> approvedRows = new ArrayList<TategyokuSummaryRow>();
			Map<OrderKey, List<TategyokuDetail>> sums = TategyokuDetailList.TategyokuDetail.group(response.getDetails());
			for (OrderKey key: sums.keySet()) {
				TategyokuSummaryRow config = new TategyokuSummaryRow(MainTradeActivity.this, sums.get(key));
				if (config.isPairValid()) {
					list.addRow(config);
					approvedRows.add(config);
				}
			}
			list.fillIfEmpty(Tab.TATE_SUM.getEmptyMessageId());
			sumRows = approvedRows;
		}
	}

	/**
	 * Unlike the two tategyoku lists, no row list is kept, because onRatesLoaded does not update
	 * this list.
	 */
	private void showYakujoHistory(YakujoList response) {
		final List<Yakujo> rows = response.getYakujos();

		final CustomListView list = (CustomListView) findViewById(R.id.yakujyo_history_list);
		if (!applySessionState(list)) {
			list.clearRows();
			for (Yakujo row: rows) {
				YakujoHistoryRow config = new YakujoHistoryRow(MainTradeActivity.this, row);
				if (config.isPairValid()) {
					list.addRow(config);
				}
			}
			list.fillIfEmpty(Tab.YAK_HIST.getEmptyMessageId());
		}
	}

	/**
	 * 未ログインの場合はカスタム・リストをクリアしてログイン・リンクを表示し、trueを返す。
	 * ログイン中の場合はfalseを返す。
	 *
	 */
	private boolean applySessionState(CustomListView list) {
		// With no session, the list holds only the login row, stops acting as a scroll container
		// and lets item views take focus. With a session it only turns item focus off and leaves
		// the rows as they are.
		final Session session = ForexAndroidApplication.getInstance().getSession();
		if (session == null) {
			list.clearRows();
			list.addRow(loginArrow);
			list.setScrollContainer(false);
			list.setItemsCanFocus(true);
			return true;
		}
		list.setItemsCanFocus(false);
		return false;
	}

	// **************************************************
	// App-Logic Delegators
	// **************************************************
	/** 選択中のタブに対する処理を登録する。 */
	private void applyTasks() {
		// Registers a handler for the saved tab with ReferenceShortSpanReloadInterval and onSite
		// true. It runs on every onResume.
		subscribe(
				ActionBuilder.build(this, Tab.fromMainId(MainTradeActivity.getCurrentTabMainId()),
						ReferenceShortSpanReloadInterval.class, true));
	}

	// **************************************************
	// App-Logic Getters & Setters Section.
	// **************************************************
	static CustomListView.TabItem getBeldanorTab(MainTradeActivity owner) {
		// These static accessors let tabClickListener fetch the TabItems built in initViews2. They
		// are null until initViews2 has run.
		return owner.beldanorTab;
	}

	static CustomListView.TabItem getTateListTab(MainTradeActivity owner) {
		return owner.listTab;
	}

	static CustomListView.TabItem getTateSumTab(MainTradeActivity owner){
		return owner.sumTab;
	}

	static CustomListView.TabItem getYakujoTab(MainTradeActivity owner) {
		return owner.yakujoTab;
	}

	/**
	 * 注文リストの内容をリストに表示する。
	 */
	static void applyBeldanorList(MainTradeActivity owner, BeldanorList value) {
		// The Tab handlers call these static entry points with their owner, and each one forwards
		// to the owner's instance method for drawing.
		owner.showBeldanorList(value);
	}

	/**
	 * 建玉リストの内容をリストに表示する。
	 */
	static void applyTateListList(MainTradeActivity owner, TategyokuDetailList response) {
		owner.showTategyokuList(response);
	}

	/**
	 * 建玉サマリーの内容をリストに表示する。
	 */
	static void applyTateSumList(MainTradeActivity owner, TategyokuDetailList response) {
		owner.showTategyokuSum(response);
	}

	/**
	 * 約定履歴の内容をリストに表示する。
	 */
	static void applyYakujoList(MainTradeActivity owner, YakujoList value) {
		owner.showYakujoHistory(value);
	}

	/**
	 * Called by the CHU_LIST handler after drawing. onStart redraws this value after a cancelled
	 * filter.
	 */
	static void setBeldanorCache(BeldanorList response) {
		beldanorCache = response;
	}

	static void setTateListCache(TategyokuDetailList response) {
		tateListCache = response;
	}

	static void setTateSumCache(TategyokuDetailList response) {
		tateSumCache = response;
	}

	static void setYakujoCache(YakujoList response) {
		yakujoCache = response;
	}

	/**
	 * Lets Tab.getEmptyMessageId read the private isFilterActive check.
	 */
	static boolean hasActiveFilter(Tab filterType) {
		return isFilterActive(filterType);
	}

	/**
	 * When the pair has a cross pair, each rate whose code matches it converts total. A positive
	 * total is multiplied by the bid when fractions are supported and otherwise divided by the
	 * ask; a zero or negative total uses the opposite price. Results keep two decimals rounded
	 * toward zero, for example 1000 divided by an ask of "100" gives 10.00. Without a cross pair,
	 * dividing by 1 only sets the scale, so 123.456 becomes 123.45 and -1.239 becomes -1.23. If no
	 * rate matches the cross pair, total is returned unchanged.
	 */
	private static BigDecimal convertByRate(String pairCode, List<Rate> rates, BigDecimal total) {
		CurrencyPair pair = CurrencyPair.fromCode(pairCode);
		CurrencyPair crossPair = pair.getCrossPair();

		if (pair.getCrossPair() != CurrencyPair.NONE) {
			for (Rate rate : rates) {
				final String pairCode2 =  rate.getPairCode();
				if (pairCode2.equals(crossPair.getCode())) {

					if (total.compareTo(BigDecimal.ZERO) > 0) {
						if (pair.supportsFraction()) {
							total = total.multiply(new BigDecimal(rate.getBid()))
										 .divide(new BigDecimal(1), 2, BigDecimal.ROUND_DOWN);
						}
						else {
							final BigDecimal r = new BigDecimal(rate.getAsk());
							total= total.divide(r, 2, BigDecimal.ROUND_DOWN);
						}
					}
					else {
						if (pair.supportsFraction()) {
							total = total.multiply(new BigDecimal(rate.getAsk()))
										 .divide(new BigDecimal(1), 2, BigDecimal.ROUND_DOWN);
						}
						else {
							final BigDecimal r = new BigDecimal(rate.getBid());
							total = total.divide(r, 2, BigDecimal.ROUND_DOWN);
						}
					}
				}
			}
		}
		else {
			total = total.divide(new BigDecimal(1), 2, BigDecimal.ROUND_DOWN);
		}

		return total;
	}

	/**
	 * 現在のレートから建玉の評価損益を計算する。
	 */
	public static String calculateProfit(String pairCode, String saleType, String tradeNum, String tateRate,  List<Rate> rates) {
		// Uses the first rate whose pair code matches. Units are tradeNum times the pair's trade
		// unit, with a non-numeric tradeNum counting as 0.
		for (Rate rate : rates) {
			final String pairCode2 =  rate.getPairCode();

			if (pairCode2.equals(pairCode)) {
				CurrencyPair pair = CurrencyPair.fromCode(pairCode);
				long total = AppUtils.parseLong(tradeNum, 0L) * pair.getTradeUnit();
				BigDecimal result = BigDecimal.ZERO;
				try {
					// For "2", the result is units times (bid minus tateRate). For example, 20000
					// units with bid 1.2345 and tateRate 1.2300 gives 90.0000 before conversion.
					// For "1", it is units times (tateRate minus ask), and any other type yields
					// "".
					if ("2".equals(saleType)) {
						// buy
						result = new BigDecimal(total)
								.multiply(new BigDecimal(rate.getBid())
								.subtract(new BigDecimal(tateRate)));
					} else if ("1".equals(saleType)) {
						// sell
						result = new BigDecimal(total)
								.multiply(new BigDecimal(tateRate)
								.subtract(new BigDecimal(rate.getAsk())));
					} else {
						return "";
					}
				}
				catch (Exception e) {
					// ignore
				}
				// A rate string that does not parse leaves result at ZERO, so a zero amount is
				// converted and returned rather than "". A pair with no rate returns "".
				return convertByRate(pairCode, rates, result).toPlainString();
			}
		}
		return "";
	}

	/** 売買区分に対応する現在レートを返す。 */
	public static String getRateForSide(String pairCode, String saleType, List<Rate> rates) {
		// Returns the bid for "2" and the ask for "1" from the first matching rate. It returns ""
		// for any other type or for a pair with no rate, and padDecimal leaves "" unchanged.
		for (Rate rate : rates) {
			final String pairCode2 =  rate.getPairCode();

			if (pairCode2.equals(pairCode)) {
				String result = "";
				if ("2".equals(saleType)) {
					// buy
					result = rate.getBid();
				}
				else if ("1".equals(saleType)) {
					// sell
					result = rate.getAsk();
				}
				else {
					return "";
				}
				return result;
			}
		}
		return "";
	}

	/**
	 * A stored value that is not one of the four header button ids is replaced by the default
	 * tab's button id.
	 */
	private static int loadSavedTabId() {
		final ForexAndroidApplication app = ForexAndroidApplication.getInstance();
		final int selectedIndex = app.getTabIndex(MainTradeActivity.class);
		return !isTabButtonId(selectedIndex)
			? Tab.DEFAULT_TAB.getButtonId()
			: selectedIndex;
	}

	/** 選択中のタブのIDを返す。 */
	public static int getCurrentTabMainId() {
		// Turns the saved button id into its Tab and returns that tab's page id. applyTasks,
		// onStart and setupFilterButtons all pick the current tab this way.
		final int savedTabButtonId = loadSavedTabId();
		final Tab currentTab = Tab.fromButtonId(savedTabButtonId);
		return currentTab.tabMainId;
	}

	/** 新規／決済フィルターの状態から条件値を返す。どちらか一方のみが有効な場合以外はnullを返す。 */
	public static String getSideFilterValue(boolean tradeOpen, boolean tradeClosed) {
		// The outer test is an exclusive or. (true, false) gives "0", (false, true) gives "1", and
		// both true or both false give null.
		String val = null;
		if (tradeOpen && !tradeClosed || !tradeOpen && tradeClosed) {
			if (tradeOpen) {
				val = "0"; // TradeOpen
			} else if (tradeClosed) {
				val = "1"; // TradeClose
			}
		}
		return val;
	}

	/**
	 * Every filter button opens its screen through filterClickListener. The extras are read only
	 * when the intent carries a type other than CANCEL_TYPE.
	 */
	private void setupFilterButtons() {
		findViewById(R.id.tate_sum_shiborikomi).setOnClickListener(filterClickListener);
		findViewById(R.id.tate_list_shiborikomi).setOnClickListener(filterClickListener);
		findViewById(R.id.order_list_shiborikomi).setOnClickListener(filterClickListener);
		findViewById(R.id.yakujou_shiborikomi).setOnClickListener(filterClickListener);

		//フィルタアクティビティーから戻ってきた場合、フィルタの状態を保存する。
		Intent i = getIntent();
		String strType = i.getStringExtra(FilterActivity.TYPE_KEY);
		if (strType != null ) {
			if (!FilterActivity.CANCEL_TYPE.equals(strType)) {
				// The pair value is read only for TSUKA_PAIR_TYPE. For any other type the
				// tategyoku filters are reset to NONE's ordinal, which is also the pair default
				// for the other two screens.
				int value = CurrencyPair.NONE.ordinal();
				if (FilterActivity.TSUKA_PAIR_TYPE.equals(strType)) {
					value = i.getIntExtra(FilterActivity.VALUE1_KEY, value);
				}

				// The filter is written to the saved current tab, which is the tab whose page was
				// showing when its filter button was pressed.
				switch(MainTradeActivity.getCurrentTabMainId()) {
				case R.id.tategyoku_sum_tab_main:
					tateSumFilter = value;
					break;
				case R.id.tategyoku_list_tab_main:
					tateListFilter = value;
					break;
				case R.id.beldanor_list_tab_main:
					beldanorFilterOpen = i.getBooleanExtra(BeldanorFilterActivity.EXTRA_SHINKI_CHECKED, true);
					beldanorFilterClosed = i.getBooleanExtra(BeldanorFilterActivity.EXTRA_KESSAI_CHECKED, true);
					beldanorFilterType = i.getIntExtra(BeldanorFilterActivity.EXTRA_PAIR_INDEX, value);
					beldanorFilterSymbol = i.getStringExtra(BeldanorFilterActivity.EXTRA_ORDER_STATUS);
					break;
				case R.id.yakujyo_history_tab_main:
					yakujoFilterOpen = i.getBooleanExtra(YakujoFilterActivity.EXTRA_SHINKI_ENABLED, true);
					yakujoFilterClosed = i.getBooleanExtra(YakujoFilterActivity.EXTRA_KESSAI_ENABLED, true);
					yakujoFilterType = i.getIntExtra(YakujoFilterActivity.EXTRA_PAIR_INDEX, value);
					break;
				}
			}
		}

		// Each filter button is marked selected while its tab's filter differs from the defaults.
		findViewById(R.id.tate_sum_shiborikomi).setSelected(isFilterActive(Tab.TATE_SUM));
		findViewById(R.id.tate_list_shiborikomi).setSelected(isFilterActive(Tab.TATE_LIST));
		findViewById(R.id.order_list_shiborikomi).setSelected(isFilterActive(Tab.CHU_LIST));
		findViewById(R.id.yakujou_shiborikomi).setSelected(isFilterActive(Tab.YAK_HIST));
	}

	// **************************************************
	// Dialog Section
	// **************************************************
	public void showCancelOrderDialog() {
		// A message dialog whose OK button has no listener, so pressing it only closes the dialog.
		new AlertDialogWrapper.Builder(this)
			.setMessageId(R.string.main_007_text_order_cancel)
			.setPositiveButton(R.string.common_btn_ok, null)
			.create().show();
	}


	// **************************************************
	// Lifecycle Delegating Section.
	// **************************************************
	@Override
	public void onRatesLoaded(Class<?> pageClass, RateList response) {
		// After the superclass runs, each summary row updates itself from the rates. Each detail
		// row gets its side's rate, padded to the pair's precision, plus a recalculated profit
		// string.
		super.onRatesLoaded(pageClass, response);
		final AbsListView sumList = (CustomListView) findViewById(R.id.tategyoku_sum_list);
		final AbsListView list = (CustomListView) findViewById(R.id.tategyoku_list_list);
		List<TategyokuDetailRow> rows = listRows;
		List<TategyokuSummaryRow> sums = sumRows;
		List<Rate> rates = response.getRates();
		for (TategyokuSummaryRow row: sums) {
			row.updateEstimates(rates);
		}
		for (TategyokuDetailRow row: rows) {
			String rate = getRateForSide(row.getPairCode(), row.getSaleType(), rates);
			int prec = ForexAndroidApplication.getInstance().getPairPrecision(CurrencyPair.fromCode(row.getPairCode()));
			rate = padDecimal(rate, prec);
			row.setEstimateRate(rate);
			String price = calculateProfit(row.getPairCode(), row.getSaleType(), row.getTradeNum(), row.getTateRate(), rates);
			row.setEstimateProfitAndLoss(price);
		}
		// The existing item views are redrawn without rebuilding rows, so the new estimates show
		// without a new request.
		sumList.invalidateViews();
		list.invalidateViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set even before super.onCreate runs. initViews2 needs it in place, because
		// it looks up the lists and tab buttons.
		setContentView(R.layout.main_trade);
		super.onCreate(savedInstanceState);
		initViews2();
		setupFilterButtons();
	}

	@Override
	protected void onPause() {
		// Stops the fetch started in onStart so it does not keep running while the screen is
		// paused.
		super.onPause();
		// データ取得処理を中断
		loader3.interruptWorker();
	}

	@Override
	protected void onResume() {
		// Subscribes the reload handler for the current tab and refreshes every list's login
		// state. A missing session then shows the login row in all four lists.
		super.onResume();
		applyTasks();
		applySessionState((CustomListView) findViewById(R.id.tategyoku_sum_list));
		applySessionState((CustomListView) findViewById(R.id.tategyoku_list_list));
		applySessionState((CustomListView) findViewById(R.id.beldanor_list_list));
		applySessionState((CustomListView) findViewById(R.id.yakujyo_history_list));
	}

	@Override
	protected void onStart() {
		// The saved tab is selected first. When the intent carries CANCEL_TYPE, each non-null
		// cache is redrawn, and then a new one-off load starts for the current tab.
		super.onStart();

		// 保存されているタブを選択する。
		CustomListView list;
		TabItem tab;
		// The default label shares the TATE_SUM branch, so list and tab are always assigned before
		// selectTab.
		switch (Tab.fromMainId(MainTradeActivity.getCurrentTabMainId())) {
		default:
		case TATE_SUM:
			list = (CustomListView) findViewById(R.id.tategyoku_sum_list);
			tab = sumTab;
			break;
		case TATE_LIST:
			list = (CustomListView) findViewById(R.id.tategyoku_list_list);
			tab = listTab;
			break;
		case CHU_LIST:
			list = (CustomListView) findViewById(R.id.beldanor_list_list);
			tab = beldanorTab;
			break;
		case YAK_HIST:
			list = (CustomListView) findViewById(R.id.yakujyo_history_list);
			tab = yakujoTab;
			break;
		}
		list.selectTab(tab);

		String type = getIntent().getStringExtra(FilterActivity.TYPE_KEY);
		if (type != null && FilterActivity.CANCEL_TYPE.equals(type)) {
			if (tateSumCache != null) {
				showTategyokuSum(tateSumCache);
			}

			if (tateListCache != null) {
				showTategyokuList(tateListCache);
			}

			if (beldanorCache != null) {
				showBeldanorList(beldanorCache);
			}

			if (yakujoCache != null) {
				showYakujoHistory(yakujoCache);
			}
		}

		// データ取得処理中なら中断する。
		if (loader3 != null) {
			// Interrupting an earlier loader keeps two loads from drawing into the lists when
			// onStart runs again.
			loader3.interruptWorker();
		}

		loader3 = ActionBuilder.build(this, Tab.fromMainId(MainTradeActivity.getCurrentTabMainId()));
		loader3.start2();
	}

	/**
	 * Builds one TabItem per header button. The first tab has no left arrow and the last has no
	 * right arrow.
	 */
	private void initViews2() {
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		final LinearLayout listTabLayout = (LinearLayout) findViewById(R.id.list_tab_layout_id);
		final CustomListView sumList = (CustomListView) findViewById(R.id.tategyoku_sum_list);
		final CustomListView list = (CustomListView) findViewById(R.id.tategyoku_list_list);
		final CustomListView beldanorList = (CustomListView) findViewById(R.id.beldanor_list_list);
		final CustomListView yakujoList = (CustomListView) findViewById(R.id.yakujyo_history_list);
		// Item clicks are turned off only for the history list.
		yakujoList.setClickEnable(false);

		sumTab = new TabItem(
				(Button) listTabLayout.findViewById(R.id.tategyoku_sum_bt_id),
				R.drawable.main_000_tab_press, R.drawable.main_000_tab_norm,
				null,
				(ImageView) findViewById(R.id.tab_arrow_r_tate_sum)
				);
		listTab = new TabItem(
				(Button) listTabLayout.findViewById(R.id.tategyoku_list_bt_id),
				R.drawable.main_000_tab_press, R.drawable.main_000_tab_norm,
				(ImageView) findViewById(R.id.tab_arrow_l_tate_list),
				(ImageView) findViewById(R.id.tab_arrow_r_tate_list)
				);
		beldanorTab = new TabItem(
				(Button) listTabLayout.findViewById(R.id.beldanor_list_bt_id),
				R.drawable.main_000_tab_press, R.drawable.main_000_tab_norm,
				(ImageView) findViewById(R.id.tab_arrow_l_order_list),
				(ImageView) findViewById(R.id.tab_arrow_r_order_list)
				);
		yakujoTab = new TabItem(
				(Button) listTabLayout.findViewById(R.id.yakujyo_history_bt_id),
				R.drawable.main_000_tab_press, R.drawable.main_000_tab_norm,
				(ImageView) findViewById(R.id.tab_arrow_l_yakujou),
				null
				);

		// The array follows the Tab constant order, and every list gets the shared flipper, the
		// page-shown listener and its own TabItem.
		final CustomListView.TabItem[] tabs = new CustomListView.TabItem[] {sumTab, listTab, beldanorTab, yakujoTab};
		sumList.setPages(viewFlipper, itemClickListener, sumTab, tabs);
		list.setPages(viewFlipper, itemClickListener, listTab, tabs);
		beldanorList.setPages(viewFlipper, itemClickListener, beldanorTab, tabs);
		yakujoList.setPages(viewFlipper, itemClickListener, yakujoTab, tabs);

		// Each list frame gets its own scroll arrow listener, and all of them use the same up and
		// down arrow view ids.
		new ScrollArrowVisibilityListener(
				findViewById(R.id.tategyoku_sum_list_frame), R.id.tategyoku_sum_list,
				R.id.scroll_arrow_up, R.id.scroll_arrow_down);
		new ScrollArrowVisibilityListener(
				findViewById(R.id.tategyoku_list_list_frame), R.id.tategyoku_list_list,
				R.id.scroll_arrow_up, R.id.scroll_arrow_down);
		new ScrollArrowVisibilityListener(
				findViewById(R.id.beldanor_list_list_frame), R.id.beldanor_list_list,
				R.id.scroll_arrow_up, R.id.scroll_arrow_down);
		new ScrollArrowVisibilityListener(
				findViewById(R.id.yakujyo_history_list_frame), R.id.yakujyo_history_list,
				R.id.scroll_arrow_up, R.id.scroll_arrow_down);

		// Clicks on the header buttons go to tabClickListener, which selects the matching list's
		// tab.
		findViewById(R.id.tategyoku_sum_bt_id).setOnClickListener(tabClickListener);
		findViewById(R.id.tategyoku_list_bt_id).setOnClickListener(tabClickListener);
		findViewById(R.id.beldanor_list_bt_id).setOnClickListener(tabClickListener);
		findViewById(R.id.yakujyo_history_bt_id).setOnClickListener(tabClickListener);
	}
}
