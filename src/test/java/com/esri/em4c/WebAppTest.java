/*
 * Starts the web app once per JVM and gives subclasses helpers that call its REST endpoints and
 * return the answer body and status code.
 */
package com.esri.em4c;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Runs the web app as web.xml joins it, on a free loopback port, over the sample content store.
 */
public abstract class WebAppTest {

	protected static final String PASSPORT = "admin-passport";
	protected static final String MAPS = "/content/package[@name='GO Sales']/folder[@name='Maps']";
	protected static final String STORE_MAP = MAPS + "/report[@name='Store Map']";
	protected static final String CUSTOMERS = MAPS + "/report[@name='Customers']";
	/**
	 * Code of the last response; it is static and overwritten by every call, so read it right
	 * after the call it belongs to.
	 */
	protected static int status;
	private static Server server;

	@BeforeClass
	public static void startWebApp() throws Exception {
		// The static server is reused across test classes, so only the first @BeforeClass starts
		// it.
		if (server == null) {
			// Port 0 lets the OS pick a free port, and call() reads the real port from the
			// connector.
			server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			// Parent-first class loading makes the app use the test classpath's classes, so
			// statics such as EM4CSpecResource.payloadCache that tests inspect are the same ones
			// the app fills.
			app.setParentLoaderPriority(true);
			server.setHandler(app);
			server.start();
		}
	}

	/** "name=value&..." URL-encoded. */
	protected static String query(String... pairs) throws IOException {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Names go unencoded and values are URL-encoded, so query("a", "x y", "b", "1") gives
			// a=x+y&b=1; an odd number of arguments throws ArrayIndexOutOfBoundsException.
			query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		return query.toString();
	}

	/** The answer's body, gunzipped where it came gzip-encoded; its code in status. A form makes it a POST. */
	protected static String call(String path, String form, String cookie) throws IOException {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rest/" + path).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", "cam_passport=" + cookie);
		}
		if (form != null) {
			// Writing a body turns the request into a POST, sent with HttpURLConnection's default
			// form content type.
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
		}
		status = conn.getResponseCode();
		// Error answers are read from the error stream, which can be null when there is no body;
		// that case yields an empty string.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		if ("gzip".equals(conn.getContentEncoding())) {
			in = new GZIPInputStream(in);
		}
		return in == null ? "" : IOUtils.toString(in, "UTF-8");
	}

	protected static String get(String path, String... pairs) throws IOException {
		return call(path + "?" + query(pairs), null, null);
	}
}
