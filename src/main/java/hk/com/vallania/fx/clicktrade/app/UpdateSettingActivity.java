/*
 * Lets the user pick a refresh interval from a fixed list of seconds shown as radio rows. The row
 * matching the stored interval starts out checked. Tapping a row saves its seconds to the update
 * config preferences and goes back, and the cancel button goes back without saving.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.UpdateConfig;
import hk.com.vallania.fx.clicktrade.config.UpdateConfigManager;

import java.util.ArrayList;
import java.util.List;

import app.alert.DebugLog;

public class UpdateSettingActivity extends ReturnToPreviousActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private List<IntervalItem> intervalItems;

	private IntervalAdapter intervalAdapter;
	
	/**
	 * Keeps its default of 0 when the stored interval is not in the list; for example, a stored 15
	 * leaves the 0-second row checked.
	 */
	private int selectedIndex;
	
	private int getSelectedSeconds()
	{
		return intervalItems.get(selectedIndex).seconds;
	}
	
	private void loadIntervals()
	{
		UpdateConfig updateConfig = UpdateConfigManager.getInstance().getUpdateConfig();
		
		intervalItems = new ArrayList<IntervalItem>();

		// The index in this array is the list position; 0 is shown with the "none" label, not as a
		// number of seconds.
		int[] seconds = new int[]{0,1,3,5,10,30,60};
		for(int i = 0; i < seconds.length; i++)
		{
			IntervalItem intervalItem = new IntervalItem();
			intervalItem.seconds = seconds[i];
			intervalItems.add(intervalItem);
			
			if(updateConfig.getInterval() == seconds[i])
				selectedIndex = i;
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.btn_cancel:
			goBack();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.update_setting);
		
		// Preferences must be loaded before loadIntervals reads the stored interval.
		UpdateConfigManager.getInstance().loadFromPreferences(this);
		loadIntervals();
		
		// Resource id 0 is unused, since getView inflates its own row layout.
		intervalAdapter = new IntervalAdapter(this, 0, intervalItems);

		// ListViewにアダプターを設定する
		ListView listView = (ListView)findViewById(R.id.list_update);
		listView.setAdapter(intervalAdapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> aAdpView , View view, int iPosition, long lId)
	{
		DebugLog.logVerbose("", "onItemClick:" + iPosition);
		selectedIndex = iPosition;
		// The position maps straight to seconds; for example, position 3 saves 5.
		UpdateConfigManager.getInstance().getUpdateConfig().setInterval(getSelectedSeconds());
		UpdateConfigManager.getInstance().saveToPreferences(this);
		this.goBack();
	}

	private class IntervalItem
	{
		public int seconds;
		
		public String getLabel()
		{
			if(seconds == 0)
				return getString(R.string.main_042_02_text_none_norm);
			else
				return getString(R.string.common_text_second, seconds);
		}
	}

	
	public class IntervalAdapter 
		extends ArrayAdapter<IntervalItem>
	{
		private LayoutInflater inflater;
		
		// コンストラクタ
		public IntervalAdapter(Context context, final int textViewResourceId, final List<IntervalItem> objects) 
		{
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// 一行を生成して返す
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			View row = convertView;
			
			// A recycled row is reused and only its text and radio state are rewritten.
			if(row == null)
				row =inflater.inflate(R.layout.listview_row_radio, null);
			
			TextView tv = (TextView)row.findViewById(R.id.text);
			RadioButton rb = (RadioButton)row.findViewById(R.id.radio);
			
			IntervalItem item = getItem(position);
			tv.setText(item.getLabel());
			// Only the row at selectedIndex is checked, giving single-choice display.
			rb.setChecked(position ==selectedIndex);
			return row;
		}
	}
}
