/*
 * Lets the user pick an execution condition, limit or stop, and exchanges it as code "2" or "3".
 * The selection lives in a ToggleButtonGroup child rather than a field. The constructor applies
 * the XML enabled flag, inflates the layout, wires both buttons to onClick and selects limit by
 * default. setSelectedCode and getSelectedCode convert between codes and button ids, and
 * getSelectedName returns the matching label string.
 */
package hk.com.vallania.fx.clicktrade.view.beldanor;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import hk.com.vallania.fx.clicktrade.R;

/**
 * [ボタングループ]執行条件ボタン群
 */
public class ButtonGroupShikkou extends LinearLayout implements View.OnClickListener {

	/**
	 * コンストラクタ
	 * 
	 * @param context 画面
	 * @param attrs 属性
	 */
	public ButtonGroupShikkou(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs before inflation, so tbg is null here; initViews copies isEnabled() onto it
		// afterwards.
		setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));

		initViews(context);
	}

	/**
	 * 部品配置・初期化
	 */
	private void initViews(Context context){
		inflate(getContext(), R.layout.beldanor_shikkou_button_group, this);

		findViewById(R.id.btn_sashine).setOnClickListener(this);
		findViewById(R.id.btn_gyakusashine).setOnClickListener(this);

		try {
			ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
			// Limit is preselected, so getSelectedCode returns "2" until changed.
			tbg.setSelectedBtnId(R.id.btn_sashine);
			
			tbg.setEnabled(this.isEnabled());
		} catch(ClassCastException e){
		}
	}
	
	
	/**
	 * 執行条件コードを選択します。
	 * 
	 * <pre>
	 * "2" - 指値執行/OCO
	 * "3" - 逆指執行/IF_DONE
	 * </pre>
	 * 
	 * @param code 執行条件コード
	 */
	public void setSelectedCode(String code) {
		// codeに"2"が入って来れば指値選択
		// それ以外は逆指値選択
		int selectBtnId =  R.id.btn_gyakusashine;
		// Any code other than "2", including unknown codes, selects stop. A null code throws on
		// equals.
		if(code.equals("2")){
			selectBtnId =  R.id.btn_sashine;
		}
		
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		tbg.setSelectedBtnId(selectBtnId);
	}
	
	
	/**
	 * 選択ボタンのコードを取得します。
	 * @return 選択ボタンのコード
	 */
	public String getSelectedCode() {
		int id = ((ToggleButtonGroup)findViewById(R.id.tbg)).getSelectedBtnId();
		// "" is returned only when no button is selected (id -1).
		switch(id){
		case R.id.btn_sashine: return "2"; // 指値
		case R.id.btn_gyakusashine: return "3"; // 逆指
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
		case R.id.btn_sashine: return r.getString(R.string.main_021_text_sashine);
		case R.id.btn_gyakusashine: return r.getString(R.string.main_021_text_gyakusashine);
		default: return "";
		}
	}

	/**
	 * クリックイベント
	 */
	@Override
	public void onClick(View v) {
		// A tap simply moves the selection to the tapped button; no other state changes.
		switch (v.getId()){
		case R.id.btn_sashine :
		case R.id.btn_gyakusashine : {
			((ToggleButtonGroup)findViewById(R.id.tbg)).setSelectedBtnId(v.getId());
			break;
		}
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ToggleButtonGroup tbg = (ToggleButtonGroup)findViewById(R.id.tbg);
		// Null-checked because the constructor calls this before the layout is inflated.
		if(tbg != null){
			tbg.setEnabled(enabled);
		}
	}
}
