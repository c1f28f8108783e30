/*
 * A FrameLayout holding the login arrow layout, plus a nested list adapter whose every row is a
 * new LoginArrowView. For each row the adapter keeps the btn_login_arrow view in the holder's
 * content slot. It attaches one click listener, given at construction and shared by all rows. Only
 * the first type slot of BaseListAdapter is used; the rest are Void.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hk.com.vallania.fx.clicktrade.R;
import app.alert.ScreenInfo;

import java.util.ArrayList;

/**
 * Every constructor fills the view from main_login_arrow, mapped through ScreenInfo.
 */
public class LoginArrowView extends FrameLayout {
	/**
	 * Rows carry no data of their own: the data list is never read here, so every row looks alike
	 * and reports clicks to the same listener.
	 */
	public static class ArrowViewFactory extends BaseListAdapter<View, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> {

		private final OnClickListener clickListener;

		public ArrowViewFactory(OnClickListener clickListener) {
			super();
			this.clickListener = clickListener;
		}
		
		@Override
		protected View newRootView(Context context, ViewGroup parent, int listResourceId, LayoutInflater inflater) {
			return new LoginArrowView(context);
		}

		@Override
		protected void initView(ItemViewHolder<View, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View root, ArrayList<?> data) {
			holder.content = root.findViewById(R.id.btn_login_arrow);
		}

		@Override
		protected void bindView(
				ItemViewHolder<View, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder,
				Context c, ViewGroup parent, int position, View root,
				ArrayList<?> data) {
			// Relies on initView having filled holder.content for this holder; the listener is set
			// again on every bind, so a reused row keeps the same listener.
			holder.content.setOnClickListener(clickListener);
		}
		
	}
	public LoginArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), ScreenInfo.getInstance().toLargeLayout(R.layout.main_login_arrow), this);
	}

	public LoginArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), ScreenInfo.getInstance().toLargeLayout(R.layout.main_login_arrow), this);
	}

	public LoginArrowView(Context context) {
		super(context);
		inflate(getContext(), ScreenInfo.getInstance().toLargeLayout(R.layout.main_login_arrow), this);
	}

}
