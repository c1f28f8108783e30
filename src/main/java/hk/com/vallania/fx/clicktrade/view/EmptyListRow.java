/*
 * Adapter row that shows one fixed message when a list has no content. newRootView inflates the
 * empty-row layout, initView finds its TextView and stores it in the holder's text slot, and
 * bindView writes the message into it. Every other slot of the holder's generic signature is Void,
 * so the row uses only that single TextView.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;

import java.util.ArrayList;

public class EmptyListRow extends AdapterItem<TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void>{
    /**
     * A string resource id, not literal text; bindView passes it to TextView.setText(int), which
     * looks the resource up.
     */
    private int     message;
    
    public EmptyListRow(int messageCode) {
        super();
        message     = messageCode;
    }
    
    @Override
    protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
        // Inflated with a null parent, so the layout is not attached here and the adapter places
        // it itself.
        return inflater.inflate(R.layout.empty_list_row, null);
    }

    @Override
    protected void initView(ItemViewHolder<TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View rootView, ArrayList<?> contentList) {
        holder.text = (TextView) rootView.findViewById(R.id.text);
    }

    @Override
    protected void bindView(ItemViewHolder<TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View rootView, ArrayList<?> contentList) {
        // Runs on each bind, so a recycled holder always shows this row's message whatever it
        // showed before.
        holder.text.setText(message);
    }
}
