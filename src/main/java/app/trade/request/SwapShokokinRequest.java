/*
 * Requests the swapShokokinList endpoint and parses its reply into Shokokin entries. getParams
 * sends the language captured at construction. parseRows takes a timestamp from the first row and
 * one Shokokin from each later row. getShokokins returns an empty, immutable list until parsing
 * has run.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwapShokokinRequest extends AbstractParam {

	/** 更新日時 */
	private String inputTime = "";

	/**
	 * Replaced as a whole by parseRows and never appended to.
	 */
	private List<Shokokin> shokokins = Collections.emptyList();

    private final Session session;

    private final String lng;

    private SwapShokokinRequest(final Session session) {
        this.session = session;
        // Read once at construction; lng is omitted from the params when the language is null.
        this.lng = ForexAndroidApplication.getInstance().getLanguage();
    }

    /**
     * No null check on the session here.
     */
    public static SwapShokokinRequest create(final Session session) {
        return new SwapShokokinRequest(session);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/swapShokokinList";
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public java.util.Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();
        if (this.lng != null) {
            params.put("lng", this.lng);
        }
        return params;
    }

	@Override
	protected void parseRows(List<String[]> rows) {
		final List<Shokokin> shokokins = new ArrayList<Shokokin>();
		final int CE = 0;

		// Removes the first row from the caller's list and keeps only its cell 0.
		this.inputTime = rows.remove(CE)[CE];

		for (final String[] row : rows) {
			// Each later row needs at least seven cells, mapped in order to code, date, currency,
			// amount, balance, fee and note; a shorter row throws before the list is replaced.
			shokokins.add(new Shokokin(row[0], row[1], row[2], row[3], row[4], row[5], row[6]));
		}

		this.shokokins = shokokins;

	}
	
	public List<Shokokin> getShokokins() {
		return shokokins;
	}

    /**
     * This class represents an instance of the shokokin.
     */
    public static class Shokokin {

    	private final String code;
    	
    	private final String date;
    	
    	/** 通貨ペアコード */
    	private final String currency;
    	
    	/** 保証金額 */
    	private final String amount;
    	
    	private final String balance;
    	
    	private final String fee;
    	
    	private final String note;

        /**
         * Private so entries come only from parseRows; the fields are final, so entries never
         * change after parsing.
         */
        private Shokokin(final String code, final String date, final String currency, final String amount,
        		final String balance, final String fee, final String note) {
        	this.code = code;
        	this.date = date;
        	this.currency = currency;
        	this.amount = amount;
        	this.balance = balance;
        	this.fee = fee;
        	this.note = note;
        }

		public String getAmount() {
			return amount;
		}

		public String getFee() {
			return fee;
		}

		public String getBalance() {
			return balance;
		}

		public String getNote() {
			return note;
		}

		public String getCurrency() {
			return currency;
		}

		public String getCode() {
			return code;
		}


    }

}
