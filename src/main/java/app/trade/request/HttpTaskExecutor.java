/*
 * Runs one request. It fetches the URL of the first argument, which must be a UrlRequest. If the
 * status code is not one HttpStatus counts as unavailable, it stores the UTF-8 body on that
 * request. It then returns the same object. Any failure, including a failed cast or an empty
 * argument array, comes out wrapped in ClickTradeException.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.HttpStatus;

import org.apache.http.HttpResponse;

public class HttpTaskExecutor<PR extends HttpRequestData> extends BaseHttpTask<PR>
{
  @Override
  protected PR executeRequest(PR... params) throws ClickTradeException
  {
    try
    {
      HttpRequestData req = (HttpRequestData)params[0];
      HttpResponse res = get(((UrlRequest)req).getUrl(), req);

      // the body is only read when the status code is not an unavailable one
      if (!HttpStatus.isUnavailableCode(res.getStatusLine().getStatusCode()))
      {
        String body = BaseHttpTask.readBody(res, "UTF-8");
        req.setResponse(body);
      }
    }
    catch (Exception e)
    {
      throw new ClickTradeException(e);
    }

    return params[0];
  }
}
