/*
 * Builds Apache HTTP clients that share one setup. Each client gets a 5 s connect timeout, a 60 s
 * read timeout, an app user agent, an optional proxy from string resources and an optional
 * redirect handler. Retry limits come from ClientConfigLoader only when the request is retryable;
 * otherwise they are zero. newClient and newHttpClient apply the same settings to the client from
 * newClientInstance and from newLimits respectively. newDefaultClient is the only entry point that
 * forces HTTP/1.1.
 */
package app.trade.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import app.alert.DebugLog;
import app.quote.AppUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory
{
  private static final String LOG_TAG = "m0.p";

  /**
   * Retry behaviour and the user-agent suffix come from the request. The version is passed as
   * null, so the client keeps its default protocol version.
   */
  public static HttpClient newClient(RedirectHandler onRedirected, HttpRequestData req)
  {
    return buildClient(req.isRetryable(), req.getUserAgent(), onRedirected, null);
  }

  /**
   * All settings are written into the params object the client itself holds, so they apply to
   * every request sent through the returned client. Without a redirect handler, the client keeps
   * its own default one.
   */
  private static HttpClient buildClient(boolean isRetryable, String userAgent, RedirectHandler onRedirected, HttpVersion httpVersion)
  {
    RetryHttpClient client = newClientInstance(isRetryable);
    HttpParams params = client.getParams();

    HttpConnectionParams.setConnectionTimeout(params, 5000);
    HttpConnectionParams.setSoTimeout(params, 60000);
    setUserAgent(params, userAgent);
    setProxy(params);

    if (onRedirected != null)
    {
      client.setRedirectHandler(onRedirected);
    }

    if (httpVersion != null)
    {
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    }
    return client;
  }
  
  /**
   * The settings are the same as in newClient; only the client instance comes from newLimits.
   */
  public static HttpClient newHttpClient(RedirectHandler onRedirected, HttpRequestData req)
    {
      return buildHttpClient(req.isRetryable(), req.getUserAgent(), onRedirected, null);
    }

	private static HttpClient buildHttpClient(boolean isRetryable, String userAgent, RedirectHandler onRedirected, HttpVersion httpVersion)
	{
	    RetryHttpClient client  = newLimits(isRetryable);
	    HttpParams params = client.getParams();
	
	    HttpConnectionParams.setConnectionTimeout(params, 5000);
	    HttpConnectionParams.setSoTimeout(params, 60000);
	    setUserAgent(params, userAgent);
	    setProxy(params);
	
	    if (onRedirected != null)
	    {
	      client.setRedirectHandler(onRedirected);
	    }
	
	    if (httpVersion != null)
	    {
	      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    }
	    return client;

	}

  /**
   * A non-retryable request gets 0 retries and 0 retry time. Otherwise both values are read from
   * ClientConfigLoader on each call, so a changed config reaches the next client built.
   */
  private static RetryingHttpClient newLimits(boolean isRetryable)
  {
    if (!isRetryable) return new RetryingHttpClient(0, 0);
    int retryCount = ClientConfigLoader.getRetryCount();
    int retryTime = ClientConfigLoader.getRetryTime();
    return new RetryingHttpClient(retryCount, retryTime);
  }  
  
  /**
   * Same rule as newLimits: zeros for a non-retryable request, otherwise the current configured
   * count and time.
   */
  private static RetryHttpClient newClientInstance(boolean isRetryable)
  {
    if (!isRetryable) return new RetryHttpClient(0, 0);
    int retryCount = ClientConfigLoader.getRetryCount();
    int retryTime = ClientConfigLoader.getRetryTime();
    return new RetryHttpClient(retryCount, retryTime);
  }

  /**
   * Not retryable and with an empty suffix in the user agent. Because it passes a non-null
   * version, the client is set to HTTP/1.1.
   */
  public static HttpClient newDefaultClient()
  {
    return buildClient(false, "", null, HttpVersion.HTTP_1_1);
  }

  /**
   * A proxy port of zero or less leaves the params untouched, so no proxy is used. Otherwise the
   * host and port from resources become the default route proxy over plain http.
   */
  private static void setProxy(HttpParams params)
  {
    Context ctx = ForexAndroidApplication.getInstance().getApplicationContext();
    int port = AppUtils.parseInt(ctx.getString(R.string.proxy_port), 0);
    if (port <= 0) return;

    String host = ctx.getString(R.string.proxy_host);
    params.setParameter("http.route.default-proxy", new HttpHost(host, port, "http"));
  }

  /**
   * The agent is built as app name, caller's suffix, '/', version name, then model and release in
   * parentheses. For example, name "App", suffix "", version "1.2", model "M1" and release "9"
   * give "App/1.2(M1 9)". If the package lookup fails, only a warning is logged and no user agent
   * is set.
   */
  public static void setUserAgent(HttpParams params, String oldUserAgent)
  {
    Context ctx = ForexAndroidApplication.getInstance();
    StringBuilder sb = new StringBuilder("");
    String userAgent = ctx.getString(R.string.app_name_for_user_agent);
    try
    {
      PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      sb.append(userAgent).append(oldUserAgent).append('/').append(pi.versionName);
      sb.append('(').append(Build.MODEL).append(' ').append(Build.VERSION.RELEASE).append(')');
      HttpProtocolParams.setUserAgent(params, sb.toString());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      DebugLog.logWarnException(LOG_TAG, "", e);
    }
  }
}
