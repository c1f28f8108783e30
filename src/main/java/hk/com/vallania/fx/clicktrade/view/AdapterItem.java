/*
 * Builds and recycles one list row's view for an adapter, keeping per-row state in a holder stored
 * as the root view's tag. getItemView first looks on the recycled view for a holder that belongs
 * to this item. When it finds none, it creates a holder and runs newRootView, initView and
 * storeHolder in that order; bindView then runs on every call, whether the view is new or reused.
 * Subclasses supply the layout and data by overriding newRootView, initView and bindView, and the
 * defaults give an empty plain View.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

public class AdapterItem<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> {

	private LayoutInflater inflater = null;
	/**
	 * Background resource that ItemAdapter applies to its row container in one of its reuse
	 * branches.
	 */
	public int backgroundRes;

	private View createView(ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> holder, Context context, ViewGroup parent, int position, ArrayList<?> items) {
		View rootView = newRootView(context, parent, position, inflater);
		initView(holder, context, parent, position, rootView, items);
		storeHolder(rootView, holder);
		return rootView;
	}

    public View getItemView(Context context, ViewGroup parent, int position, View convertView, ArrayList<?> items) {
        // The inflater comes from the first caller's context and is kept for all later calls.
        if (inflater == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> holder = findHolder(convertView);
        // A recycled view is reused only when its tag holds a holder that belongs to this item;
        // any other view is replaced by a fresh one.
        if (holder == null || convertView == null) {
            holder = (ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20>) ItemViewHolder.create(this);
            convertView = createView(holder, context, parent, position, items);
        }
        bindView(holder, context, parent, position, convertView, items);
        return convertView;
    }

    /*
     *  whether the view is suitable to be reused by this view item.
     */
	public boolean hasHolder(View root) {
		return findHolder(root) != null;
	}

	protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ArrayList<?> items) {
		// nothing by default
	}

	protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
		return new View(context);
	}

	protected <H>void storeHolder(View root, H holder) {
		root.setTag(holder);
	}
	
	/**
	 * Any tag on the view must be null or an ItemViewHolder, because the tag is cast without a
	 * type check.
	 */
	protected ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> findHolder(View view) {
        if (view != null) {
            ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> holder = (ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20>) view.getTag();
            if (holder != null && holder.belongsTo(this)) {
                return holder;
            }
        }
		return null;
	}
	
	/**
	 * Returns null until getItemView has run once.
	 */
	protected LayoutInflater getInflater() {
		return inflater;
	}

	protected void initView(ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> holder, Context context, ViewGroup parent, int position, View rootView, ArrayList<?> items) {
		// no init needed
	}

	protected void bindView(ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> holder,
	                        Context context,
	                        ViewGroup parent,
	                        int position,
	                        View view,
	                        ArrayList<?> items) {
	    // no binding data to view
	}

}
