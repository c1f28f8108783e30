/*
 * Builds an order request bound to a non-null session and sends indexed order fields plus shared
 * codes as parameters to the parent path plus "/ocoKessaiBeldanor". After the response is parsed
 * it keeps a status message and a list of OrderItem rows. Until parseRows runs, these default to
 * an empty message and an empty list.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcoOrderRequest extends AbstractParam {
	private final Session session;
	private final String[] tgkCodes;
	private final String[] thnNames;
	private final String groupCode;
	private final String dataValue;
	private final String ykdValue;
	private final String srpCode;
	private final String productId;
	private String statusMessage;
	private List<OrderItem> orders;
	
	public static class OrderItem {
		private final String productCode;
		private final String quantity;
		private final String price;
		
		/**
		 * Cells are taken in row order: the first goes to productCode, the second to quantity and
		 * the third to price.
		 */
		private OrderItem(String tgkCode, String thnName, String srpCode) {
			this.productCode = tgkCode;
			this.quantity = thnName;
			this.price = srpCode;
		}
	}
	
	private OcoOrderRequest(Session session, String[] tgkCodes, String[] thnNames, 
			String srpCode, String groupCode, String dataValue, String ykdValue, String productId) {
		this.statusMessage = "";
		this.orders = Collections.emptyList();
		this.session = session;
		this.tgkCodes = tgkCodes;
		this.thnNames = thnNames;
		this.srpCode = srpCode;
		this.groupCode = groupCode;
		this.dataValue = dataValue;
		this.ykdValue = ykdValue;
		this.productId = productId;
	}
	
	public static OcoOrderRequest create(Session session, String[] tgkCodes, String[] thnNames,
			String srpCode, String groupCode, String dataValue, String ykdValue, String productId) {
		if (session == null) {
			throw new NullPointerException("session is null");
		} else {
			return new OcoOrderRequest(session, tgkCodes, thnNames, srpCode, groupCode, dataValue, ykdValue, productId);
		}
	}
	
	@Override
	public String getPath() {
		return super.getPath() + "/ocoKessaiBeldanor";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = new HashMap<String, String>();
		// Each array yields its own indexed keys; for example, tgkCodes {"A","B"} gives
		// tga[0].tgk=A and tga[1].tgk=B. The two arrays are not checked against each other, so
		// unequal lengths leave some indices with only one field.
		for (int i = 0; i < tgkCodes.length; i++) {
			result.put("tga[" + i + "].tgk", tgkCodes[i]);
		}
		for (int i = 0; i < thnNames.length; i++) {
			result.put("tga[" + i + "].thn", thnNames[i]);
		}
		result.put("srp", srpCode);
		result.put("grp", groupCode);
		result.put("dat", dataValue);
		result.put("ykd", ykdValue);
		result.put("prid", productId);
		return result;
	}
	
	@Override
	protected void parseRows(List<String[]> rows) {
		List<OrderItem> orderItems = new ArrayList<OrderItem>();
		
		// The first row's first cell is the status. It is removed from the caller's list, so the
		// loop sees only order rows, and each of those needs at least three cells. An empty list
		// throws IndexOutOfBoundsException.
		statusMessage = rows.remove(0)[0];
		
		for (String[] row:rows) {
			orderItems.add(new OrderItem(row[0], row[1], row[2]));
		}
		this.orders = orderItems;
	}
	
	@Override
	public boolean isRetryable() {
		return false;
	}
}
