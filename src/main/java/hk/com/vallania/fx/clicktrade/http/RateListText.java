/*
 * Reads the tradable pair list from a text file URL kept in client preferences. It parses the file
 * with RateList's parseRows, treating the first line as a header instead of a server status.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.List;

import app.trade.request.UrlRequest;

/**
 * 取引可能為替ペア一覧を取得する(TXT)APIを実装する。
 *
 */
public class RateListText extends RateList implements UrlRequest {

	protected RateListText() {
	}
	
	public static RateListText create2(){
		return new RateListText();
	}
	
	@Override
	public String getUrl() {
		// Returns an empty string when the preference is not set.
		return ClientConfigLoader.getPreferences().getString("KEY_URL_RATELISTFILEURL", "");

	}
	
	@Override
	public void setResponse(final String result) {
		// 先頭行を除去し、ステータスを正常("0")として解析する。
		final List<String[]> splittedRecords = splitRecords(result);
		// No status check is made, so an error reply would be parsed as data.
		splittedRecords.remove(0);
		setStatus("0");
		parseRows(splittedRecords);
	}
	
	public String toString(){
		return "RateListText [getFileUri()=" + getUrl() + ", toString()=" + super.toString() + "]";
	}

}
