/*
 * Shows a titled list of dates as an overlay that hides itself when done. setDates stores the
 * items, titles the header for the unit, fills the list through DateListAdapter, scrolls to the
 * checked item and hooks each item's click, so that a tap hides the view and reports the checked
 * label with the unit. The back button and the hardware back key instead hide the view and call
 * the back listener. Both listeners start as no-op objects, so they can be called before any
 * listener is set.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.DateListAdapter.DateItem;

import java.util.Collections;
import java.util.List;

public class DateList extends FrameLayout implements View.OnClickListener {

	private OnDateSelectedListener listListener = new OnDateSelectedListener() {
		
		@Override
		public void onDateSelected(String selected, DateUnit unit) {
		}
	};
	private OnBackListener backListener = new OnBackListener() {
		
		@Override
		public void onBack() {
		}
	};
	/**
	 * Empty until setDates, so a selection made before then reports an empty label.
	 */
	private List<DateItem> dates = Collections.emptyList();
	private DateUnit selectedUnit;
	
	private Context context;
	
	public DateList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public DateList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public DateList(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private String getTitle(final DateUnit unit) {
		switch (unit) {
		case YEARMONTH:
			return context.getString(R.string.main_999_datelist_title_yearmonth);
		case DAY:
			return context.getString(R.string.main_999_datelist_title_day);
		case HOUR:
			return context.getString(R.string.main_999_datelist_title_hour);
		default:
			return context.getString(R.string.main_999_datelist_title_yearmonth);
		}
	}

	private void initViews() {
		inflate(getContext(), R.layout.date_list, this);
		findViewById(R.id.date_list_back).setOnClickListener(this);
	}
	
	private void hideAndBack() {
		setVisibility(GONE);
		backListener.onBack();
	}
	
	private void hideAndNotify() {
		setVisibility(GONE);
		listListener.onDateSelected(getSelectedText(), selectedUnit);
	}
	
	/**
	 * Reads the checked flags when the callback fires and returns the first checked label, or an
	 * empty string when none is checked.
	 */
	private String getSelectedText() {
		for (DateItem di : dates) {
			if (di.isChecked()) {
				return di.getLabel();
			}
		}
		return "";
	}
	
	/**
	 * Only a back-key ACTION_DOWN is consumed; the matching ACTION_UP and every other key return
	 * false for the caller to handle.
	 */
	public boolean handleKey(final KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				setVisibility(GONE);
				backListener.onBack();
				return true;
			}
		}
		return false;
	}

	public void setDates(final List<DateItem> dates, final DateUnit unit) {
		this.dates = dates;
		this.selectedUnit = unit;
		
		((TextView)findViewById(R.id.datelist_hedaer_title)).setText(getTitle(unit));
		
		final ListView listView = (ListView) findViewById(R.id.date_list_list);
		final DateListAdapter adapter = new DateListAdapter(getContext(), 0, this.dates);
		listView.setAdapter(adapter);
		
		// If several items are checked, the last one decides the scroll position; every item gets
		// the same click listener.
		for (int i = 0; i < dates.size(); i++) {
			if (dates.get(i).isChecked()) {
				listView.setSelection(i);
			}
			dates.get(i).setClickListener(backClickListener);
		}
	}
	
	/**
	 * Each item's click hides the list and reports the current selection with the stored unit.
	 */
	private final OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideAndNotify();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, in initViews.
		if (v.getId() == R.id.date_list_back) {
			hideAndBack();
		}
	}

	public void setOnBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	public void setOnClicListListener(OnDateSelectedListener unitListener) {
		this.listListener = unitListener;
	}

	public enum DateUnit {
		YEARMONTH,
		DAY,
		HOUR
	}
	
	public interface OnBackListener {
		public void onBack();
	}

	public interface OnDateSelectedListener {
		public void onDateSelected(String selected, DateUnit unit);
	}
}
