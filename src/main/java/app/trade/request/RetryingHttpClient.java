/*
 * Adds status-based retry to RetryHttpClient by overriding the two context overloads that take no
 * response handler. The parent's final two-argument and one-argument execute methods reach these
 * overrides as well. A 404 or 403 response is retried as well as an IOException, and both causes
 * draw on one shared retry budget. Calls that pass a ResponseHandler keep the parent's I/O-only
 * retry because those overloads are not overridden.
 */
package app.trade.request;

import java.io.IOException;

import app.alert.AppUtil;
import app.alert.DebugLog;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * <p>A proxy-like implementation of the {@link org.apache.http.client.HttpClient httpclient}
 * interface that retries executing the wrapped
 * {@code httpclient}. It retries when the execution throws an
 * {@link java.io.IOException ioexception} or it receives a 403 or 404
 * response.</p>
 */
public class RetryingHttpClient extends RetryHttpClient {
	
    public RetryingHttpClient(int maxRetries, int retryDelay) {
    	super(maxRetries, retryDelay);
    }

    @Override
	public final HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        int retryCounter = maxRetries;
		for (;;) {
            try {
            	HttpResponse response = client.execute(target, request, context);
            	int statusCode = response.getStatusLine().getStatusCode();
            	// With maxRetries 1, a first 404 drops the count to 0, logs and sleeps, and a
            	// second 404 is returned to the caller as is. A 404 followed by an IOException
            	// throws, since the 404 already used the one retry.
            	if ((statusCode == HttpStatus.SC_NOT_FOUND || statusCode == HttpStatus.SC_FORBIDDEN) && retryCounter > 0) {
                    // Pre-decrement here, so the log shows the count left after this retry.
                    DebugLog.logVerbose(TAG, "retry count = " + --retryCounter + " : " + statusCode);
                    AppUtil.sleep(retryDelay);
                    continue;
            	}
            	// Any other status, including other errors, returns at once.
            	return response;
            } catch (IOException ex) {
                // Same post-decrement check as the parent: the count before decrement decides
                // whether to rethrow.
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
    }

    @Override
	public final HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        int retryCounter = maxRetries;
        for (;;) {
            try {
            	HttpResponse response = client.execute(request, context);
            	int statusCode = response.getStatusLine().getStatusCode();
            	if ((statusCode == HttpStatus.SC_NOT_FOUND || statusCode == HttpStatus.SC_FORBIDDEN) && retryCounter > 0) {
                    DebugLog.logVerbose(TAG, "retry count = " + --retryCounter + " : " + statusCode);
                    AppUtil.sleep(retryDelay);
                    continue;
            	}
            	return response;
            } catch (IOException ex) {
                if (retryCounter-- <= 0) {
                    throw ex;
                }
                
                DebugLog.logVerboseThrowable(TAG, "retry count = " + retryCounter, ex);
                AppUtil.sleep(retryDelay);
            }
        }
    }

}
