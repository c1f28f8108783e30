/*
 * Wraps a DefaultHttpClient and implements the HttpClient execute methods. The four overloads that
 * take an HttpContext run the same loop on the wrapped client: return the first result, otherwise
 * log the IOException, sleep retryDelay and try again until maxRetries retries are spent, then
 * rethrow. The other four pass a null context to one of those. The connection manager, params and
 * redirect handler go straight to the wrapped client.
 */
package app.trade.request;

import java.io.IOException;

import app.alert.AppUtil;
import app.alert.DebugLog;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * RetryHttpClient retries executing the wrapped client if an I/O error occurs.
 * 
 */
public class RetryHttpClient implements HttpClient {

	/**
	 * Log tag, also used by RetryingHttpClient.
	 */
	protected final static String TAG = RetryHttpClient.class.getName();

	/**
	 * Created in the constructor and protected so the subclass's loops call it directly.
	 */
	protected DefaultHttpClient client;

	/**
	 * Extra attempts after the first; zero or a negative value means one attempt only.
	 */
	protected final int maxRetries;

	/**
	 * Pause passed to AppUtil.sleep before each retry.
	 */
	protected final int retryDelay;

    public RetryHttpClient(int maxRetries, int retryDelay) {
    	this.client = new DefaultHttpClient();
    	this.maxRetries = maxRetries;
    	this.retryDelay = retryDelay;
    }

	/**
	 * Sets the redirect handler of the wrapped client.
	 */
	public void setRedirectHandler(RedirectHandler handler) {
		this.client.setRedirectHandler(handler);
	}
	
    /**
     * Goes through the overridable handler overload with a null context.
     */
    @Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return execute(target, request, responseHandler, null);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException {
        // With maxRetries 2, the first failure logs count 1 and sleeps, the second logs 0 and
        // sleeps, and the third throws, so three attempts are made in all. The post-decrement
        // means the check sees the count before it drops.
        int retryCounter = maxRetries;
		for (;;) {
            try {
            	// A successful return exits the loop at once; only IOException is caught, so other
            	// exceptions pass straight out without retry.
            	return client.execute(target, request, responseHandler, context);
            } catch (IOException ex) {
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
    }

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return execute(request, responseHandler, null);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException {
        int retryCounter = maxRetries;
        for (;;) {
            try {
            	return client.execute(request, responseHandler, context);
            } catch (IOException ex) {
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
	}

    /**
     * Final and routed to the context overload, so overriding that overload in a subclass also
     * changes this one.
     */
    @Override
	public final HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
		return execute(target, request, (HttpContext) null);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        int retryCounter = maxRetries;
		for (;;) {
            try {
            	return client.execute(target, request, context);
            } catch (IOException ex) {
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
    }

    /**
     * Final and routed to execute(HttpUriRequest, HttpContext) with a null context.
     */
    @Override
	public final HttpResponse execute(HttpUriRequest request) throws IOException {
		return execute(request, (HttpContext) null);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        int retryCounter = maxRetries;
        for (;;) {
            try {
            	return client.execute(request, context);
            } catch (IOException ex) {
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
    }

	/**
	 * Final pass-throughs to the wrapped client, so subclasses cannot change the connection
	 * manager or params.
	 */
	@Override
	public final ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	@Override
	public final HttpParams getParams() {
		return client.getParams();
	}

}
