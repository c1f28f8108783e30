/*
 * Adapts a list of DateItem models to rows that pair a label with a compound button, and each item
 * picks its own row layout. getView inflates a row once, keeps its widgets in a RowViewHolder
 * stored as the view's tag, and binds the item's label and checked flag into it. A click on the
 * button, or on a clickable row, walks every item so that within the clicked item's group only
 * that item ends up checked. The ListView then redraws so that visible rows bind their state
 * again.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import java.util.List;

public class DateListAdapter extends ArrayAdapter<DateListAdapter.DateItem> {

    /**
     * Lets the anonymous click listener in getView reach the backing list, which is the same list
     * passed to the ArrayAdapter constructor.
     */
    static List getRows(DateListAdapter adapter) {
        return adapter.rows;
    }

    /**
     * Static entry points so DateItem can find a row's widgets through the view tag without
     * touching RowViewHolder directly.
     */
    static CompoundButton getCheckBox(View holder) {
        return findCheckBox(holder);
    }

    static TextView getTextView(View holder) {
        return findTextView(holder);
    }


    /**
     * Row model holding a label, a checked flag, a group id and an optional listener; subclasses
     * only choose the layout, which must contain views with the ids text and comp.
     */
    public abstract static class DateItem {
        private String label = "";
        private boolean checked = false;
        /**
         * Defaults to 0, so unless it is changed every item shares one group and a click leaves
         * exactly one row checked.
         */
        private int groupId = 0;
        private View.OnClickListener clickListener = null;

        static int getGroupId(DateItem dateItem) {
            return dateItem.groupId;
        }

        static void applyChecked(DateItem dateItem, boolean checked, int groupId) {
            dateItem.updateChecked(checked, groupId);
        }

        static void applyView(DateItem dateItem, View view, int groupId) {
            dateItem.updateView(view, groupId);
        }

        /**
         * Items outside the given group keep their flag, so several independent groups can share
         * one list.
         */
        private void updateChecked(boolean checked, int groupId) {
            if (this.groupId == groupId) {
                setChecked(checked);
            }
        }

        private void updateView(View view, int groupId) {
            if (this.groupId == groupId) {
                bindChecked(view);
            }
        }

        protected abstract int getLayoutRes();

        public String getLabel() {
            return this.label;
        }

        public boolean isChecked() {
            return this.checked;
        }

        /**
         * Fires the listener only when the row's button is checked at that moment, passing the
         * button as the clicked view; nothing happens if the row has no holder or no listener is
         * set.
         */
        public void performClick(View view) {
            CompoundButton compoundButton = getCheckBox(view);
            if (compoundButton != null && this.clickListener != null && compoundButton.isChecked()) {
                this.clickListener.onClick(compoundButton);
            }
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Copies the model flag onto the widget, which is needed because a recycled row view still
         * shows the previous item's state.
         */
        public void bindChecked(View view) {
            CompoundButton compoundButton = getCheckBox(view);
            if (compoundButton != null) {
                compoundButton.setChecked(this.checked);
            }
        }

        public void setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }

        public void setLabel(String str) {
            this.label = str;
        }

        /**
         * Uses the same tag lookup as bindChecked, so a view without a RowViewHolder tag is left
         * unchanged.
         */
        public void bindLabel(View view) {
            TextView textView = getTextView(view);
            if (textView != null) {
                textView.setText(this.label);
            }
        }
    }
    /**
     * Holds the label in first and the button in third; getView never fills the middle slot.
     */
    private static class RowViewHolder extends TripleHolder<TextView, View, CompoundButton> {
    }
    private final List<DateItem> rows;
    private final LayoutInflater inflater;

    public static class TextRadioRow extends DateItem {

        @Override
        public int getLayoutRes() {
            return R.layout.text_and_radio_list_row;
        }
    }


    private static CompoundButton findCheckBox(View holder) {
        Object result = getHolder(holder);
        return result != null ? (CompoundButton) ((RowViewHolder) result).third : null;
    }

    /**
     * A null view gives null, while a non-null tag of any other type makes the cast throw
     * ClassCastException.
     */
    private static RowViewHolder getHolder(View holder) {
        View row = holder;
        if (row != null) {
            return (RowViewHolder) row.getTag();
        }
        return null;
    }


    public static class TextLeftRadioRow extends DateItem {

        @Override
        public int getLayoutRes() {
            return R.layout.text_left_and_radio_list_row;
        }
    }

    private static TextView findTextView(View holder) {
        RowViewHolder holder1 = getHolder(holder);
        return holder1 != null ? (TextView) holder1.first : null;
    }


    /**
     * Keeps its own reference to the list given to ArrayAdapter and takes the inflater from the
     * context's system services.
     */
    public DateListAdapter(Context context, int textViewResourceId, List<DateItem> rows) {
        super(context, textViewResourceId, rows);
        this.rows = rows;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    private static void setHolder(View holder, RowViewHolder result) {
        holder.setTag(result);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final DateItem item = this.rows.get(i);
        RowViewHolder holder;
        if (view == null) {
            holder = new RowViewHolder();
            // Inflating with a null parent means the layout's root layout parameters are not
            // resolved against the ListView.
            final View row = this.inflater.inflate(item.getLayoutRes(), null);
            holder.first = (TextView) row.findViewById(R.id.text);
            holder.third = (CompoundButton) row.findViewById(R.id.comp);
            // The tag must be set before binding, because bindLabel and bindChecked find the
            // widgets only through it.
            setHolder(row, holder);
            view = row;
        } else {
            // A recycled view keeps its stored holder and is not inflated again, so it keeps the
            // layout it was first built with.
            holder = getHolder(view);
        }
        item.bindLabel(view);
        item.bindChecked(view);

        final View row = view;
        final ViewGroup parent = viewGroup;
        // Checks the clicked row and unchecks the other rows of its group
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, with items A, B and C in group 0 and B clicked, A and C become
                // unchecked and B becomes checked, while an item in group 1 keeps its flag.
                for (DateItem dateItem : (List<DateItem>) DateListAdapter.getRows(DateListAdapter.this)) {
                    DateItem.applyChecked(dateItem, item == dateItem, DateItem.getGroupId(item));
                    DateItem.applyView(dateItem, row, DateItem.getGroupId(item));
                    item.performClick(row);
                }
                ((ListView) parent).invalidateViews();
            }
        };
        ((CompoundButton) holder.third).setOnClickListener(clickListener);
        // A click on the row is forwarded to the button's listener only when the row view is
        // clickable.
        if (view.isClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                }
            });
        }
        return view;
    }
}
