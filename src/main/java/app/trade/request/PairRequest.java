/*
 * Holds a key and value passed in at construction. It returns an empty path, asks for errors to be
 * shown, and reads nothing from server rows.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;

import java.util.List;

public class PairRequest extends AbstractParam {
  private String key;
  private String value;
  public PairRequest(String k, String v) {
    key = k;
    value = v;
  }
  public String getPath() {
    return "";
  }
  protected boolean shouldShowError() {
    return true;
  }
  protected void parseRows(List<String[]> serverDataList) {
  }
  public String getKey() {
    return key;
  }
  public String getValue() {
    return value;
  }
}
