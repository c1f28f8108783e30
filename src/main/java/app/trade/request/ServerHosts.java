/*
 * Builds Apache HttpHost objects for the client-config, data, login and logout servers. Each is
 * built from three string resources (domain, port and protocol) read from the application's
 * Resources on every call. createHost builds one from values supplied directly. Nothing is cached,
 * so each call returns a new HttpHost.
 */
package app.trade.request;

import android.content.res.Resources;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import org.apache.http.HttpHost;

public class ServerHosts {

	public static HttpHost clientConfigHost() {
		Resources resources = ForexAndroidApplication.getInstance()
				.getResources();
		// The port resource is a string parsed with Integer.valueOf and unboxed to int, so a
		// non-numeric value throws NumberFormatException. For example, "8443" becomes port 8443.
		return new HttpHost(
				resources.getString(R.string.client_config_server_domain),
				Integer.valueOf(resources
						.getString(R.string.client_config_server_port)),
						resources.getString(R.string.client_config_server_protocol));
	}

	public static HttpHost dataHost() {
		Resources resources = ForexAndroidApplication.getInstance()
				.getResources();
		return new HttpHost(
				resources.getString(R.string.data_server_domain),
				Integer.valueOf(resources.getString(R.string.data_server_port)),
				resources.getString(R.string.data_server_protocol));
	}

	public static HttpHost createHost(String hostName, int port, String protocol) {
		return new HttpHost(hostName, port, protocol);
	}

	public static HttpHost loginHost() {
		Resources resources = ForexAndroidApplication.getInstance().getResources();
		return new HttpHost(
				resources.getString(R.string.login_server_domain),
				Integer.valueOf(resources.getString(R.string.login_server_port)),
				resources.getString(R.string.login_server_protocol));
	}

	public static HttpHost logoutHost() {
		Resources resources = ForexAndroidApplication.getInstance().getResources();
		return new HttpHost(
				resources.getString(R.string.logout_server_domain),
				Integer.valueOf(resources.getString(R.string.logout_server_port)),
				resources.getString(R.string.logout_server_protocol));
	}
}
