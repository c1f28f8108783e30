/*
 * Lets the user pick an order expiry: same day, one week, indefinite, or a chosen date and hour.
 * Each choice maps to the codes "1" to "4". The current choice is held as the selected child of a
 * ToggleButtonGroup, not in a field. Choosing a date opens a DatePicker overlay on the host
 * Activity, and committing it writes a "dd/MM/yyyy HH:00" string into the limit_date text view.
 * That text is what the validity check, the expiry check, getLimitDate and getSelectedName read
 * back, with the first three reparsing it through displayFormat. setLimitSelection goes the other
 * way and restores a saved code and compact date.
 */
package hk.com.vallania.fx.clicktrade.view.beldanor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.view.DatePicker;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.alert.DebugLog;

/**
 * [ボタングループ]有効期限ボタン群
 */
public class ButtonGroupKikan extends LinearLayout implements View.OnClickListener {

	private final static String TAG = ButtonGroupKikan.class.getSimpleName();
	
	// 表示フォーマット
	public static SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:00");

	// コードフォーマット
	private static SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmm");

	/**
	 * 有効期限が期日の場合の日付
	 */
	private Date limitDate;

	/**
	 * コンストラクタ
	 * 
	 * @param context 画面
	 * @param attrs 属性
	 */
	public ButtonGroupKikan(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));

		initViews(context);
	}

	private void initViews(Context context){
		inflate(getContext(), R.layout.beldanor_kikan_button_group, this);

		// All four buttons share this view's onClick.
		findViewById(R.id.btn_day).setOnClickListener(this);
		findViewById(R.id.btn_week).setOnClickListener(this);
		findViewById(R.id.btn_indefinite).setOnClickListener(this);
		findViewById(R.id.btn_date_time).setOnClickListener(this);

		// If the tbg view is not a ToggleButtonGroup, the cast fails and both the default
		// selection and the enable sync are skipped.
		try {
			ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
			// Same day is the default, so getSelectedCode returns "1" until something else is
			// chosen.
			tbg.setSelectedBtnId(R.id.btn_day);
			
			tbg.setEnabled(this.isEnabled());
		} catch(ClassCastException e){
		}
	}

	// date picker
	private DatePicker datePicker;

	/**
	 * カレンダー
	 */
	public static DatePicker sharedDatePicker = null;
	
	private void showDatePicker(){
		// The picker is built once per view and re-shown on later taps, so its starting time is
		// seeded only on the first open.
		if (this.datePicker == null) {
			// The view's context must be an Activity, because the picker is added to its content.
			Activity activity = (Activity) getContext();
			this.datePicker = new DatePicker(getContext());
			this.datePicker.setAutoGone(true);
			// With no date restored by setLimitSelection, the picker starts at the server rate
			// time. Otherwise it starts at the restored date.
			if(this.limitDate == null){
				Date serverTime = MainActivity.getRateTime();
				DebugLog.logVerbose(TAG,"serverTime [" + serverTime + "]");
				if(serverTime == null){
					// サーバー時刻が取得できない場合は端末の現在日時を使用
					serverTime = new Date();
				}
				this.datePicker.setServerTime(serverTime);
			} else {
				this.datePicker.setTime(this.limitDate);
			}
			this.datePicker.setActionListener(new DatePicker.DateCommitListener() {

				@Override
				public void onDateCommitted(int btnId, int year, int month, int day, int hour) {
					// Only the commit button changes the selection and the text. Any other button
					// leaves the previous choice as it was.
					if (btnId == R.id.btn_date_commit) {
						ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
						tbg.setSelectedBtnId(R.id.btn_date_time);
						
						TextView tv = (TextView)findViewById(R.id.limit_date);
						// The month arrives zero-based, so day 5, month 2, hour 9 prints as
						// "05/03/<year> 09:00". The pattern matches displayFormat, so the text can
						// be parsed back later.
						String text = MessageFormat.format("{0,number,00}/{1,number,00}/{2,number,0000} {3,number,00}:00", day, month+1, year, hour);
						tv.setText(text);
						findViewById(R.id.layout_limit_date).setVisibility(View.VISIBLE);
					}
					// Clears the static reference whichever button closed the picker.
					sharedDatePicker = null;
				}
				
			});
			
			activity.addContentView(this.datePicker, new FrameLayout.LayoutParams(BaseActivity.fullLayoutParams));
		} else {
			this.datePicker.setVisibility(View.VISIBLE);
		}
		
		// Static, so the most recently opened picker is reachable from outside this view. It is
		// cleared on commit or when this view leaves its window.
		sharedDatePicker = this.datePicker;
	}

	/**
	 * 現在設定されている有効期限が次のいずれかの場合、期限切れとみなす
	 * - 日付指定を選んでいるが日付が空欄
	 * - 日付指定を選んでいるが日付が今より過去
	 * 
	 * @return 期限切れの場合true
	 */
	public boolean isLimitDateExpired() {
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		int id = tbg.getSelectedBtnId();
		
		if (id == R.id.btn_date_time) { // 有効期限が日時の場合
			// 有効期限指定
			try {
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them into the next year.
				displayFormat.setLenient(false);
				TextView tv = (TextView) findViewById(R.id.limit_date);
				String dateStr = tv.getText().toString();
				Date d = displayFormat.parse(dateStr);
				Date now = new Date();
				// The date is compared with the device clock, not server time. A date equal to now
				// is not expired.
				int compare = d.compareTo(now);
				return (compare < 0);
			} catch (ParseException e) {
				return true;
			}
		} 
		
		return false;
	}

	/**
	 * 有効期限で指定された日付が正しい形式かどうか返します。
	 * - 日付指定時のみ有効です。他のタイプの場合、常にtrueを返します。
	 * 
	 * @return 正しい形式の場合true
	 */
	public boolean isLimitDateValid() {
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		int id = tbg.getSelectedBtnId();
		
		// Same strict parse as the expiry check, but with no time comparison. Non-date choices
		// always return true.
		if(id == R.id.btn_date_time) {
			try {
				displayFormat.setLenient(false);
				TextView tv = (TextView) findViewById(R.id.limit_date);
				String dateStr = tv.getText().toString();
				displayFormat.parse(dateStr);
				return true;
			} catch (ParseException e) {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * リミット種類を設定します
	 * @param type 有効期限コード
	 * @param value 日付指定時の日時(yyyyMMddHHmm)
	 */
	public void setLimitSelection(String type, String value) {
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		
		// An unrecognised type leaves the current selection unchanged. A null type throws on
		// equals.
		if (type.equals("1")) {
			tbg.setSelectedBtnId(R.id.btn_day); // 当日
		} else if (type.equals("2")) {
			tbg.setSelectedBtnId(R.id.btn_week); // 1週間
		} else if (type.equals("3")) {
			tbg.setSelectedBtnId(R.id.btn_indefinite); // 無期限
		} else if (type.equals("4")) {
			tbg.setSelectedBtnId(R.id.btn_date_time); // 日付指定
			try {
				// Because displayFormat writes a literal ":00", a value ending in "1430" displays
				// as "14:00". limitDate keeps the minutes for seeding the picker. A parse failure
				// is only logged: the date button stays selected and the old text stays.
				this.limitDate = compactFormat.parse(value);
				((TextView)findViewById(R.id.limit_date)).setText(displayFormat.format(this.limitDate));
				findViewById(R.id.layout_limit_date).setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				DebugLog.logWarnException(TAG,"有効期限解析エラー[" + value + "]",e);
			}
		}
	}
	
	/**
	 * 有効期限の日時をコード形式で取得する。
	 * @return 日付指定時はyyyyMMddHHmm形式の日時、それ以外は空文字
	 */
	public String getLimitDate() {
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		int id = tbg.getSelectedBtnId();
		
		if (id == R.id.btn_date_time) { // 有効期限が日時の場合
			// 有効期限指定
			try {
				TextView tv = (TextView)findViewById(R.id.limit_date);
				String dateStr = tv.getText().toString();
				// The displayed text has no minutes, so the result always ends in "00". For
				// example, "… 09:00" becomes "…0900".
				Date d = displayFormat.parse(dateStr);
				return compactFormat.format(d);
			} catch (ParseException e) {
				DebugLog.logWarnException(TAG,"予期せぬエラー",e);
				// Empty or unparseable text yields "" after a warning.
				return "";
			}
		} else {
			return "";
		}
	}
	
	/**
	 * 選択ボタンのコードを取得します。
	 * @return 選択ボタンのコード
	 */
	public String getSelectedCode() {
		int id = ((ToggleButtonGroup)findViewById(R.id.tbg)).getSelectedBtnId();
		// Reverses setLimitSelection's mapping. If no button is selected, getSelectedBtnId gives
		// -1 and this returns "".
		switch(id){
		case R.id.btn_day: return "1"; // 当日
		case R.id.btn_week: return "2"; // 1週間
		case R.id.btn_indefinite: return "3"; // 無期限
		case R.id.btn_date_time: return "4"; // 日付指定
		default: return "";
		}
	}
	
	/**
	 * 選択ボタンの名称を取得します。
	 * @return 選択ボタンの名称
	 */
	public String getSelectedName() {
		int id = ((ToggleButtonGroup)findViewById(R.id.tbg)).getSelectedBtnId();
		Resources r = getContext().getResources();
		
		switch(id){
		case R.id.btn_day: return r.getString(R.string.common_text_valid_1);
		case R.id.btn_week: return r.getString(R.string.common_text_valid_2);
		case R.id.btn_indefinite: return r.getString(R.string.common_text_valid_3);
		// For a date choice the name is the displayed date text, not a resource string.
		case R.id.btn_date_time: return ((TextView)findViewById(R.id.limit_date)).getText().toString();
		default: return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_day :
		case R.id.btn_week :
		// Fixed choices select directly and hide the date row. INVISIBLE keeps the row's layout
		// space.
		case R.id.btn_indefinite : {
			((ToggleButtonGroup)findViewById(R.id.tbg)).setSelectedBtnId(v.getId());
			findViewById(R.id.layout_limit_date).setVisibility(View.INVISIBLE);
			break;
		}
		case R.id.btn_date_time : {
			// The date button does not select itself here; the selection changes only when the
			// picker commits.
			showDatePicker();
			break;
		}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		// tbg is null when the constructor calls this before inflation.
		if(tbg != null){
			tbg.setEnabled(enabled);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the shared picker only if it was created in this view's context, so a picker from
		// another screen stays referenced.
		if (sharedDatePicker != null && sharedDatePicker.getContext() == getContext()) {
			sharedDatePicker = null;
		}
	}
}
