/*
 * Runs HttpClientInterLockService against a local HttpServer with three pages. /echo reflects the
 * method, query, content type and body; /missing answers 404; /large answers 500 with 9000
 * characters. The tests check how params travel for POST, GET and JSON requests, that a download
 * lands in the returned file, and how errors report their status, including a refused connection.
 */
package com.calrario.util.interLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpClientInterLockServiceTest {

	private static HttpServer _server;
	private static String _base;

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// The length is the byte count; a length of 0 here would mean a chunked body, unlike
		// AppServer.send.
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into _base after start.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers "<method> <query> <content type> <body>"
		_server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
				+ ex.getRequestHeaders().getFirst("Content-Type") + " " + IOUtils.toString(ex.getRequestBody(), "UTF-8")));
		_server.createContext("/missing", ex -> reply(ex, 404, "no such page"));
		_server.createContext("/large", ex -> reply(ex, 500, StringUtils.repeat("x", 9000)));
		_server.start();
		_base = "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		_server.stop(0);
	}

	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		// The empty parameter is expected to be left out of the request, as the echoed "a=1"
		// shows.
		params.put("empty", "");
		return params;
	}

	@Test
	public void formRequestsCarryTheirParams() throws Exception {
		HttpClientResponse post = HttpClientInterLockService.request(_base + "/echo", params(), true);
		assertEquals(200, post.getStatus());
		// On POST the params go in the body, so the query echoes as null. On GET they move to the
		// query and the body is empty, yet the urlencoded content type with charset is still sent.
		assertEquals("POST null application/x-www-form-urlencoded; charset=utf-8 a=1", post.getResult());
		HttpClientResponse get = HttpClientInterLockService.request(_base + "/echo", params(), false);
		assertEquals("GET a=1 application/x-www-form-urlencoded; charset=utf-8", get.getResult());
	}

	@Test
	public void jsonBodyRequest() throws Exception {
		JSONObject body = new JSONObject();
		body.put("k", "v");
		HttpClientResponse res = HttpClientInterLockService.requestJson(_base + "/echo", body, null);
		// The JSON is posted as the body under its own content type.
		assertEquals("POST null application/json; charset=utf-8 {\"k\":\"v\"}", res.getResult());
	}

	@Test
	public void fileDownloadLandsInTheReturnedFile() throws Exception {
		HttpClientResponse res = HttpClientInterLockService.fileRequest(_base + "/echo", params(), null, false);
		assertFalse(res.isError());
		assertTrue(FileUtils.readFileToString(res.getFile(), "UTF-8").startsWith("GET a=1 "));
		res.getFile().delete();
	}

	@Test
	public void errorsGiveTheirStatus() throws Exception {
		HttpClientResponse missing = HttpClientInterLockService.request(_base + "/missing", false);
		assertTrue(missing.isError());
		assertEquals(404, missing.getStatus());
		HttpClientResponse large = HttpClientInterLockService.fileRequest(_base + "/large", null, null, false);
		assertEquals(500, large.getStatus());
		// An error's text is the status phrase, " = > " and the body cut to its first 2000
		// characters.
		assertEquals("Internal Server Error = > " + StringUtils.repeat("x", 2000), large.getError());

		// Binding a socket and then closing it yields a port with no listener, so the connection
		// is refused; that error carries status 0 because no response came.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		HttpClientResponse refused = HttpClientInterLockService.request("http://127.0.0.1:" + closed.getLocalPort() + "/", false);
		assertTrue(refused.isError());
		assertEquals(0, refused.getStatus());
	}
}
