/*
 * Request for the currency pair settings at the tsukaPairList path. It sends the session and the
 * app language, and when pair codes are given it limits the answer to those pairs. parseRows takes
 * the input time from the first row and builds a CurrencyConfig from the first six fields of each
 * later row. The item list is replaced only after every row is built, so a row that is too short
 * throws and keeps the earlier list, while inputTime already holds the new value.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Currency pair settings (tsukaPairList): per pair its name, decimals, pip size, trade unit and
 * maximum lots. Rows after the input time: pairCode, pairName, decimals, pipSize, tradeUnit, maxLots.
 */
public class ForexSettings extends AbstractParam {

	private final Session session;
	private final String[] pairCodes;
	private final String language;
	private String inputTime = "";
	private List<CurrencyConfig> items = new ArrayList<CurrencyConfig>();

	private ForexSettings(Session session, String[] pairCodes) {
		this.session = session;
		this.pairCodes = pairCodes;
		// The language is read once, at creation, so a later language change doesn't affect this
		// request.
		this.language = ForexAndroidApplication.getInstance().getLanguage();
	}

	public static ForexSettings create(Session session) {
		return new ForexSettings(session, null);
	}

	public static ForexSettings create(Session session, String[] pairCodes) {
		return new ForexSettings(session, pairCodes);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/tsukaPairList";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (pairCodes != null) {
			for (int i = 0; i < pairCodes.length; i++) {
				// Codes are sent as indexed keys: {"A","B"} gives tka[0].tkt=A and tka[1].tkt=B. A
				// null array sends only lng.
				params.put("tka[" + i + "].tkt", pairCodes[i]);
			}
		}
		params.put("lng", language);
		return params;
	}

	@Override
	protected void parseRows(List<String[]> rows) {
		List<CurrencyConfig> items = new ArrayList<CurrencyConfig>();
		// Removes the first row from the caller's list, so that list must be modifiable and
		// non-empty.
		inputTime = rows.remove(0)[0];
		for (String[] row : rows) {
			items.add(new CurrencyConfig(row[0], row[1], row[2], row[3], row[4], row[5]));
		}
		this.items = items;
	}

	public List<CurrencyConfig> getItems() {
		return items;
	}

	/**
	 * Returns the same list object as getItems.
	 */
	public List<CurrencyConfig> getCurrencyConfigs() {
		return items;
	}

	@Override
	public String toString() {
		return "ForexSettings [inputTime=" + inputTime + ", items=" + items.size() + ", " + super.toString() + "]";
	}

	/**
	 * Holds the six fields as raw strings, with no parsing or checks. Several getters are
	 * alternative names for the same field.
	 */
	public static class CurrencyConfig {
		private final String pairCode;
		private final String pairName;
		private final String decimals;
		private final String pipSize;
		private final String tradeUnit;
		private final String maxLots;

		CurrencyConfig(String pairCode, String pairName, String decimals, String pipSize, String tradeUnit,
				String maxLots) {
			this.pairCode = pairCode;
			this.pairName = pairName;
			this.decimals = decimals;
			this.pipSize = pipSize;
			this.tradeUnit = tradeUnit;
			this.maxLots = maxLots;
		}

		public String getCode() {
			return pairCode;
		}

		public String getPairCode() {
			return pairCode;
		}

		public String getPairName() {
			return pairName;
		}

		public String getDisplayName() {
			return pairName;
		}

		public String getDecimals() {
			return decimals;
		}

		public String getDecimalPlaces() {
			return decimals;
		}

		public String getDigits() {
			return decimals;
		}

		public String getPipSize() {
			return pipSize;
		}

		public String getRateUnit() {
			return pipSize;
		}

		public String getTradeUnit() {
			return tradeUnit;
		}

		public String getLotSize() {
			return tradeUnit;
		}

		public String getMaxLots() {
			return maxLots;
		}
	}
}
