/*
 * Parses the tab- and newline-separated text replies from the data server. setResponse splits the
 * reply into records and reads the first field of the first record as the status. On "0" it hands
 * the remaining records to the subclass's parseRows. On any other status it picks an error
 * message, either from string resources or from the server's second record, and may clear the
 * session. Subclasses save and restore the four result fields through writeBaseToParcel and
 * readFromParcel, which use the same order. Path, port, domain and protocol come from application
 * string resources.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.trade.request.ClickTradeException;
import app.alert.DebugLog;

/**
 * DataServer へ リクエストを投げるにあたり、共通処理を行う
 * 
 *
 */
public abstract class AbstractParam implements HttpRequestData {

	/**
	 * Starts at -1 until setRetryLimit stores a value, and getRetryCount returns it.
	 */
	private int httpStatusCode = -1;
	private String status      = "NO_STATUS";
	private String errorMessage = "";
	private ErrorType failType = ErrorType.NONE;
	
	/**
	 * Restarts the search one character after each match, so overlapping matches count: "aaa" with
	 * "aa" gives 2. splitRecords uses the count to size its split limit.
	 */
	public static int countOccurrences(String str, String sub)
	{
	  int lastIndex = 0;
	  int count = 0;

	  while ((lastIndex = str.indexOf(sub, lastIndex)) != -1)
	  {
	    ++count;
	    ++lastIndex;
	  }
	  return count;
	}

	@Override
	public int getRetryCount() {
		return httpStatusCode;
	}
	
	@Override
	public String getServiceName(){
		return errorMessage;
	}

	@Override
	public String getPath() {
		// Subclasses append their endpoint to this base, as TategyokuList does with
		// "/tategyokuList.do".
		return ForexAndroidApplication.getInstance().getString(R.string.stub_context_path) + "/hkweb/smp";
	}
	
	@Override
	public void setError(final ErrorType error) {
		this.failType = error;
	}

	@Override
	public Session getSession() {
		return null;
	}

	@Override
	public String getHost() {
		return status;
	}

	@Override
	public int getRetryLimit() {
		// Integer.valueOf throws NumberFormatException if the data_server_port resource is not a
		// number.
		return Integer.valueOf(ForexAndroidApplication
				.getInstance()
				.getResources()
				.getString(R.string.data_server_port));
	}

	@Override
	public String getBody() {
		return ForexAndroidApplication
				.getInstance()
				.getResources()
				.getString(R.string.data_server_domain);
	}

	@Override
	public void setRetryLimit(final int retryLimit) {
		this.httpStatusCode = retryLimit;
	}
 
	@Override
	public ErrorType getError() {
		return failType;
	}

	@Override
	public Map<String, String> getParams() {
		return Collections.emptyMap();
	}
	
	@Override
	public String getUserAgent() {
		return "";
	}
	
	@Override
	public boolean isRetryable(){
		return true;
	}
	
	@Override
	public void setResponse(final String result) {
		// An empty reply leaves every field unchanged, so status keeps "NO_STATUS" or the value
		// from an earlier reply.
		if("".equals(result)) {
			return;
		}
		
		final List<String[]> splittedRecords 
			= splitRecords(result);
		
		final String[] splitParam 
		= splittedRecords.get(0);
		
		status = splitParam[0];
		
		if("0".equals(status)) {
			// Drops the status record so parseRows sees only the data records.
			splittedRecords.remove(0);
			
			try {
				parseRows(splittedRecords);
			} catch (final Exception e) {
				// Any exception from parseRows, such as a row with too few fields, is wrapped and
				// thrown unchecked. rethrow never returns, and the throw only satisfies the
				// compiler.
				throw rethrow(new ClickTradeException(e));
			}
			
		} else {
			final ForexAndroidApplication application = ForexAndroidApplication.getInstance();
			final int messageResourceId;
			// When true, the message comes from resources by status, and status "3" also clears
			// the session. An unrecognised status gets the maintenance message, and status becomes
			// "NO_ERROR_STATUS".
			if(shouldShowError()){
				if("1".equals(status)){
					messageResourceId = R.string.main_001_error_failed;
				} else if("3".equals(status)){
					application.clearSession();
					messageResourceId = R.string.main_001_error_session;
				} else if("4".equals(status)){
					messageResourceId = R.string.main_001_error_lock;
				} else if("5".equals(status)){
					messageResourceId = R.string.main_001_error_reject;
				} else if("6".equals(status)){
					messageResourceId = R.string.main_001_error_firstlogin;
				} else if("9".equals(status)){
					messageResourceId = R.string.main_001_error_system;
				} else {
					messageResourceId = R.string.common_dialog_msg_maintenance;
					status = "NO_ERROR_STATUS";
				}
				errorMessage = application.getString(messageResourceId);
			} else {
				DebugLog.logVerbose("aaaa", "splitParam=" + splitParam[0]);
				// The server's message is the first field of the second record. With only a status
				// record, errorMessage keeps its previous value.
				if (1 < splittedRecords.size()) {
					errorMessage = splittedRecords.get(1)[0];
				}
				
				// Both "3" and "4" clear the session, and "4" also blanks the message.
				if("3".equals(status)) {
					application.clearSession();
				} 
				else if ("4".equals(status)) {
					application.clearSession();
					errorMessage = "";
				}
			}
		}
	}
	
	/**
	 * true の場合、ステータスに応じたエラーメッセージをリソースから設定する。<br>
	 * false の場合、サーバーから返されたメッセージを設定する。<br>
	 * 
	 * @return リソースのエラーメッセージを使う場合 true。
	 */
	protected boolean shouldShowError() {
		// The default keeps the server-supplied message. Subclasses override this to use resource
		// messages.
		return false;
	}

	/**
	 * Must read in exactly the order writeBaseToParcel writes: an int, then three strings.
	 * ErrorType.valueOf throws on a name that matches no constant.
	 */
	protected void readFromParcel(final Parcel parcel) {
		httpStatusCode = parcel.readInt();
		status = parcel.readString();
		errorMessage = parcel.readString();
		failType = ErrorType.valueOf(parcel.readString());
	}

	@Override
	public String getResponse(){
		return ForexAndroidApplication
			.getInstance()
			.getResources()
			.getString(
					R.string.data_server_protocol);
	}
	
	/**
	 * ステータス行を除いたレコードを解析する。
	 * 
	 * @param rows 各レコードに対しての各項目を保持する。
	 */
	protected abstract void parseRows(final List<String[]> rows);
	
	/**
	 * Overriding this changes how splitRecords divides every record. String.split treats it as a
	 * regular expression.
	 */
	protected String getFieldSeparator() {
		return "\t";
	}
		
	public String toString(){
		return "AbstractParam [httpStatusCode=" + httpStatusCode 
			+ ", status=" + status + ", errorMessage=" + errorMessage
			+ ", faildType=" + failType + "]";
	}

	
	protected void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * <pre>
	 * リクエストの応答を以下のような値だと仮定した場合、
	 * STATUS\n
	 * a\tb\tc\n
	 * d\te\tf\t\n
	 * g\th\ti\n
	 * 
	 * splitRecords() では、以下のような配列にして返す。
	 * [0][0] = status
	 * [1][0] = a
	 * [1][1] = b
	 * [1][2] = c
	 * [2][0] = d
	 * [2][1] = e
	 * [2][2] = f
	 * [2][3] = 0長文字列 // フィールドセパレータの後に値が設定されていない場合、0長文字列を格納する。
	 * [3][0] = g
	 * [3][1] = h
	 * ...
	 * ...
	 * 
	 * また、各レコードのフィールドの値の中にフィールドセパレータが入っていた場合も正常動作しない
	 * 
	 * </pre>
	 * @param result
	 */
	protected final List<String[]> splitRecords(final String result){
		final List<String[]> splittedRecords = new ArrayList<String[]>();
		final String logTag = AbstractParam.this.getClass().getName();
		DebugLog.logVerbose(logTag, "---------------------------");
		for (final String record : result.split("\n")) {
			final String fs = getFieldSeparator();
			// A limit of separator count + 1 keeps trailing empty fields: "d\te\tf\t" has 3 tabs,
			// so limit 4 gives ["d","e","f",""]. A plain split would drop the last one.
			splittedRecords.add(record.split(fs, countOccurrences(record,fs)+1));
			DebugLog.logVerbose(logTag, record);
		}
		DebugLog.logVerbose(logTag, "---------------------------");
		
		return splittedRecords;
	}

	/**
	 * The write order must match readFromParcel.
	 */
	protected void writeBaseToParcel(final Parcel parcel, final int flags) {
		parcel.writeInt(httpStatusCode);
		parcel.writeString(status);
		parcel.writeString(errorMessage);
		parcel.writeString(failType.toString());
	}

	/**
	 * 検査例外を throws 宣言なしで送出する。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception leaves without a throws
		// clause.
		throw (T) thrown;
	}
    
}
