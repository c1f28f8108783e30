/*
 * Supplies request values taken from the application's string resources instead of a server reply.
 * getPath, getResponse, getBody and getRetryLimit each read a client_config_server resource. Host,
 * service name and user agent are fixed strings, and there are no params and no session. Its
 * mutable state is an int written by setRetryLimit and read by getRetryCount, an error type
 * starting at NONE, and a version-valid flag. These three values are what it parcels.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.util.Map;

public class ClientConfigParam implements HttpRequestData, Parcelable {
    public static final Creator<ClientConfigParam> CREATOR = new Creator<ClientConfigParam>() {

        @Override
        public ClientConfigParam createFromParcel(Parcel source) {
            return new ClientConfigParam(source);
        }

        @Override
        public ClientConfigParam[] newArray(int size) {
            return new ClientConfigParam[size];
        }
    };

    /**
     * The argument is ignored, and getResponse keeps returning the resource string.
     */
    @Override
    public void setResponse(String response) {
        // no-op
    }

    @Override
    public String getResponse() {
        return ForexAndroidApplication.getInstance().getResources().getString(R.string.client_config_server_protocol);
    }

    @Override
    public String getServiceName() {
        return "";
    }

    @Override
    public String getPath() {
        return ForexAndroidApplication.getInstance().getResources().getString(R.string.client_config_server_path);
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public int getRetryCount() {
        return httpStatusCode;
    }

    @Override
    public String getHost() {
        return "0";
    }

    @Override
    public int getRetryLimit() {
        // Integer.valueOf parses the port resource text on every call, so non-numeric text throws
        // NumberFormatException.
        return Integer.valueOf(ForexAndroidApplication.getInstance().getResources().getString(R.string.client_config_server_port));
    }

    @Override
    public String getBody() {
        return ForexAndroidApplication.getInstance().getResources().getString(R.string.client_config_server_domain);
    }

    @Override
    public void setRetryLimit(int limit) {
        this.httpStatusCode = limit;
    }

    @Override
    public void setError(ErrorType error) {
        failType = error;
    }

    @Override
    public ErrorType getError() {
        return failType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Session getSession() {
        return null;
    }

    /**
     * Stays at -1 until setRetryLimit stores a value.
     */
    private int httpStatusCode = -1;
    private ErrorType failType = ErrorType.NONE;
    private boolean isValidVersion = false;

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public ClientConfigParam() {

    }

    /**
     * Reads the int, then the error type from the string writeToParcel wrote, then a one-element
     * boolean array, matching writeToParcel's order.
     */
    private ClientConfigParam(Parcel source) {
        httpStatusCode = source.readInt();
        failType = ErrorType.valueOf(source.readString());
        boolean[] b = new boolean[1];
        source.readBooleanArray(b);
        isValidVersion = b[0];
    }

    @Override
    public String getUserAgent() {
        return "";
    }

    public boolean isValidVersion() {
        return isValidVersion;
    }

    public void setValidVersion(boolean isValidVersion) {
        this.isValidVersion = isValidVersion;
    }

    @Override
    public String toString() {
        return "ClientConfigParam [faildType=" + failType + ", httpStatusCode=" + httpStatusCode + ", isValidVersion=" + isValidVersion + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(httpStatusCode);
        dest.writeString(failType.toString());
        dest.writeBooleanArray(new boolean[] {
            isValidVersion
        });
    }
}
