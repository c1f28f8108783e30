/*
 * Requests the yonhonneList data for one pair and parses it. getParams always sends tkt and typ,
 * and sends ymd, cdc and the construction-time language only when they are non-null. parseRows
 * reads three header rows (the timestamp, the pair code and name, and the bid line), then turns
 * every remaining row into a Yonhonne. No Session is passed in.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 四本値一覧リクエスト
 * 
 */
public class YonhonneListRequest extends AbstractParam {

	/** 更新日時 */
	private String inputTime = "";

	/** 通貨ペアコード */
	private String tsukaPairCode = "";

	/** 通貨ペア名称 */
	private String tsukaPairName = "";

	/** 現在Bid値 */
	private String genneBid = "";

	/**
	 * Filled from cell 1 of the third response row, between the bid and the change.
	 */
	private String genneZenjitsuowarinehi = "";

	/** 現在Change */
	private String genneChange = "";

    /**
     * Starts as the immutable empty list and is swapped for a new list by parseRows.
     */
    private List<Yonhonne> yonhonnes = Collections.emptyList();

    private final String tkt;

    private final String typ;

    private final String ymd;

    private final String cdc;

    private final String lng;

    /**
     * Every argument is stored as given; create adds no checks.
     */
    private YonhonneListRequest(final String tkt, final String typ, final String ymd, final String cdc) {
        this.tkt = tkt;
        this.typ = typ;
        this.ymd = ymd;
        this.cdc = cdc;
        // Read once at construction; later language changes do not affect this request.
        this.lng = ForexAndroidApplication.getInstance().getLanguage();
    }

    public static YonhonneListRequest create(final String tkt, final String typ, final String ymd, final String cdc) {
        return new YonhonneListRequest(tkt, typ, ymd, cdc);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/yonhonneList";
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();
        // tkt and typ are always put, even when null; HashMap accepts the null value.
        params.put("tkt", this.tkt);
        params.put("typ", this.typ);
        if (this.ymd != null) {
            params.put("ymd", this.ymd);
        }
        if (this.cdc != null) {
            params.put("cdc", this.cdc);
        }
        if (this.lng != null) {
            params.put("lng", this.lng);
        }
        return params;
    }

    @Override
    public String toString() {
        // Also prints the yonhonnes list, which calls each Yonhonne's toString, so long replies
        // give long output.
        return "YonhonneList [cdc=" + this.cdc + ", genneBid=" + this.genneBid + ", genneChange=" + this.genneChange + ", genneZenjitsuowarinehi="
                + this.genneZenjitsuowarinehi + ", inputTime=" + this.inputTime + ", tkt=" + this.tkt + ", tsukaPairCode=" + this.tsukaPairCode
                + ", tsukaPairName=" + this.tsukaPairName + ", typ=" + this.typ + ", ymd=" + this.ymd + ", yonhonnes=" + this.yonhonnes + "]";
    }

	@Override
	protected void parseRows(List<String[]> rows) {
		final List<Yonhonne> yonhonnes = new ArrayList<Yonhonne>();
		final int CE = 0;

		// Each remove takes the current head, so the three header rows are read and removed in
		// order; fewer than three rows throws IndexOutOfBoundsException.
		this.inputTime = rows.remove(CE)[CE];

		String[] tsukaPair = rows.remove(CE);
		// The second row needs two cells: code at 0 and name at 1.
		this.tsukaPairCode = tsukaPair[CE];
		this.tsukaPairName = tsukaPair[1];

		String[] rep = rows.remove(0);
		// The third row needs three cells: bid, genneZenjitsuowarinehi and change, in that order.
		this.genneBid = rep[0];
		this.genneZenjitsuowarinehi = rep[1];
		this.genneChange = rep[2];

		for (final String[] row : rows) {
			// Each remaining row needs six cells: time, hajimene, takane, yasune, owarine and
			// owarinemaenehi.
			yonhonnes.add(new Yonhonne(row[0], row[1], row[2], row[3], row[4], row[5]));
		}

		this.yonhonnes = yonhonnes;

	}
	
	public List<Yonhonne> getYonhonnes() {
		return yonhonnes;
	}

    /**
     * This class represents an instance of the yonhonne.
     */
    public static class Yonhonne {

        /** 時刻 */
        private final String time;

        /** 始値 */
        private final String hajimene;

        /** 高値 */
        private final String takane;

        /** 安値 */
        private final String yasune;

        /** 終値 */
        private final String owarine;

        /**
         * Filled from cell 5 of each data row and printed by toString.
         */
        private final String owarinemaenehi;

        private Yonhonne(final String time, final String hajimene, final String takane, final String yasune, final String owarine,
                final String owarinemaenehi) {
            this.time = time;
            this.hajimene = hajimene;
            this.takane = takane;
            this.yasune = yasune;
            this.owarine = owarine;
            this.owarinemaenehi = owarinemaenehi;
        }

        public String getHajimene() {
			return hajimene;
		}

		public String getOwarine() {
			return owarine;
		}

		public String getTakane() {
			return takane;
		}

		public String getTime() {
			return time;
		}

		public String getYasune() {
			return yasune;
		}


        @Override
        public String toString() {
            return "Yonhonne [hajimene=" + this.hajimene + ", owarine=" + this.owarine + ", owarinemaenehi=" + this.owarinemaenehi + ", takane="
                    + this.takane + ", time=" + this.time + ", yasune=" + this.yasune + "]";
        }

    }

}
