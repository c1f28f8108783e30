/*
 * Requests one news item by key, in the app's language, from the newsArticle path. parseRows fills
 * the input time, then the date, time and source, and the body when present. It turns "<BR>" tags
 * in the body into "<br />". isEmpty reports whether none of these came back filled.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsArticle  extends AbstractParam {
	private final Session session;
	private final String newsKey;
	private final String language;
	private String inputTime = "";
	private String date = "";
	private String time = "";
	private String source = "";
	private String body;

	/**
	 * The language is read once here, so a later language change does not reach this request.
	 */
	private NewsArticle(Session session, String newsKey) {
		this.body = "";
		this.session = session;
		this.newsKey = newsKey;
		this.language = ForexAndroidApplication.getInstance().getLanguage();
	}

	public static NewsArticle create(Session session, String newsKey) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new NewsArticle(session, newsKey);
	}

	/**
	 * The match is case-sensitive, so only uppercase "<BR>" is rewritten and "<br>" stays as it
	 * is.
	 */
	private static String replaceBreaks(String body) {
		return body.replace("<BR>", "<br />");
	}

	public String getPath() {
		return super.getPath() + "/newsArticle";
	}

	public Session getSession() {
		return this.session;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("nsk", this.newsKey);

		params.put("lng", this.language);
		return params;
	}

	/**
	 * A reply with only the input-time row leaves date, time, source and body empty. A news row
	 * needs at least three cells, and only a fourth cell sets the body.
	 */
	protected void parseRows(List<String[]> rows) {
		this.inputTime = ((String[])rows.remove(0))[0];
		if (rows.size() == 0) return;

		String[] news = (String[])rows.remove(0);
		this.date = news[0];
		this.time = news[1];
		this.source = news[2];
		if (news.length >= 4) {
			this.body = replaceBreaks(news[3]);
		}
	}

	public String getBody2() {
		return this.body;
	}

	/**
	 * True only when every field is still empty. Because a successful parse always sets inputTime,
	 * this holds after parsing only if the server sent an empty first cell.
	 */
	public boolean isEmpty() {
		return 	("".equals(this.inputTime)) &&
				("".equals(this.date)) &&
				("".equals(this.time)) &&
				("".equals(this.source)) &&
				("".equals(this.body));
	}
}
