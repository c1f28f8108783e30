package app.rows;

import hk.com.vallania.fx.clicktrade.R;

/**
 * currency of a calendar entry, with its label, name and flag
 */
public enum Currency {
	NONE,
	USD,
	HKD,
	EUR,
	GBP,
	AUD,
	NZD,
	JPY,
	CHF,
	CAD,
	CNY;

	/**
	 * country label prefix of each currency
	 */
	private static final String[] labels = {"（　）", "（米）", "（香）", "（欧）", "（英）", "（豪）",
			"（ニ）", "（日）", "（ス）", "（加）", "（中）"};

	/**
	 * Both resource tables and labels are indexed by ordinal(); adding or reordering a constant
	 * needs matching entries in all three arrays, or lookups go out of bounds or return the wrong
	 * entry.
	 */
	private static final int[] nameResIds = new int[] {R.string.common_text_empty,
			R.string.main_012_calendar_text_country_1,
			R.string.main_012_calendar_text_country_2,
			R.string.main_012_calendar_text_country_3,
			R.string.main_012_calendar_text_country_4,
			R.string.main_012_calendar_text_country_5,
			R.string.main_012_calendar_text_country_6,
			R.string.main_012_calendar_text_country_7,
			R.string.main_012_calendar_text_country_8,
			R.string.main_012_calendar_text_country_9,
			R.string.main_012_calendar_text_country_10};

	/**
	 * order must corresponding with enum order above
	 */
	private static final int[] flagResIds = new int[] {0,
											R.drawable.main_000_lb_flag_usd,
											R.drawable.main_000_lb_flag_hkd,
											R.drawable.main_000_lb_flag_eur,
											R.drawable.main_000_lb_flag_gbp,
											R.drawable.main_000_lb_flag_aud,
											R.drawable.main_000_lb_flag_nzd,
											R.drawable.main_000_lb_flag_jpy,
											R.drawable.main_000_lb_flag_chf,
											R.drawable.main_000_lb_flag_cad,
											R.drawable.main_000_lb_flag_cny};

	/**
	 * @param countryLabel name and country label in string
	 * @return the Currency whose country label starts the string, NONE if no matching label
	 */
	public static Currency findByLabelPrefix(String countryLabel) {
		Currency none = NONE;
		// Constants are tried in declaration order and the first matching prefix wins; a null
		// label throws.
		for (Currency c : Currency.values()) {
			if (countryLabel.startsWith(c.getLabel())) {
				none = c;
				break;
			}
		}
		return none;
	}

	/**
	 * @return currency name without country label
	 */
	public static String stripLabel(String countryLabel) {
		String label = findByLabelPrefix(countryLabel).getLabel();
		// replace removes every occurrence of the label, not only the leading one.
		return countryLabel.replace(label, "");
	}

	public String getLabel() {
		return labels[ordinal()];
	}

	public int getNameResId() {
		return nameResIds[ordinal()];
	}

	public int getFlagResId() {
		return flagResIds[ordinal()];
	}
}
