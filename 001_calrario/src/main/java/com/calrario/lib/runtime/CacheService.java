package com.calrario.lib.runtime;

import com.calrario.sys.conf.ConfigService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends cache commands to the nodes in cache.peers (base URLs, comma-separated), whose AppServer
 * runs them at /cache. With no peers nothing is sent.
 */
public class CacheService {

	private static Log _log = LogFactory.getLog(CacheService.class);

	/**
	 * A peer that can't be reached is logged and skipped, so the local change still stands.
	 */
	public static void send(CacheCommand cmd) throws IOException {
		// StringUtils.split gives null for an unset property and drops empty items, e.g. "a,,b"
		// gives two peers.
		String[] peers = StringUtils.split(ConfigService.getProperty("cache.peers"), ',');
		if (peers == null || peers.length == 0) {
			return;
		}
		// Serialized once, and the same bytes are posted to every peer.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(cmd);
		oos.close();
		for (String peer : peers) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(peer.trim() + "/cache").openConnection();
				// Writing a body makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(bytes.toByteArray());
				os.close();
				// Only 200 counts as success. Other statuses are logged and the next peer is still
				// tried.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					_log.error(new StringBuilder("cache command to [").append(peer).append("] STATUSCODE[").append(conn.getResponseCode()).append("]").toString());
				}
				conn.disconnect();
			} catch (IOException e) {
				_log.error(new StringBuilder("cache command to [").append(peer).append("] IOException:").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Reads one command that send() wrote and runs it.
	 */
	public static void receive(InputStream is) throws IOException, ClassNotFoundException {
		((CacheCommand) new ObjectInputStream(is).readObject()).execute();
	}
}
