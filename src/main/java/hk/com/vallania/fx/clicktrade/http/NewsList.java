/*
 * Works like the main information request but for the newsList path. create checks the session,
 * getParams builds sti, cnt and lng, and parseRows turns each row after the first into a News
 * holding key, time and headline, which getNews returns.
 */
package hk.com.vallania.fx.clicktrade.http;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request and parsed result for the news list of a logged-in user. Each row after the input time
 * is "newsKey, yyyyMMddHHmm, headline"; the key is what the article request sends.
 */
public class NewsList extends AbstractParam {

	public static class News {
		private final String key;
		private final String time;
		private final String headline;

		private News(String key, String time, String headline) {
			this.key = key;
			this.time = time;
			this.headline = headline;
		}

		public String getTitle() {
			return key;
		}

		public String getUrl() {
			return time;
		}

		public String getDate() {
			return headline;
		}
	}

	private final Session session;
	private final String startIndex;
	private final String count;
	private final String language;
	private List<News> news = new ArrayList<News>();

	private NewsList(Session session, String startIndex, String count) {
		this.session = session;
		this.startIndex = startIndex;
		this.count = count;
		// The language is fixed at construction, like the count and start index.
		language = ForexAndroidApplication.getInstance().getLanguage();
	}

	public static NewsList create(Session session, String startIndex, String count) {
		// A null session fails here with NullPointerException instead of later, when the request
		// is sent.
		if (session == null)
			throw new NullPointerException("session is null");
		return new NewsList(session, startIndex, count);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/newsList";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// sti is optional, while cnt and lng are put even when null, which HashMap accepts.
		if (startIndex != null) {
			params.put("sti", startIndex);
		}
		params.put("cnt", count);
		params.put("lng", language);
		return params;
	}

	@Override
	protected void parseRows(List<String[]> rows) {
		List<News> news = new ArrayList<News>();
		// The first row is the input time and is removed from the passed list; an empty reply
		// throws here.
		rows.remove(0);
		for (String[] row : rows) {
			// Every row needs at least three columns, and columns past the third are ignored.
			news.add(new News(row[0], row[1], row[2]));
		}
		this.news = news;
	}

	public List<News> getNews() {
		return news;
	}
}
