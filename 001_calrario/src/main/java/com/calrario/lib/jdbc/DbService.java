package com.calrario.lib.jdbc;

import com.calrario.sys.conf.ConfigService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The calling thread's database connection, opened on first use from the db.* settings with
 * auto-commit off. AppServer ends it after each request with close(boolean).
 */
public class DbService {

	private static ThreadLocal<Connection> _conn = new ThreadLocal<Connection>();

	private static Connection getConnection() throws SQLException {
		Connection conn = _conn.get();
		if (conn == null) {
			conn = DriverManager.getConnection(ConfigService.getProperty("db.url"),
					ConfigService.getProperty("db.user"), ConfigService.getProperty("db.password"));
			// With auto-commit off, all of a request's statements form one transaction that
			// close(boolean) commits or rolls back.
			conn.setAutoCommit(false);
			_conn.set(conn);
		}
		return conn;
	}

	public static PreparedStatement prepareStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}

	/**
	 * Does nothing when this thread has opened no connection. The connection stays open
	 * afterwards.
	 */
	public static void rollback() throws SQLException {
		if (_conn.get() != null) {
			_conn.get().rollback();
		}
	}

	/**
	 * Commits or rolls back the thread's work and closes its connection, if it has one.
	 */
	public static void close(boolean commit) throws SQLException {
		Connection conn = _conn.get();
		if (conn == null) {
			return;
		}
		// Removed before the commit, so a failing commit or close still leaves the thread without
		// this connection and a pooled thread never reuses it.
		_conn.remove();
		try {
			if (commit) {
				conn.commit();
			} else {
				conn.rollback();
			}
		} finally {
			conn.close();
		}
	}
}
