package hk.com.vallania.fx.clicktrade.view;

/**
 * A list row that also acts on its own rows (dialogs, clicks); see AdapterItem.
 */
public class BaseListAdapter<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20>
		extends AdapterItem<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10,V11,V12,V13,V14,V15,V16,V17,V18,V19,V20> {
}
