/*
 * A numeric field with up and down step buttons. The value lives only as text in editText, and
 * getValue reparses it. setDisplayValue must run before any step or entry, because it builds
 * decimalFormat and pipValue from a digit count, and setValue formats through decimalFormat.
 * Tapping the field opens a NumberInputView overlay. On enter, the number is truncated to
 * decimalDigits, then clamped and formatted by setValue. The static inputView points at the open
 * overlay until enter or detaching clears it.
 */
package hk.com.vallania.fx.clicktrade.view.beldanor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.view.CustomEditText;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import app.alert.AppUtil;

public class UpDownBox extends LinearLayout implements View.OnClickListener {

	/**
	 * 入力画面
	 */
	public static NumberInputView inputView;
	
	/**
	 * 表示用の数値フォーマット
	 */
	private DecimalFormat decimalFormat = null;

	/**
	 * 許容される小数点以下の桁数
	 */
	private int decimalDigits = 3;
	
	/**
	 * ピップ値
	 */
	private double pipValue = 0.0;
	
	/**
	 * タイトル
	 */
	private String title = "";
	
	/**
	 * コンストラクタ
	 * 
	 * @param context 画面
	 * @param attrs 属性
	 */
	public UpDownBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

		// The title attribute is read with no namespace. A resource reference is preferred;
		// otherwise the raw string is used, which is null if the attribute is absent.
		int title_id = attrs.getAttributeResourceValue(null, "title", -1);
		if(title_id != -1){
			this.title = context.getString(title_id);
		} else {
			this.title = attrs.getAttributeValue(null, "title");
		}
	}

	/**
	 * 初期化
	 * 
	 * @param context 画面
	 */
	private void initViews(Context context){
		inflate(getContext(), R.layout.up_down_box, this);

		findViewById(R.id.btn_up).setOnClickListener(this);
		findViewById(R.id.btn_down).setOnClickListener(this);
		findViewById(R.id.editText).setOnClickListener(this);
	}

	/**
	 * 入力画面表示
	 */
	private void showInputView(){
		// A new view is added on every tap. The static field points at the latest one until enter
		// clears it or this box leaves its window.
		inputView = new NumberInputView(getContext());
		inputView.setTextForInputPreLabel(this.title);
		// Entry is limited to 8 characters, with the decimal point key enabled.
		inputView.setMaxLength(8);
		inputView.setButtonEnabled(R.id.btn_num_decimal_point, true);

		// Prefills the overlay with the current text when there is any.
		if (!isEmpty()) {
			inputView.setNumberWithoutLengthcheck(getStrValue());
		}

		inputView.setOnEnterListener(new NumberInputView.OnEnterListener() {
			@Override
			public void onEnter(double num, NumberInputView.InputError[] errors) {
				// When the search finds no ERROR_NULL in errors, the entered number is applied.
				// Otherwise the field is cleared.
				if (Arrays.binarySearch(errors, NumberInputView.InputError.ERROR_NULL) < 0) {
					num = AppUtil.truncateDecimals(num, decimalDigits);
					setValue(num);
				} else {
					setStrValue("");
				}
				// Drops the static reference once input is finished.
				inputView = null;
			}
		});
		
		Activity activity = (Activity) getContext();
		// The context must be an Activity, since the overlay is added to its content at full size.
		activity.addContentView(inputView, new FrameLayout.LayoutParams(BaseActivity.fullLayoutParams));
	}
	
	/**
	 * 小数点以下の桁数を設定
	 * 
	 * @param dp 小数点以下の桁数
	 */
	private void setDecimalFormat(int dp){
		// Builds the pattern: dp 3 gives "0.000", and dp 0 gives "0" with no point.
		StringBuffer fmt = new StringBuffer("0");
		if(dp > 0){
			fmt.append('.');
		}
		for (int i=0; i<dp; i++) {
			fmt.append('0');
		}
		// A fixed locale keeps the output's separators independent of the device setting, so
		// getValue can parse it.
		this.decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.CHINESE);
		this.decimalFormat.applyPattern(fmt.toString());		
	}
	
	/**
	 * ピップ値を設定
	 * 
	 * @param dp 小数点以下の桁数
	 */
	private void setPips(int dp) {
		// pipValue is 10 to the power -dp by repeated multiplication. dp 3 gives about 0.001; dp 0
		// gives 1.0.
		double v = 1.0;
		for (int i=0; i<dp; i++) {
			v = v * 0.1;
		}
		this.pipValue = v;
		this.decimalDigits = dp;
	}
	
	/**
	 * 文字列を設定
	 * 
	 * @param value 文字列
	 */
	private void setStrValue(String value){
		((CustomEditText)findViewById(R.id.editText)).setText(value);
	}
	
	/**
	 * 数値を範囲内に収めて設定
	 * 
	 * @param value 数値
	 */
	private void setValue(double value){
		// Clamps to 0 up to 100000000 minus one step. With a step of 0.001 the top is
		// 99999999.999, and a step down from "0.000" stays at "0.000".
		value = Math.max(Math.min(value, 100000000 - pipValue), 0.0);
		String st = this.decimalFormat.format(value);
		
		setStrValue(st);
	}
	
	
	/**
	 * 空であるかどうかを判定
	 * 
	 * @return true:空、false:空以外
	 */
	public boolean isEmpty(){
		// Only zero-length text is empty; whitespace counts as a value.
		return getStrValue().length() == 0;
	}
	
	/**
	 * 設定文字を設定
	 * 
	 * @param defValue 設定文字
	 * @param dp 小数点以下の桁数
	 */
	public void setDisplayValue(String defValue, int dp){
		// The format and step are set even when the value fails to parse, so later entries still
		// work.
		setDecimalFormat(dp);
		setPips(dp);
		try{
			double dv = Double.parseDouble(defValue);
			setValue(dv);
		}catch(NumberFormatException e){
			setStrValue("");
		}
	}
	
	/**
	 * 文字列を取得
	 * 
	 * @return 文字列
	 */
	public String getStrValue() {
		return ((CustomEditText)findViewById(R.id.editText)).getText().toString();
	}



	/**
	 * 数量を取得
	 * 
	 * @return 数量
	 */
	public double getValue() {
		// Non-numeric or empty text throws NumberFormatException, so onClick checks isEmpty first.
		return Double.parseDouble(getStrValue());
	}

	/**
	 * クリックイベント
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_up: {
			if(!isEmpty()){
				// Steps from the displayed text. For example, "1.234" plus 0.001 becomes "1.235".
				double value = getValue() + pipValue;
				setValue(value);
			}
			break;
		}
		case R.id.btn_down: {
			if(!isEmpty()){
				double value = getValue() - pipValue;
				setValue(value);
			}
			break;
		}
		case R.id.editText: {
			showInputView();
			break;
		}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Pushes the enable state to both step buttons and the field, so a disabled box ignores
		// taps on all three.
		super.setEnabled(enabled);
		View v = findViewById(R.id.btn_up);
		if(v != null){
			v.setEnabled(enabled);
		}
		v = findViewById(R.id.btn_down);
		if(v != null){
			v.setEnabled(enabled);
		}
		v = findViewById(R.id.editText);
		if(v != null){
			v.setEnabled(enabled);
		}
	}
	
	public void setTitle(String title){
		// Takes effect on the next overlay; an overlay already open keeps its old label.
		this.title = title;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the static overlay only if it belongs to this box's context, so one opened by
		// another screen stays referenced.
		if (inputView != null && inputView.getContext() == getContext()) {
			inputView = null;
		}
	}
}
