/*
 * Filter screen with two CustomSwitch rows (shinki and kessai) and a single-choice radio list of
 * currency pairs. The initial states come from the intent extras. The filter button returns the
 * chosen values in an intent through restartActivity, while cancel and the back key return an
 * intent with no extras. Each pair row is tagged with its CurrencyPair ordinal, and selection is
 * read and set through those tags, not through child positions.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;

import app.quote.CurrencyPair;

public class YakujoFilterActivity
	extends BaseActivity
	implements android.view.View.OnClickListener
{
	/**
	 * The keys are built from the class name, so callers must use these constants to pass values
	 * in and read results out.
	 */
	public static final String EXTRA_SHINKI_ENABLED = YakujoFilterActivity.class.getName() + ".VALUE1_KEY";
	public static final String EXTRA_KESSAI_ENABLED = YakujoFilterActivity.class.getName() + ".VALUE2_KEY";
	public static final String EXTRA_PAIR_INDEX = YakujoFilterActivity.class.getName() + ".VALUE3_KEY";

	private CustomSwitch shinkiSwitch = null;
	private CustomSwitch kessaiSwitch = null;
	private LinearLayout pairListLayout = null;

	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Returns the tag ordinal of the checked row, or the ordinal of NONE if no row is checked; if
	 * several rows were checked, the last one wins.
	 */
	private int getSelectedPairIndex()
	{
		int ordinal = CurrencyPair.NONE.ordinal();
		for(int i = 0; i < pairListLayout.getChildCount(); i++)
		{
			View view = pairListLayout.getChildAt(i);
			if(((RadioButton)view.findViewById(R.id.radio)).isChecked())
				ordinal = Integer.parseInt(view.getTag().toString());
		}
		
		return ordinal;
	}
	
	private void setupFilterRows()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View shinkiRow = findViewById(R.id.row_order_type_shinki);
		View kessaiRow = findViewById(R.id.row_order_type_kessai);
		((TextView)shinkiRow.findViewById(R.id.space)).setText(R.string.common_text_trade_kind_0);
		((TextView)kessaiRow.findViewById(R.id.space)).setText(R.string.common_text_trade_kind_1);
		
		shinkiSwitch = (CustomSwitch)shinkiRow.findViewById(R.id.comp);
		kessaiSwitch = (CustomSwitch)kessaiRow.findViewById(R.id.comp);
		
		shinkiSwitch.setPairSwitch(kessaiSwitch);
		
		pairListLayout = (LinearLayout)this.findViewById(R.id.list_pair);
		
		// Rows are added only for NONE, shown as "all currency pairs" without an icon, and for
		// quoted pairs; other pairs skip the addView call through continue.
		for(CurrencyPair pair : CurrencyPair.getOrderedPairs())
		{
			View row = inflater.inflate(R.layout.filter_row_radio, null);
			
			// 通貨ペアの名前を表示する
			if(pair.ordinal() == CurrencyPair.NONE.ordinal())
			{
				((TextView)row.findViewById(R.id.space)).setText(R.string.main_904_text_all_currencypair);
				((TextView)row.findViewById(R.id.space)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			else if(pair.isQuoted())
			{
				((TextView)row.findViewById(R.id.space)).setText(pair.getName(this));
				((TextView)row.findViewById(R.id.space)).setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);
			}
			else
			{
				continue;
			}
			
			((TextView)row.findViewById(R.id.subspace)).setText("");
			RadioButton radio = (RadioButton)row.findViewById(R.id.radio);
			// The radio itself ignores taps, so every selection goes through the row listener,
			// which keeps a single row checked.
			radio.setClickable(false);
			// The tag holds the ordinal as an Integer; the other methods parse it back through
			// toString.
			row.setTag(Integer.valueOf(pair.ordinal()));
			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view)
				{
					// The parent is pairListLayout, so every radio is cleared before the tapped
					// row's ordinal is checked.
					clearRadioChecks((ViewGroup)view.getParent());
					selectRowByIndex(Integer.parseInt(view.getTag().toString()));
				}
			});
			
			pairListLayout.addView(row);
			
		}
		
		// A missing extra defaults both switches to on and the pair to ordinal 0; if no row
		// carries ordinal 0, no radio starts out checked.
		shinkiSwitch.setChecked(getIntent().getBooleanExtra(EXTRA_SHINKI_ENABLED, true));
		kessaiSwitch.setChecked(getIntent().getBooleanExtra(EXTRA_KESSAI_ENABLED, true));
		selectRowByIndex(getIntent().getIntExtra(EXTRA_PAIR_INDEX, 0));
	}
	
	private void clearRadioChecks(ViewGroup pairListLayout)
	{
		for(int i = 0; i < pairListLayout.getChildCount(); i++)
			((RadioButton)pairListLayout.getChildAt(i).findViewById(R.id.radio)).setChecked(false);
	}
	
	private void selectRowByIndex(int iIndex)
	{
		for(int i = 0; i < pairListLayout.getChildCount(); i++)
		{
			View view = pairListLayout.getChildAt(i);
			// This compares the row's ordinal tag with the index, not the child position, because
			// unquoted pairs leave gaps.
			if(iIndex == Integer.parseInt(view.getTag().toString()))
				((RadioButton)view.findViewById(R.id.radio)).setChecked(true);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		// A back key down is consumed and treated as cancel, so the default back behaviour never
		// runs.
		if(keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyEvent.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				onClickCancel(null);
				return true;
			}
		}
		
		return super.dispatchKeyEvent(keyEvent);
	}
	
	public void onClickCancel(View view)
	{
		Intent intent = new Intent();
		// The empty intent carries no filter extras, unlike onClickFilter.
		ForexAndroidApplication.getInstance().restartActivity(this, intent);
	}
	
	public void onClickFilter(View view)
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_SHINKI_ENABLED, shinkiSwitch.isChecked());
		intent.putExtra(EXTRA_KESSAI_ENABLED, kessaiSwitch.isChecked());
		intent.putExtra(EXTRA_PAIR_INDEX, this.getSelectedPairIndex());
		// The type extra marks this result as a currency pair kind filter alongside the three
		// values.
		intent.putExtra(FilterActivity.TYPE_KEY, FilterActivity.TSUKA_PAIR_KIND_TYPE);
		ForexAndroidApplication.getInstance().restartActivity(this, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.yakujo_filter_activity);
		
		// Must run after setContentView, since it looks up the views from that layout.
		this.setupFilterRows();
	}
}
