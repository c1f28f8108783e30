/*
 * Shows a list of radio-style rows whose layout, label and row type come from each RadioItem
 * subclass. getView recycles a row only when its type tag matches the item's class. Otherwise it
 * inflates the item's layout and caches its space, subspace and comp views in an ItemHolder tag.
 * It then binds the label, details and check state and attaches a click listener. A click checks
 * the clicked item, unchecks the others that share its value, and redraws the list so every row
 * rebinds from the items' checked flags.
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
import app.quote.CurrencyPair;

import java.util.List;

public class RadioListAdapter extends ArrayAdapter<RadioListAdapter.RadioItem> {

    private final LayoutInflater inflater;
    private final List<RadioItem> items;
    // Key of the row type tag; keyed view tags must use an application resource id.
    private static final int TYPE_TAG_KEY = R.id.space;

    public static abstract class RadioItem {
        /**
         * Group key for checking: a click changes only the items whose value equals the clicked
         * item's, so with the default of 0 every item is in one group.
         */
        private int value = 0;
        protected boolean checked = false;

        abstract protected int getLayoutResId();
        abstract protected void bindLabel(View rowView);
        abstract protected void bindDetails(View rowView);
        public void bindCheckBox(View rowView) {
            CompoundButton checkbox = RadioListAdapter.getCheckBox(rowView);
            if (checkbox != null) checkbox.setChecked(checked);
        }

        /**
         * The view must come from this adapter's getView, because bindLabel always stores a class
         * hash under this key; that hash is compared with this item's runtime class hash.
         */
        protected boolean isOwnView(View convertView) {
            return ((Integer) convertView.getTag(TYPE_TAG_KEY)).intValue() == getClass().hashCode();
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Called for every item on a click, with checked true only for the clicked item; for
         * values 0, 0 and 1 with the first clicked, the first becomes checked, the second
         * unchecked and the third keeps its state.
         */
        public void setCheckedIfMatch(boolean checked, int value) {
            if (this.value == value) setChecked(checked);
        }

        private void refreshIfMatch(View rowView, int value) {
            if (this.value == value) bindCheckBox(rowView);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class IconRadioItem extends RadioItem {
        private final CurrencyPair option;

        public IconRadioItem(CurrencyPair option) {
            this.option = option;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.radio_list_row;
        }

        @Override
        protected void bindLabel(View rowView) {
            // Shows the currency pair's icon at the start of the label and its name as the text,
            // when the layout has a space view.
            TextView space = (TextView) RadioListAdapter.getSpaceView(rowView);
            if (space != null) {
                space.setCompoundDrawablesWithIntrinsicBounds(option.getIconRes(), 0, 0, 0);
                space.setText(option.getName(rowView.getContext()));
            }
            // Marks the row as an IconRadioItem row so that isOwnView can match it when the row is
            // recycled.
            rowView.setTag(TYPE_TAG_KEY, 
                IconRadioItem.class.hashCode());
        }

        @Override
        protected void bindDetails(View rowView) {
        }
        
        public CurrencyPair getOption() {
            return option;
        }
    }

    public static class TextRadioItem extends IconRadioItem {
        private final String label;

        public TextRadioItem(String label) {
            // A text row carries CurrencyPair.NONE as its option and shows only its label, on its
            // own layout.
            super(CurrencyPair.NONE);
            this.label = label;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.text_radio_list_row;
        }
        
        @Override
        protected void bindLabel(View rowView) {
            TextView space = (TextView) RadioListAdapter.getSpaceView(rowView);
            if (space != null)
                space.setText(label);
            rowView.setTag(TYPE_TAG_KEY, 
                TextRadioItem.class.hashCode());
        }
    }

    public static class TextLeftRadioItem extends TextRadioItem {
        
        public TextLeftRadioItem(String label) {
            super(label);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.text_left_radio_list_row;
        }
        
        @Override
        protected void bindLabel(View rowView) {
            // The parent writes its own class hash, so this tag must be set after that call to
            // mark the row as a left-text row.
            super.bindLabel(rowView);
            rowView.setTag(TYPE_TAG_KEY, 
                TextLeftRadioItem.class.hashCode());
        }
    }

    public static class ItemHolder extends TripleHolder<View, View, View> {}

    public RadioListAdapter(Context context, int resource,
                            List<RadioItem> objects) {
        super(context, resource, objects);
        items = objects;
        inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static CompoundButton getCheckBox(View rowView) {
        ItemHolder holder = findHolder(rowView);
        return (CompoundButton) (holder != null ? holder.third : null);
    }
    
    private static View getSpaceView(View rowView) {
        ItemHolder holder = findHolder(rowView);
        return (View) (holder != null ? holder.first : null);
    }

    private static ItemHolder findHolder(View rowView) {
        return (ItemHolder) (rowView != null ? rowView.getTag() : null);
    }
    
    private static void setHolder(View rowView, ItemHolder holder) {
        rowView.setTag(holder);
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final RadioItem item = items.get(position);

        ItemHolder holder;
        // Rebuilds when there is no view to recycle or the recycled row was made for another item
        // class, so layouts of different types never mix.
        if (convertView == null || !item.isOwnView(convertView)) {
            holder = new ItemHolder();
            convertView = inflater.inflate(item.getLayoutResId(), null);
            holder.first = (View) convertView.findViewById(R.id.space);
            holder.second = (View) convertView.findViewById(R.id.subspace);
            holder.third = (View) convertView.findViewById(R.id.comp);
            setHolder(convertView, holder);
        } else {
            holder = findHolder(convertView);
        }

        final View row = convertView;
        item.bindLabel(convertView);
        item.bindDetails(convertView);
        item.bindCheckBox(convertView);
        
        // parent must be a ListView, since the listener casts it to redraw all visible rows after
        // updating the flags.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (RadioItem i : items) {
                    i.setCheckedIfMatch(item == i, item.value);
                    i.refreshIfMatch(row, item.value);
                }
                ((ListView) parent).invalidateViews();
            }
        };
        
        // Every row layout needs a view with id comp, because its listener is set without a null
        // check.
        holder.third.setOnClickListener(listener);
        
        // Taps on the row itself select the item only when its layout makes the row clickable.
        if (convertView.isClickable()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
        
        return convertView;
    }
}
