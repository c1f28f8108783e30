/*
 * Builds the account-margin request and holds its parsed reply. The factory checks the session and
 * stores an optional request type, getPath and getParams describe where and what to send, and
 * parseRows fills the string fields from the response rows. Every value stays the raw string from
 * the server and nothing is converted to a number. Getters read the parsed fields, so they return
 * the defaults until parseRows has run.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余力情報取得リクエスト
 * 
 */
public class InputInfoRequest extends AbstractParam {

    /** 余力更新日時 */
    private String inputTime = "";

    /** 有効余力額 */
    private String yoryoku = "";

    /** 出金可能余力額 */
    private String syukkinAble = "";

    /** 有効証拠金 */
    private String depositStatus = "";

    /** 有効証拠金維持率 */
    private String depositUpkeep = "";

    /** 予想証拠金 */
    private String currentEstimateTotal = "";

    /** 建玉予想損益 */
    private String tategyokuEstimateProfitAndLoss = "";

    /** 口座残高 */
    private String acountBalance = "";

    /** 現金余力 */
    private String cashBalance = "";

    /**
     * Filled from index 8 of the second response row and printed by toString.
     */
    private String closeFurikae = "";

    /** 当日実現損益累計 */
    private String dayTradeProfitAndLoss = "";

    /** 翌日決済実現損益累計 */
    private String tomorrowKessaiTradeProfitAndLoss = "";

    /** 翌々日決済実現損益累計 */
    private String dayAfterTomorrowTradeProfitAndLoss = "";

    /** スワップ損益累計額 */
    private String swapProfitAndLoss = "";

    /**
     * Filled from index 13 of the second response row and read through getRestrictDeposit.
     */
    private String restrictDeposit = "";

    /** 必要証拠金 */
    private String requireDeposit = "";

    /** 注文中証拠金 */
    private String beldanorDeposit = "";

    /** 発生手数料 */
    private String accruedComission;

    /** 未払手数料 */
    private String unpaidComission;

    /** 追証情報 */
    private String oisho = "";

    /** スワップ累計 */
    private String sumSwap = "";

    /** 追証状況 */
    private String oishoStatus = "";

    /**
     * Filled from index 21 of the second response row.
     */
    private String oishoStillCancel = "";

    /** レバレッジ */
    private String leverage = "";

    /** 建玉評価損益 */
    private String unrealizedProfitAndLoss = "";

    /**
     * Optional value sent as the lrt parameter; null means the parameter is left out.
     */
    private final String requestType;

    /**
     * Required: of rejects a null session before the constructor runs.
     */
    private final Session session;

    /**
     * Private so every instance goes through of and its null check.
     */
    private InputInfoRequest(final Session session, final String requestType) {
        this.requestType = requestType;
        this.session = session;
    }

    /**
     * 注文中証拠金を取得する。
     * 
     * @return 注文中証拠金
     */
    public String getBeldanorDeposit() {
		return beldanorDeposit;
	}

    /**
     * 予想証拠金を取得する。
     * 
     * @return 予想証拠金
     */
    public String getCurrentEstimateTotal() {
		return currentEstimateTotal;
	}

    /**
     * 有効証拠金を取得する。
     * 
     * @return 有効証拠金
     */
    public String getDepositStatus() {
		return depositStatus;
	}

    /**
     * 有効証拠金維持率を取得する。
     * 
     * @return 有効証拠金維持率
     */
    public String getDepositUpkeep() {
		return depositUpkeep;
	}

    /**
     * レバレッジを取得する。
     * 
     * @return レバレッジ
     */
    public String getLeverage() {
		return leverage;
	}

    /**
     * 必要証拠金を取得する。
     * 
     * @return 必要証拠金
     */
    public String getRequireDeposit() {
		return requireDeposit;
	}

    public String getRestrictDeposit() {
		return restrictDeposit;
	}
    /**
     * スワップ損益累計額を取得する。
     * 
     * @return スワップ損益累計額
     */
    public String getSwapProfitAndLoss() {
		return swapProfitAndLoss;
	}
    /**
     * 出金可能余力額を取得する。
     * 
     * @return 出金可能余力額
     */
    public String getSyukkinAble() {
		return syukkinAble;
	}
    /**
     * 建玉予想損益を取得する。
     * 
     * @return 建玉予想損益
     */
    public String getTategyokuEstimateProfitAndLoss() {
		return tategyokuEstimateProfitAndLoss;
	}

    /**
     * 建玉評価損益を取得する。
     * 
     * @return 建玉評価損益
     */
    public String getUnrealizedProfitAndLoss() {
		return unrealizedProfitAndLoss;
	}

    /**
     * 有効余力額を取得する。
     * 
     * @return 有効余力額
     */
	public String getYoryoku() {
		return yoryoku;
	}

	/**
     * 余力情報取得リクエストを生成する。
     * 
     * @param session セッション情報
     * @param lrt リクエスト種別
     * @return 余力情報取得リクエスト
     */
    public static InputInfoRequest of(final Session session, final String lrt) {
        // Fails fast with a NullPointerException instead of building a request that has no session
        // to send with.
        if (session == null) {
            throw new NullPointerException("session is null");
        }
        return new InputInfoRequest(session, lrt);
    }

    @Override
    public String getPath() {
        // Appends this endpoint to the base path from AbstractParam, so a change to the base path
        // moves this request too.
        return super.getPath() + "/yoryokuJoho";
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public java.util.Map<String, String> getParams() {
        // A fresh map is built on each call; with a null request type the map is empty.
        final Map<String, String> params = new HashMap<String, String>();
        if (this.requestType != null) {
            params.put("lrt", this.requestType);
        }
        return params;
    }

    @Override
    public String toString() {
        // Lists the session, all twenty-five parsed fields and the superclass string.
        return "YoryokuJoho [session=" + this.session + ", inputTime=" + this.inputTime + ", yoryoku=" + this.yoryoku + ", syukkinAble="
                + this.syukkinAble + ", depositStatus=" + this.depositStatus + ", depositUpkeep=" + this.depositUpkeep + ", currentEstimateTotal="
                + this.currentEstimateTotal + ", tategyokuEstimateProfitAndLoss=" + this.tategyokuEstimateProfitAndLoss + ", acountBalance="
                + this.acountBalance + ", cashBalance=" + this.cashBalance + ", closeFurikae=" + this.closeFurikae + ", dayTradeProfitAndLoss="
                + this.dayTradeProfitAndLoss + ", tomorrowKessaiTradeProfitAndLoss=" + this.tomorrowKessaiTradeProfitAndLoss
                + ", dayAfterTomorrowTradeProfitAndLoss=" + this.dayAfterTomorrowTradeProfitAndLoss + ", swapProfitAndLoss="
                + this.swapProfitAndLoss + ", restrictDeposit=" + this.restrictDeposit + ", requireDeposit=" + this.requireDeposit + ", beldanorDeposit="
                + this.beldanorDeposit + ", accruedComission=" + this.accruedComission + ", unpaidComission=" + this.unpaidComission + ", oisho=" + this.oisho
                + ", sumSwap=" + this.sumSwap + ", oishoStatus=" + this.oishoStatus + ", oishoStillCancel=" + this.oishoStillCancel + ", leverage="
                + this.leverage + ", unrealizedProfitAndLoss=" + this.unrealizedProfitAndLoss + ", toString()=" + super.toString() + "]";
    }

	@Override
	protected void parseRows(List<String[]> rows) {

	    // CE is 0, so both removals below take the current head of the list: first the timestamp
	    // row, then the value row.
	    final int CE = 0;

	    // Removes from the caller's list, so the rows passed in are consumed; fewer than two rows
	    // throws IndexOutOfBoundsException.
	    String[] tkt1 = rows.remove(0);
	    
	    String[] tkta1 = rows.remove(CE);
	    
	    // Only cell 0 of the first row is read; extra cells are ignored.
	    this.inputTime = tkt1[0];
	    // The second row must hold at least 24 cells, read by fixed position 0 to 23; a shorter
	    // row throws ArrayIndexOutOfBoundsException partway, leaving the earlier fields already
	    // updated. Rows after the second stay in the list unread.
	    this.yoryoku = tkta1[0];
	    this.syukkinAble = tkta1[1];
	    this.depositStatus = tkta1[2];
	    this.depositUpkeep = tkta1[3];
	    this.currentEstimateTotal = tkta1[4];
	    this.tategyokuEstimateProfitAndLoss = tkta1[5];
	    this.acountBalance = tkta1[6];
	    this.cashBalance = tkta1[7];
	    this.closeFurikae = tkta1[8];
	    this.dayTradeProfitAndLoss = tkta1[9];
	    this.tomorrowKessaiTradeProfitAndLoss = tkta1[10];
	    this.dayAfterTomorrowTradeProfitAndLoss = tkta1[11];
	    this.swapProfitAndLoss = tkta1[12];
	    this.restrictDeposit = tkta1[13];
	    this.requireDeposit = tkta1[14];
	    this.beldanorDeposit = tkta1[15];
	    // The two commission fields start as null rather than empty, so before parsing they print
	    // as null in toString.
	    this.accruedComission = tkta1[16];
	    this.unpaidComission = tkta1[17];
	    this.oisho = tkta1[18];
	    this.sumSwap = tkta1[19];
	    this.oishoStatus = tkta1[20];
	    this.oishoStillCancel = tkta1[21];
	    this.leverage = tkta1[22];
	    this.unrealizedProfitAndLoss = tkta1[23];
	    
	}

	/**
	 * 口座残高を取得する。
	 * @return 口座残高
	 */
	public String getAcountBalance() {
		return acountBalance;
	}
    
	/**
	 * 現金余力を取得する。
	 * @return 現金余力
	 */
	public String getCashBalance() {
		return cashBalance;
	}

}
