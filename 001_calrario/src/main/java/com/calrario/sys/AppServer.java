/*
 * Starts the program and serves HTTP. main loads the sign-in users, runs each AppBoot found by
 * ServiceLoader, registers a shutdown hook that destroys them, and then listens on http.port.
 * ActionHandler checks Basic credentials with signIn and looks the path up in ActionService. It
 * binds the role to the thread through UserPermission, runs a fresh Action with getParams and a
 * buffered writer, and commits or rolls back DbService's connection before send answers.
 * CacheHandler passes the body posted to /cache to CacheService.
 */
package com.calrario.sys;

import com.calrario.lib.action.Action;
import com.calrario.lib.action.ActionContext;
import com.calrario.lib.action.ActionService;
import com.calrario.lib.jdbc.DbService;
import com.calrario.lib.runtime.CacheService;
import com.calrario.sys.conf.ConfigService;
import com.calrario.sys.usr.UserPermission;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The start: runs every AppBoot that a module lists in META-INF/services/com.calrario.sys.AppBoot,
 * then serves the actions they register at /<Holder>/<Action> to users signed in with HTTP Basic,
 * and the cache commands of other nodes at /cache.
 */
public class AppServer {

	private static Log _log = LogFactory.getLog(AppServer.class);

	/**
	 * name=password,role; the sign-in stand-in's users, read from signin.users.
	 */
	private static Properties _users = new Properties();

	/**
	 * Users load before any boot runs or the server starts; a boot whose init throws ends main
	 * before any port is opened.
	 */
	public static void main(String[] args) throws Exception {
		InputStream is = new FileInputStream(ConfigService.getProperty("signin.users"));
		try {
			_users.load(is);
		} finally {
			is.close();
		}
		final List<AppBoot> boots = new ArrayList<AppBoot>();
		for (AppBoot boot : ServiceLoader.load(AppBoot.class)) {
			boot.init();
			// A boot is added only after its init succeeds, so the hook destroys only boots that
			// started.
			boots.add(boot);
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (AppBoot boot : boots) {
					boot.destroy();
				}
			}
		});
		int port = Integer.parseInt(ConfigService.getProperty("http.port"));
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		// HttpServer routes each request to the longest matching context, so /cache reaches
		// CacheHandler and every other path reaches ActionHandler.
		server.createContext("/", new ActionHandler());
		server.createContext("/cache", new CacheHandler());
		// Actions send cache commands to the peers, this node among them, so requests run side by side.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		_log.info(new StringBuilder("AppServer started on port ").append(port).append(" with boots ").append(boots).toString());
	}

	static class ActionHandler implements HttpHandler {

		public void handle(HttpExchange ex) throws IOException {
			String role = signIn(ex.getRequestHeaders().getFirst("Authorization"));
			if (role == null) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"calrario\"");
				send(ex, 401, "Unauthorized");
				return;
			}
			// Drops the leading slash, so /Holder/Action becomes Holder/Action, the key
			// ActionService registered.
			String name = ex.getRequestURI().getPath().substring(1);
			Class<? extends Action> action = ActionService.getAction(name);
			if (action == null) {
				send(ex, 404, "Not Found: " + name);
				return;
			}
			StringWriter body = new StringWriter();
			int status = 200;
			// The role is set before the action runs and cleared in finally, because pool threads
			// are reused and a later request must not inherit it.
			UserPermission.setRole(role);
			try {
				action.newInstance().execute(new ActionContext(getParams(ex), new PrintWriter(body)));
				// The commit sits inside the try, so a failing commit is also answered with 500.
				DbService.close(true);
			} catch (Exception e) {
				_log.error(new StringBuilder(name).append(" Exception:").append(e.getMessage()).toString(), e);
				try {
					DbService.close(false);
				} catch (SQLException se) {
					_log.error(new StringBuilder(name).append(" rollback SQLException:").append(se.getMessage()).toString());
				}
				// Output the action wrote before failing is dropped; the body is only the
				// exception's simple class name and message, e.g. "AppException: admin only".
				body = new StringWriter();
				body.write(e.getClass().getSimpleName() + ": " + e.getMessage());
				status = 500;
			} finally {
				UserPermission.setRole(null);
			}
			send(ex, status, body.toString());
		}
	}

	static class CacheHandler implements HttpHandler {

		public void handle(HttpExchange ex) throws IOException {
			try {
				CacheService.receive(ex.getRequestBody());
				send(ex, 200, "");
			} catch (Exception e) {
				_log.error(new StringBuilder("cache command Exception:").append(e.getMessage()).toString(), e);
				send(ex, 500, e.getClass().getSimpleName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The role of the user that the Basic credentials name, or null when they don't match.
	 */
	static String signIn(String authorization) throws IOException {
		if (!StringUtils.startsWith(authorization, "Basic ")) {
			return null;
		}
		// Decodes the base64 after "Basic " and splits at the first colon only, so a password may
		// contain colons; "admin:admin" gives [admin, admin].
		String[] user = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8").split(":", 2);
		// A user missing from signin.users reads as "", which splits into no parts and is refused
		// below; an entry splits at its first comma into password and role.
		String[] passwordRole = StringUtils.split(_users.getProperty(user[0], ""), ",", 2);
		if (user.length < 2 || passwordRole.length == 0 || !passwordRole[0].equals(user[1])) {
			return null;
		}
		// An entry with no role signs in with role "", which passes neither UserPermission check.
		return passwordRole.length > 1 ? passwordRole[1].trim() : "";
	}

	/**
	 * The query's parameters and those of a urlencoded form body, decoded as UTF-8.
	 */
	static Map<String, String> getParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = null;
		if (StringUtils.startsWith(ex.getRequestHeaders().getFirst("Content-Type"), "application/x-www-form-urlencoded")) {
			body = IOUtils.toString(ex.getRequestBody(), "UTF-8");
		}
		// Query pairs are read first and body pairs second, so a body value replaces a query value
		// of the same name; a pair without = maps to "".
		for (String query : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			for (String pair : StringUtils.split(StringUtils.defaultString(query), '&')) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
		}
		return params;
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		// A length of -1 tells HttpServer there is no body, so empty answers such as the cache
		// reply send none.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
