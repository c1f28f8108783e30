/*
 * Performs logout for the first request passed in. The application session is cleared first. Then,
 * only if the request carries a session, a GET goes through send to ServerHosts.logoutHost(). The
 * UTF-8 response body is stored on the request, and the request is returned in both cases.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.Session;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class LogoutTask extends BaseHttpTask<LogoutRequest> {

    @Override
    protected LogoutRequest executeRequest(LogoutRequest... params) throws ClickTradeException {
        Session session = params[0].getSession();
        ForexAndroidApplication.getInstance().clearSession();
        if (session == null) {
            return params[0];
        }
        String contextPath = ForexAndroidApplication.getInstance().getResources().getString(R.string.stub_context_path);
        String path = params[0].getPath();
        String sessid = params[0].getSession().getId();
        // For path map-logout and id abc, the URL is the context path resource followed by
        // "/map-logout;jsessionid=abc".
        HttpGet httpget = new HttpGet(contextPath + "/" + path + ";jsessionid=" + sessid);

        HttpResponse response = send(ServerHosts.logoutHost(), params[0], httpget);
        String body = BaseHttpTask.readUtf8Body(response);

        params[0].setResponse(body);
        return params[0];

    }

}
