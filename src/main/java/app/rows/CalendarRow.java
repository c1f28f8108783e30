/*
 * Holds one calendar entry as raw strings plus a reference time, and binds them into a row with
 * five text columns, two divider views and a flag image. Highlighting is decided once in the
 * constructor. Divider visibility is recomputed on each bind from the row's position and the whole
 * adapter list. getTime parses the date and time strings for TimedEntry callers.
 */
package app.rows;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;
import app.calendar.CalendarWidget;
import app.calendar.TimedEntry;
import app.beldanor.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * row in calendar list
 */
public class CalendarRow
		extends AdapterItem<TextView, TextView, TextView,
		                    TextView, TextView, View,
		                    View, ImageView, Void,
		                    Void, Void, Void,
		                    Void, Void, Void,
							Void, Void, Void,
		                    Void, Void>
		implements TimedEntry {

	/**
	 * Kept as received; dateString and timeString are both shown as text and parsed, so getTime
	 * and the highlight check depend on their format.
	 */
	private final String dateString;
	private final String timeString;
	private final String countryLabel;
	private final String lastValue;
	private final String estimateValue;
	private final String resultValue;

	/**
	 * reference time used for highlighting and dividers
	 */
	private final Date date;

	/**
	 * result of {@link DateUtils#isWithinMinutes} for this row, decides highlighting
	 */
	private boolean highlighted = false;

	/**
	 * Passes date, time, index-or-event label, last, estimate and result to the full constructor
	 * in that order.
	 */
	public CalendarRow(CalendarList.Calendar calendar, Date date) {
		this(calendar.getDate(), calendar.getTime(), calendar.getIndexOrEvent(),
		        calendar.getLast(), calendar.getEstimate(), calendar.getResult(), date);
	}

	public CalendarRow(String dateString, String timeString, String countryLabel,
	                   String lastValue, String estimateValue, String resultValue,
	                   Date date) {
		this.dateString = dateString;
		this.timeString = timeString;
		this.countryLabel = countryLabel;
		this.lastValue = lastValue;
		this.estimateValue = estimateValue;
		this.resultValue = resultValue;

		this.date = date;
		// Evaluated once with a window of 10 against the given reference time, so later binds do
		// not re-check it.
		this.highlighted = DateUtils.isWithinMinutes(date, dateString, timeString, 10);
	}

	/**
	 * bottom divider is only considered on the last row, checked against the slot after it
	 */
	private int getBottomDividerVisibility(int position, ArrayList<CalendarRow> items) {
		// Only the last row can show a bottom divider, and it reuses the top-divider check for the
		// slot after it: with 5 items, position 4 checks slot 5, while positions 0 to 3 get GONE.
		return (position != items.size() - 1) ? View.GONE
		        : getTopDividerVisibility(position + 1, items);
	}

	/**
	 * divider is visible when the reference time is in the slot at the given position
	 */
	private int getTopDividerVisibility(int position, ArrayList<CalendarRow> items) {
		// Uses the row's reference time, not the entry's own time, for the slot check.
		final Calendar current = Calendar.getInstance();
		current.setTime(date);
		return CalendarWidget.isInSlot(current, position, items) ? View.VISIBLE : View.GONE;
	}

	/**
	 * date and time of this row, "00:00" is used when the time contains "*"
	 * @return time in calendar
	 */
	@Override
	public Calendar getTime() {
		final Calendar time = Calendar.getInstance();
		// A time containing "*" is parsed as "00:00" on dateString, while a time such as "12:30"
		// is used as is.
		final String customTime = (timeString.indexOf("*") == -1) ? timeString : "00:00";
		time.setTime(DateUtils.parseDateTime(dateString, customTime));
		return time;
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position,
	                           LayoutInflater inflater) {
		// Inflated without a parent, so the root's layout params from the XML are not applied.
		return inflater.inflate(R.layout.calendar_list_row, null);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, TextView,
						                    TextView, TextView, View,
						                    View, ImageView, Void,
						                    Void, Void, Void,
						                    Void, Void, Void,
											Void, Void, Void,
						                    Void, Void> holder,
	                        Context context, ViewGroup parent, int position, View convertView,
	                        ArrayList<?> adapterItems) {
		// Fills slots in the order bindView reads them: five text columns, then the top and bottom
		// dividers, then the flag image.
		holder.first = convertView.findViewById(R.id.date_time);
		holder.second = convertView.findViewById(R.id.indexOrEvent);
		holder.third = convertView.findViewById(R.id.last);
		holder.fourth = convertView.findViewById(R.id.estimate);
		holder.fifth = convertView.findViewById(R.id.result);

		holder.sixth = convertView.findViewById(R.id.current_divider_top);
		holder.seventh = convertView.findViewById(R.id.current_divider_btm);
		holder.eighth = convertView.findViewById(R.id.image_flag);
	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, TextView,
							                TextView, TextView, View,
							                View, ImageView, Void,
							                Void, Void, Void,
							                Void, Void, Void,
											Void, Void, Void,
							                Void, Void> holder,
	                        Context context, ViewGroup parent, int position, View convertView,
	                        ArrayList<?> adapterItems) {
		holder.first.setText(DateUtils.formatDayMonth(dateString) + " " + timeString);
		holder.second.setText(Currency.stripLabel(countryLabel));
		holder.third.setText(lastValue);
		holder.fourth.setText(estimateValue);
		holder.fifth.setText(resultValue);

		// Reset to white before the optional highlight, so a reused view does not keep the colors
		// of an earlier highlighted row.
		holder.first.setTextColor(Color.WHITE);
		holder.second.setTextColor(Color.WHITE);
		holder.third.setTextColor(Color.WHITE);
		holder.fourth.setTextColor(Color.WHITE);
		holder.fifth.setTextColor(Color.WHITE);

		if (highlighted) {
			DateUtils.highlightIfWithin(date, dateString, timeString,
					holder.first, holder.second, holder.third, holder.fourth, holder.fifth);
		}

		// The divider checks assume every adapter item is a CalendarRow.
		holder.sixth.setVisibility(getTopDividerVisibility(position, (ArrayList<CalendarRow>) adapterItems));
		holder.seventh.setVisibility(getBottomDividerVisibility(position, (ArrayList<CalendarRow>) adapterItems));

		// A label with no known prefix falls back to Currency.NONE, whose flag resource id is 0.
		holder.eighth.setImageResource(Currency.findByLabelPrefix(countryLabel).getFlagResId());
    }
}
