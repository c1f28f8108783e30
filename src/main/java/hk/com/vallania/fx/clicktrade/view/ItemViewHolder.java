package hk.com.vallania.fx.clicktrade.view;

/**
 * Views of one list row, kept on the row's root view by AdapterItem. The slots are typed by the
 * item's type parameters; rows name them as suits them (v1.., first.., or by meaning).
 */
public class ItemViewHolder<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> {

	private final Object owner;

	public V1 v1;
	public V2 v2;
	public V3 v3;
	public V4 v4;
	public V5 v5;
	public V6 v6;
	public V7 v7;
	public V8 v8;
	public V9 v9;
	public V10 v10;
	public V11 v11;

	public V1 first;
	public V2 second;
	public V3 third;
	public V4 fourth;
	public V5 fifth;
	public V6 sixth;
	public V7 seventh;
	public V8 eighth;

	public V1 b;
	public V2 c;
	public V1 content;
	public V1 text;

	public V1 pairCodeView;
	public V2 saleDivView;
	public V3 tradeKindView;
	public V4 beldanorStateView;
	public V5 beldanorTypeView;
	public V6 executeConditionView;
	public V7 beldanorRateView;
	public V8 tradeNumView;
	public V9 beldanorTimeYmdView;
	public V10 beldanorTimeHmView;
	public V11 validTermYmdView;
	public V12 validTermHmView;
	public V13 arrowView;
	public V14 grayView;
	public V15 notFlashView;

	private ItemViewHolder(Object owner) {
		this.owner = owner;
	}

	public static ItemViewHolder<?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?> create(Object owner) {
		return new ItemViewHolder<Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object,Object>(owner);
	}

	/** True when this holder was made for the given item. */
	public boolean belongsTo(Object item) {
		return owner == item;
	}
}
