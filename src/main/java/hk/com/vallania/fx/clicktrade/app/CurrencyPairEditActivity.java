/*
 * Lets the user reorder the quoted currency pairs and choose which are shown, then writes that
 * order and visibility back to the pair configuration. entries holds one EditEntry per pair; each
 * entry listens for clicks on its row, which select it, and for changes to its checkbox, and both
 * handlers just redraw the list. The up and down buttons swap the selected entry's contents with
 * its neighbour and scroll it into view. Set stores each entry's list position and check state and
 * finishes with RESULT_OK; Cancel finishes without saving. Across rotation the order, check states
 * and selection go through the bundle, and the scroll waits until the window gains focus.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairConfig;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairConfigManager;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

import app.quote.CurrencyPair;

import java.util.ArrayList;
import java.util.List;

public class CurrencyPairEditActivity extends BaseActivity implements
		View.OnClickListener {
	private List<EditEntry> entries = new ArrayList<EditEntry>();
	private EditRowAdapter adapter;
	private ListView listView;
	/**
	 * Starts at 0, so the first row is selected when the screen opens fresh.
	 */
	private int selectedIndex;
    /**
     * Set when state is restored; the scroll waits for window focus because the list must be laid
     * out before its visible positions mean anything.
     */
    boolean pendingScroll;

	public class EditRowAdapter extends ArrayAdapter<EditEntry> {

		private LayoutInflater inflater;

		public EditRowAdapter(Context context, int res, List<EditEntry> objects) {
			super(context, res, objects);
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EditEntry row = getItem(position);

			convertView = inflater.inflate(R.layout.currency_pair_edit_row,
					null);

			TextView name = (TextView) convertView
					.findViewById(R.id.main_020_text_tsuka);
			name.setCompoundDrawablesWithIntrinsicBounds(
					row.pair.getIconRes(), 0, 0, 0);
			name.setText(row.pair.getName(CurrencyPairEditActivity.this));

			LinearLayout rowEdit = (LinearLayout) convertView
					.findViewById(R.id.row_edit);
			ImageView upArrow = (ImageView) rowEdit
					.findViewById(R.id.image_arrow1_up);
			ImageView downArrow = (ImageView) rowEdit
					.findViewById(R.id.image_arrow1_down);

			rowEdit.setOnClickListener(row);
			// The selected row shows only the arrows it can move in: at position 0 the up arrow is
			// hidden, and on the last row the down arrow is hidden.
			if (position == getSelectedIndex()) {
				rowEdit.setBackgroundColor(getResources().getColor(R.color.orange));
                if (position <= 0) {
					upArrow.setVisibility(View.INVISIBLE);
                } else {
                    upArrow.setVisibility(View.VISIBLE);
                }
                if (position < getEntries().size() - 1) {
					downArrow.setVisibility(View.VISIBLE);
                } else {
					downArrow.setVisibility(View.INVISIBLE);
                }
            } else {
				rowEdit.setBackgroundColor(Color.BLACK);
				upArrow.setVisibility(View.INVISIBLE);
				downArrow.setVisibility(View.INVISIBLE);
            }

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The listener is removed before setChecked so that restoring the stored state does
			// not fire onCheckedChanged and trigger another redraw.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(row.checked);
			checkBox.setOnCheckedChangeListener(row);
			// Disabling the last checked box keeps at least one pair shown.
			checkBox.setEnabled(!row.isCheckLocked());
			// These are the activity's buttons, not the row's, so every row draw recomputes them
			// from the selection; for example, with 5 entries and selection 4, up is enabled and
			// down disabled.
			Button btnUp = (Button) findViewById(R.id.btn_up);
			Button btnDown = (Button) findViewById(R.id.btn_down);
			boolean upEnabled = false;
			boolean downEnabled = false;
			if (getSelectedIndex() >= 0 && getSelectedIndex() < getEntries().size()) {
				upEnabled = getSelectedIndex() != 0;
				downEnabled = getSelectedIndex() != getEntries().size() - 1;
			}
			btnUp.setEnabled(upEnabled);
			btnDown.setEnabled(downEnabled);

            return convertView;
		}
	}

	private class EditEntry implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		public CurrencyPair pair;
		public boolean checked;

		// the last checked entry cannot be unchecked
		public boolean isCheckLocked() {
			if (!checked)
				return false;
			return getCheckedCount() == 1;
		}

		/**
		 * Only the contents move; the two entry objects keep their list positions, so each stays
		 * bound to the same row index.
		 */
		public void swapWith(EditEntry row) {
			boolean oldChecked = row.checked;
			CurrencyPair oldPair = row.pair;
			row.checked = this.checked;
			row.pair = this.pair;

			this.checked = oldChecked;
			this.pair = oldPair;
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			checked = isChecked;

			refreshFromEntry(true);
		}

		public void onClick(View view) {
			// EditEntry does not override equals, so indexOf finds this exact entry.
			setSelectedIndex(getEntries().indexOf(this));

			refreshFromEntry(true);
		}
	};

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_up:
			moveSelectedTo(getSelectedIndex() - 1);
			break;
		case R.id.btn_down:
			moveSelectedTo(getSelectedIndex() + 1);
			break;
		case R.id.btn_set:
			saveConfig();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_pair_edit);
		listView = (ListView) findViewById(R.id.listView);
		// BUNDLE_IS_ROTATE is written by onSaveInstanceState, so its presence means the order and
		// checks being edited must come from the bundle, not from the configuration.
		pendingScroll = savedInstanceState != null ? savedInstanceState.getBoolean("BUNDLE_IS_ROTATE", false) : false;
		if (pendingScroll)
			restoreState(savedInstanceState);
		else
			loadEntries();
		adapter = new EditRowAdapter(this, 0, entries);
		listView.setAdapter(adapter);
		new ScrollArrowVisibilityListener(this, R.id.listView, R.id.scroll_arrow_up, R.id.scroll_arrow_down);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null)
			return;
		// Redraws the rows, which also refreshes the up and down button states.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        if (!pendingScroll)
			return;
		// Cleared first so the scroll happens once per restore, not on every later focus gain.
		pendingScroll = false;
		scrollToSelection();
	}

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("BUNDLE_IS_ROTATE", true);
		outState.putInt("BUNDLE_SELECTED_IDX", selectedIndex);
		outState.putInt("BUNDLE_SIZE", entries.size());
		for (int index = 0; index < entries.size(); ++index) {
			outState.putInt("BUNDLE_CP" + index, entries.get(index).pair.ordinal());
			outState.putBoolean("BUNDLE_CHK" + index, entries.get(index).checked);
		}
	}

	private int getCheckedCount() {
		int count = 0;
		for (EditEntry entry : entries) {
			if (entry.checked)
				++count;
		}
		return count;
	}

	private List<EditEntry> getEntries() {
		return entries;
	}

	private int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Both the current and target indices must be in range. Example: selection 2 and down swaps
	 * entries 2 and 3, then selects 3.
	 */
	private void moveSelectedTo(int index) {
		if (getSelectedIndex() < 0)
			return;
		if (getSelectedIndex() >= entries.size())
			return;
		if (index < 0)
			return;
		if (index >= entries.size())
			return;
		entries.get(getSelectedIndex()).swapWith(entries.get(index));
		setSelectedIndex(index);
		refreshFromEntry(true);
		scrollToSelection();
	}

	private void refreshFromEntry(boolean fromListener) {
		adapter.notifyDataSetChanged();
	}

	// persist and exit
	private void saveConfig() {
		// The stored index is the entry's position in the list, which gives the new order; the
		// shown flag is written for every entry, checked or not.
		for (int index = 0; index < entries.size(); ++index) {
			EditEntry entry = entries.get(index);
			CurrencyPairConfig cfg = CurrencyPairConfigManager.getInstance().getConfig(entry.pair);
			cfg.setIndex(index);
			cfg.setShown(entry.checked);
		}
		CurrencyPairConfigManager.getInstance().saveToPreferences(this);
		setResult(RESULT_OK);
		finish();
	}

	private void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * If the selection is below the last visible row, the list is scrolled so the selection
	 * becomes the last fully visible row. Example: rows 0 to 5 visible with the top row partly cut
	 * off give visibleCount 5 and 4 full rows, so selection 7 calls setSelection(3). If the
	 * selection is above the first visible row, it becomes the first row.
	 */
	private void scrollToSelection() {
		final int lastVisibleItemIndex = listView.getLastVisiblePosition();
		final int firstVisibleItemIndex = listView.getFirstVisiblePosition();
		if (getSelectedIndex() > lastVisibleItemIndex) {
			View topView = listView.getChildAt(0);
			if (topView == null)
				return;
			final int visibleCount = lastVisibleItemIndex - firstVisibleItemIndex;
			int fullyVisibleItemCount = topView.getTop() != 0 ? visibleCount - 1 : visibleCount;
			final int firstItemIndex = getSelectedIndex() - fullyVisibleItemCount;
			listView.setSelection(firstItemIndex >= 0 ? firstItemIndex : 0);
		} else if (getSelectedIndex() < firstVisibleItemIndex) {
			final int firstItemIndex = getSelectedIndex();
			listView.setSelection(firstItemIndex);
		}
	}

	/**
	 * Builds entries from the visible configurations, skipping NONE and unquoted pairs; each check
	 * state comes from isShown.
	 */
	private void loadEntries() {
		// (re)load
		entries.clear();

		CurrencyPairConfigManager.getInstance().loadFromPreferences(this);
		List<CurrencyPairConfig> configs = CurrencyPairConfigManager
				.getInstance().getVisibleConfigs();
		for (CurrencyPairConfig config : configs) {
			if (config.getPair() == CurrencyPair.NONE)
				continue;
			if (!config.getPair().isQuoted())
				continue;
			EditEntry row = new EditEntry();
			row.pair = config.getPair();
			row.checked = config.isShown();
			entries.add(row);
		}
	}

	private void restoreState(Bundle bundle) {
		// (re)load
		selectedIndex = bundle.getInt("BUNDLE_SELECTED_IDX");
		int size = bundle.getInt("BUNDLE_SIZE");

		entries.clear();
		for (int index = 0; index < size; ++index) {
			EditEntry row = new EditEntry();
			// Pairs are saved as enum ordinals and mapped back through values() in the same order.
			row.pair = CurrencyPair.values()[bundle.getInt("BUNDLE_CP" + index)];
			row.checked = bundle.getBoolean("BUNDLE_CHK" + index);
			entries.add(row);
		}
	}
}
