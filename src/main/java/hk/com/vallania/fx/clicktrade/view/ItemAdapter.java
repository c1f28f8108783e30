package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Wraps each item's view in a container inflated from rowLayout. Clicks reach the items only if
 * this adapter is also set as the list's OnItemClickListener.
 */
public final class ItemAdapter extends ArrayAdapter<AdapterItem<?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?>> implements AdapterView.OnItemClickListener {

	private final LayoutInflater inflator;
	private final ArrayList<AdapterItem<?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?>> items;
	private final int rowLayout;
	/**
	 * Rows are enabled until setEnabledItems(false) is called.
	 */
	private boolean enabled=true;

	public ItemAdapter(Context context, int rowLayoutId, ArrayList<AdapterItem<?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?>> itemList) {
		super(context, rowLayoutId, itemList);
		this.items=itemList;
		this.rowLayout=rowLayoutId;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * checks if there is a viewGroup as parent and a view as child inside, if
	 * the child belongs to this item Object.
	 *
	 * @param group
	 * @param item
	 * @return true if child exists in viewGroup and belongs to this item.
	 */
	private boolean canReuse(ViewGroup group, AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> item) {
		// convertView is null when the list has no row to recycle.
		if (group == null)//no viewGroup exists / no parent
			return false;
		if (group.getChildCount() == 0)//no child inside
			return false;
		// check if the first child belongs to this item object.
		return item.hasHolder(group.getChildAt(0));
	}

	public void setEnabledItems(boolean enable) {
		this.enabled=enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItem<?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?> item = items.get(position);
		// get the ViewGroup, assume that the convertView is losly attached to
		// it. (from previous call)
		ViewGroup row = (ViewGroup) convertView;
		// Reuses the row only if its first child holds a holder that belongs to this item, as
		// findHolder judges.
		if (canReuse(row, item)) {
			// the viewGroup belongs to the item.
			View child = row.getChildAt(0);
			View view = item.getItemView(getContext(), parent, position, child,
					items);
			// When the item returns no view, the container takes the item's background instead.
			if (view == null)
				row.setBackgroundResource(item.backgroundRes);
		} else {
			// no viewGroup exists or the child does not belong to this item.
			// create a new viewGroup
			row = (ViewGroup) inflator.inflate(rowLayout, null);
			// -1 is MATCH_PARENT, so the item view fills the container in both directions.
			row.addView(item.getItemView(getContext(), parent, position, null,
					items), new ViewGroup.LayoutParams(-1, -1));
		}
		return row; // return the viewGroup
	}

	@Override
	public boolean isEnabled(int position) {
		// When disabled, every row reports not enabled, whatever the superclass says.
		if (!enabled)
			return enabled;
		return super.isEnabled(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// delegate click event to item.
		items.get(position).onItemClick(parent, view, position, id, items);
	}
}
