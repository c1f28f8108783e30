/*
 * Adds a full URL to a request. HttpTaskExecutor casts its argument to this type and fetches
 * getUrl().
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

public abstract interface UrlRequest extends HttpRequestData
{
  public abstract String getUrl();
}
