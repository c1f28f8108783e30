/*
 * Describes a logout call whose path is the fixed "map-logout", with no base path prepended;
 * parseRows reads nothing, so a logout reply leaves no parsed state.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.List;

public class LogoutRequest extends AbstractParam {

    private final Session session;

    public LogoutRequest(Session session) {
        this.session = session;
    }

    @Override
    public String getPath() {
        return "map-logout";
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    protected void parseRows(List<String[]> rows) {

    }

}
