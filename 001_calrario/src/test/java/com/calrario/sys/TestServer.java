package com.calrario.sys;

import com.calrario.sys.conf.ConfigService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

/**
 * Starts the program once for this JVM's tests and calls its actions.
 */
public class TestServer {

	private static boolean _started;

	public static synchronized void start() throws Exception {
		if (!_started) {
			// main() returns once the server is started; its threads keep serving for the rest of
			// the JVM.
			AppServer.main(new String[0]);
			_started = true;
		}
	}

	/**
	 * Calls the action as the user of the credentials ("name:password"); returns "<status> <body>".
	 */
	public static String call(String credentials, String action, String query) throws Exception {
		start();
		URL url = new URL("http://localhost:" + ConfigService.getProperty("http.port") + "/" + action + "?" + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		// getInputStream throws for error statuses, so 400 and above are read from the error
		// stream, which may be null.
		InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		// Trimmed so that an empty body gives just the status, e.g. "200".
		return (conn.getResponseCode() + " " + (is == null ? "" : IOUtils.toString(is, "UTF-8"))).trim();
	}
}
