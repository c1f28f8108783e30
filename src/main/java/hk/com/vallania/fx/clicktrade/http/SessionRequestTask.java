/*
 * Posts a request's params as a form to "/" plus its path, adding ";jsessionid=" and the session
 * id when the request has a session. The UTF-8 response body is stored back on the request through
 * setResponse. Session requests also get an rqn parameter taken from Clock, and they are sent
 * while holding the Clock lock.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.alert.DebugLog;
import app.trade.request.ClickTradeException;
import app.trade.request.Clock;
import app.trade.request.ServerHosts;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public abstract class SessionRequestTask<PR extends HttpRequestData> extends BaseHttpTask<PR>
{
  private static final String TAG = "hk.com.vallania.fx.clicktrade.http.e";

  protected static HttpHost buildHost(HttpRequestData paramTaskResult)
  {
    // The host is built from the request's getBody, getRetryLimit and getResponse values.
    return ServerHosts.createHost(paramTaskResult.getBody(), paramTaskResult.getRetryLimit(), paramTaskResult.getResponse());
  }

  /**
   * Builds one pair per map entry, in the map's iteration order; an empty map gives an empty list.
   */
  protected List<BasicNameValuePair> toNameValuePairs(Map<String, String> paramMap)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramMap.entrySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return localArrayList;
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localArrayList.add(new BasicNameValuePair((String)localEntry.getKey(), (String)localEntry.getValue()));
    }
  }

  @Override
  protected PR executeRequest(PR... paramArrayOfPRs)
    throws ClickTradeException
  {
    Session localSession = paramArrayOfPRs[0].getSession();
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append('/');
    localStringBuilder.append(paramArrayOfPRs[0].getPath());
    if (localSession != null)
    {
      localStringBuilder.append(";jsessionid=");
      localStringBuilder.append(paramArrayOfPRs[0].getSession().getSessionId());
    }
    HttpPost localHttpPost = new HttpPost(localStringBuilder.toString());
    List<BasicNameValuePair> list = toNameValuePairs(paramArrayOfPRs[0].getParams());
    HttpResponse httpResponse=null;
    if (localSession != null)
    {
      Clock localClock = Clock.INSTANCE;
      // globals synch
      synchronized (localClock)
      {
        long rqn = 0L;
        try{
            rqn=localClock.currentTimeMillis();
          DebugLog.logDebug(TAG, new StringBuilder().append("SES start rqn=").append(rqn).toString());
          list.add(new BasicNameValuePair("rqn", String.valueOf(rqn)));
          httpResponse = postFormWithRedirect(buildHost(paramArrayOfPRs[0]), paramArrayOfPRs[0], localHttpPost, list, null);
         }
        finally{
            // The end is logged even when the post throws; rqn stays 0 if reading the clock
            // failed.
            DebugLog.logDebug(TAG, new StringBuilder().append("SES end   rqn=").append(rqn).toString());
        }
      }
    }
    else
        httpResponse = postFormWithRedirect(buildHost(paramArrayOfPRs[0]), paramArrayOfPRs[0], localHttpPost, list, null);
    // Reached only when the post succeeds. The body is stored on the first param, which is also
    // the value returned.
    String str = BaseHttpTask.readUtf8Body(httpResponse);
    paramArrayOfPRs[0].setResponse(str);
    return paramArrayOfPRs[0];
  }
}
