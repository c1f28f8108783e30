/*
 * Logs a user in by posting credentials and a language code to the login server and following
 * redirects. executeRequest drives it: performLogin sends the form, the redirect handler captures
 * a session id into sessionHolder as a side effect, and checkBody accepts or rejects the response
 * text. Only then is a Session built from the held id and stored on the application along with the
 * account key. Checked failures inside the login are rethrown without being declared.
 */
package app.trade.request;

import android.net.Uri;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public abstract class LoginRequest extends BaseHttpTask<PairRequest> {
    /**
     * Holds the session id captured during redirects; it starts empty, so a login with no matching
     * redirect yields a Session built from an empty id.
     */
    private static class SessionHolder {
        private String jsessionId = "";

        static void setJsessionId(SessionHolder holder, String jsessionId) {
            holder.jsessionId = jsessionId;
        }

        public Session createSession() {
            return new Session(this.jsessionId);
        }
    }

    /**
     * Used only by checkBody: it is given the body through setResponse and its getHost value is
     * read back, while its path is empty and parseRows ignores the rows.
     */
    private final HttpRequestData ignoredResponse = new AbstractParam() {
        @Override
        public String getPath() {
            return "";
        }

        @Override
        protected boolean shouldShowError() {
            return true;
        }

        @Override
        protected void parseRows(List<String[]> redColumns) {
        }
    };
    private final SessionHolder sessionHolder = new SessionHolder();

    /**
     * Reads the body as UTF-8 and passes it through ignoredResponse. If getHost then gives "0" or
     * empty, the body is the login result; otherwise the body is also stored on param before a
     * ClickTradeException is thrown.
     */
    private String checkBody(HttpResponse response, HttpRequestData param) throws ClickTradeException, IOException {
        String body = readBody(response, "UTF-8");
        this.ignoredResponse.setResponse(body);
        String errorMessage = this.ignoredResponse.getHost();
        if ("0".equals(errorMessage) || "".equals(errorMessage)) {
            return body;
        }
        param.setResponse(body);
        throw new ClickTradeException("Message Body and : excluding \"0\" or \"There is no setting\". ");
    }

    private String performLogin(PairRequest param) {
        try {
            String uriPath = ForexAndroidApplication.getInstance().getResources().getString(R.string.stub_context_path) + ForexAndroidApplication.getInstance().getResources().getString(R.string.login_server_path);
            HttpPost httpPost = new HttpPost(uriPath);
            List<NameValuePair> qparams = new ArrayList<>();
            qparams.add(new BasicNameValuePair("s", "01"));
            qparams.add(new BasicNameValuePair("p", "01"));
            qparams.add(new BasicNameValuePair("j_username", param.getKey()));
            qparams.add(new BasicNameValuePair("j_password", param.getValue()));
            qparams.add(new BasicNameValuePair("lng", toLocale(ForexAndroidApplication.getInstance().getLanguage())));
            qparams.add(new BasicNameValuePair("LoginForm", "Login"));
            HttpResponse response = postFormWithRedirect(ServerHosts.loginHost(), param, httpPost, qparams, new RedirectHandler() {

                @Override
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                    // Any response carrying a Location header is followed, whatever its status
                    // code.
                    return response.getFirstHeader("Location") != null;
                }

                // a redirect to the "fix" page carries the new session id in its last path segment
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) {
                    Header locationHeader = response.getFirstHeader("Location");
                    if (locationHeader == null) {
                        return null;
                    }
                    String location = locationHeader.getValue();
                    Uri redirectUri = Uri.parse(location);
                    // Both branches return the same URI; they differ only in whether the id is
                    // captured. A segment such as "fix;jsessionid=ABC" stores "ABC", while a
                    // location with no path segment gives null and is followed untouched.
                    if (redirectUri.getLastPathSegment() == null || redirectUri.getLastPathSegment().indexOf("fix") == -1) {
                        return URI.create(location);
                    }
                    SessionHolder.setJsessionId(LoginRequest.this.getSessionHolder(), redirectUri.getLastPathSegment().replace("fix;jsessionid=", ""));
                    return URI.create(location);
                }
            });
            try {
                String checkBody = checkBody(response, param);
                return checkBody;
            } catch (UnsupportedEncodingException e) {
                throw new ClickTradeException(e);
            } catch (IllegalStateException e2) {
                throw new ClickTradeException(e2);
            } catch (IOException e3) {
                throw new ClickTradeException(e3);
            }
        } catch (Throwable th) {
            // Every failure, including the ClickTradeExceptions thrown above, leaves through
            // sneakyThrow, so performLogin declares no checked exceptions.
            throw sneakyThrow(th);
        }
    }

    @Override
    protected PairRequest executeRequest(PairRequest... pairRequests) {
        // Only the first request is used; an empty array throws ArrayIndexOutOfBoundsException.
        PairRequest hostKeyValuePair = pairRequests[0];
        hostKeyValuePair.setResponse(performLogin(hostKeyValuePair));
        // This must run after performLogin, because the redirect handler fills sessionHolder
        // during that call; if the login throws, no session or account key is stored.
        ForexAndroidApplication.getInstance().setSession(this.sessionHolder.createSession());
        ForexAndroidApplication.getInstance().setAccountKey(hostKeyValuePair.getKey());
        return hostKeyValuePair;
    }

    @Override
    protected void checkStatusCode(int statusCode) throws ClickTradeException {
        // Only 200 and 302 pass; any other status, such as 401, raises a ClickTradeException
        // carrying the code.
        if (statusCode != 200 && statusCode != 302) {
            throw new ClickTradeException("HttpStatusCode " + statusCode);
        }
    }

    SessionHolder getSessionHolder() {
        return this.sessionHolder;
    }

    /**
     * "1" maps to "en" and "3" to "zh_CN"; "2" and every other value map to "zh_TW". A null
     * argument throws NullPointerException.
     */
    private String toLocale(String server) {
        String disconnectMessage;
        if (server.equals("1")) {
            disconnectMessage = "en";
        } else if (server.equals("3")) {
            disconnectMessage = "zh_CN";
        } else if (server.equals("2")) {
            disconnectMessage = "zh_TW";
        } else {
            disconnectMessage = "zh_TW";
        }
        return disconnectMessage;
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast never fails and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
