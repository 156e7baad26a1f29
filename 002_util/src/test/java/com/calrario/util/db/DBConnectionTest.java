/*
 * Verifies that DBConnection.closeDb closes exactly the JDBC objects passed to it. It uses a
 * connection opened straight from DriverManager with the configured URL and account.
 */
package com.calrario.util.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrario.sys.conf.ConfigService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class DBConnectionTest {

	@Test
	public void closeDbClosesWhatItIsGiven() throws Exception {
		Connection conn = DriverManager.getConnection(ConfigService.getProperty("db.url"),
				ConfigService.getProperty("db.user"), ConfigService.getProperty("db.password"));
		PreparedStatement pstmt = conn.prepareStatement("SELECT 1");
		ResultSet rs = pstmt.executeQuery();
		// Closing the statement and result set must leave their connection open, so this
		// two-argument form does not reach the connection.
		DBConnection.closeDb(pstmt, rs);
		assertTrue(rs.isClosed());
		assertTrue(pstmt.isClosed());
		assertFalse(conn.isClosed());
		DBConnection.closeDb(conn);
		assertTrue(conn.isClosed());
	}
}
