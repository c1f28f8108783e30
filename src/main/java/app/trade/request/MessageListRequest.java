/*
 * Builds the paged message-list request and parses its reply. create checks the session, getParams
 * sends the page number and optional category, and parseRows turns the response rows into header
 * fields and a list of Message2 entries. getMessages returns an empty list until parseRows has
 * replaced it.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListRequest extends AbstractParam {

    /** 最新情報取得日時 */
    private String inputTime = "";

    /** 新着の有無 */
    private String status2 = "";

    /** カウント */
    private String count = "";

    /** 件数 */
    private String total = "";

    /**
     * Starts as the immutable empty list, so adding to it before parsing throws.
     */
    private List<Message2> messages = Collections.emptyList();

    private final Session session;

    private final String pageNumber;

    private final String category;

    /**
     * メッセージ一覧
     * 
     * @param session セッション
     * @param pageNumber ページ数
     * @param category フォルダ
     */
    private MessageListRequest(final Session session, final String pageNumber, final String category) {
        this.session = session;
        this.pageNumber = pageNumber;
        this.category = category;
    }

    /**
     * Rejects a null session with NullPointerException; pageNumber and category are taken as
     * given.
     */
    public static MessageListRequest create(final Session session, final String pageNumber, final String category) {
    	if (session == null) {
			throw new NullPointerException("session is null");
		}
        return new MessageListRequest(session, pageNumber, category);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/messageList";
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();
        // Always put, even when null; idc is added only for a non-null category.
        params.put("pgn", this.pageNumber);
        if (this.category != null) {
            params.put("idc", this.category);
        }
        return params;
    }

	@Override
	protected void parseRows(List<String[]> rows) {
		final List<Message2> messages = new ArrayList<Message2>();
		final int CE = 0;

	    // First row: only cell 0, the timestamp, is read, and the row is removed from the caller's
	    // list.
	    this.inputTime = rows.remove(CE)[CE];

	    // The second row needs at least three cells: status2, count and total, in that order.
	    String[] tkt2 = rows.remove(0);

	    this.status2 = tkt2[0];
	    this.count = tkt2[1];
	    this.total = tkt2[2];

		// Every remaining row becomes one message and needs at least five cells: id, subject,
		// date, sender and status.
		for (final String[] row : rows) {
			messages.add(new Message2(row[0], row[1], row[2], row[3], row[4]));
		}

		// Assigned only after the loop, so a short row throws before the old list is replaced,
		// though the header fields have already changed.
		this.messages = messages;
	}
	
	public List<Message2> getMessages() {
		return messages;
	}



    /**
     * This class represents an instance of the message.
     */
    public static class Message2 {

        private final String id;

        private final String subject;

        private final String date;

        private final String sender;

        private final String status;

        private Message2(final String id, final String subject, final String date, final String sender, final String status) {
            this.id = id;
            this.subject = subject;
            this.date = date;
            this.sender = sender;
            this.status = status;
        }

		public String getDate() {
			return date;
		}

		public String getStatus() {
			return status;
		}

		public String getSender() {
			return sender;
		}

		public String getSubject() {
			return subject;
		}


    }

}
