/*
 * Plain holder with three public, mutable, independently typed fields.
 */
package hk.com.vallania.fx.clicktrade.view;

public class TripleHolder<V1, V2, V3> {

	public V2		second;
	public V3		third;
	public V1		first;
}
