/*
 * Sends the first request's parameters as a form POST to a path built from "/" plus the request
 * path, then stores the UTF-8 response body on that same request object and returns it. When the
 * request has a Session, its id is added to the path as a ";jsessionid=" segment and an extra
 * "rqn" parameter is sent. The post then runs while holding the lock on the shared Clock instance,
 * so session requests made through this method go out one at a time. Requests without a session
 * skip the lock, the segment and the extra parameter.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.List;

import app.alert.DebugLog;
import app.trade.request.ClickTradeException;
import app.trade.request.Clock;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * セッション通信に関するクラス
 *
 *
 */
public abstract class SessionRequest<PR extends HttpRequestData> extends SessionRequestTask<PR> {

    private static final String TAG21 = "hk.com.vallania.fx.clicktrade.http.i";

    /**
     * Only req[0] is read or written; any further varargs elements are ignored.
     */
    @Override
    protected PR executeRequest(PR... req) throws ClickTradeException {

        Session session = req[0].getSession();
        StringBuilder q = new StringBuilder();
        q.append("/");
        q.append(req[0].getPath());

        if (session != null) {
            q.append(";jsessionid=");
            q.append(req[0].getSession().getSessionId());

        }

        HttpPost post = new HttpPost(q.toString());
        List<BasicNameValuePair> promises = toNameValuePairs(req[0].getParams());  // パラメータ

        HttpResponse response;


        // セッションが必要なら
        if (session != null) {
            // 一度に1リクエストまでにする。
            Clock clock = Clock.INSTANCE;
            synchronized (clock) {
                // Starts at 0 so the finally block can still log if reading the clock throws
                // before rqn is assigned.
                long rqn = 0;
                try {
                    rqn = clock.currentTimeMillis();
                    DebugLog.logDebug(SessionRequest.TAG21, "SES start rqn=" + rqn);
                    // Added after the request's own parameters, so the clock value goes out with
                    // every session POST.
                    promises.add(new BasicNameValuePair("rqn", String.valueOf(rqn)));
                    response = postForm(buildHost(req[0]), req[0], post, promises, null);
                } finally {
                    DebugLog.logDebug(SessionRequest.TAG21, "SES end   rqn=" + rqn);
                }
            }


        } else {
            response = postForm(buildHost(req[0]), req[0], post, promises, null);
        }

        // レスポンスボディの取り出し
        String body = readUtf8Body(response);

        // リクエストデータにレスポンスボディをセット
        req[0].setResponse(body);

        // レスポンスボディ／リクエストデータを返す
        return req[0];
    }
}
