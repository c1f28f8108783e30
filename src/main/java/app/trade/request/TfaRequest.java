/*
 * Sends a token, under the single key "token", to the "/TFA" path. It reads a challenge and a
 * passcode back from the server's first two rows and exposes the passcode through getPasscode.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TfaRequest extends AbstractParam {

  private final Session session;
  private String challenge = "";
  private String passcode  = "";
  private final String token;

  private TfaRequest(Session session, String token) {
    this.session = session;
    this.token = token;
  }


  /**
   * インスタンスを生成します。
   */
  public static TfaRequest create(Session session, String token) {
    return new TfaRequest(session, token);
  }


  @Override
  public String getPath() {
    return super.getPath() + "/TFA";
  }


  @Override
  public Session getSession() {
    return session;
  }


  @Override
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("token", token);
    return params;
  }


  @Override
  protected void parseRows(List<String[]> serverDataList) {
    // Cell 0 of row one becomes challenge and cell 0 of row two becomes passcode, and both rows
    // are removed from the caller's list. With fewer than two rows this throws
    // IndexOutOfBoundsException, and challenge may already be set by then.
    challenge = serverDataList.remove(0)[0];
    passcode  = serverDataList.remove(0)[0];
  }

  /**
   * Get Two-Factor Authentication Passcode.
   * @return Two-Factor Authentication Passcode
   */
  public String getPasscode() {
    return passcode;
  }
}
