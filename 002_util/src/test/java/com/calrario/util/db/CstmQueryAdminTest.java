/*
 * Exercises CstmQueryAdmin both over HTTP and through direct static calls. Setup starts the
 * application server and leaves an empty CSTM_QUERY_TEST table. The HTTP tests post scripts to
 * RunQuery and then count rows directly through DbService. The makeQuery and isValidQuery tests
 * pin down how a script is split and which statements are accepted.
 */
package com.calrario.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrario.lib.jdbc.DbService;
import com.calrario.sys.AppServer;
import com.calrario.sys.conf.ConfigService;
import com.calrario.util.interLock.HttpClientInterLockService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class CstmQueryAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		AppServer.main(new String[0]);
		DbService.prepareStatement("CREATE TABLE IF NOT EXISTS CSTM_QUERY_TEST (ID INT)").execute();
		// Emptying the table lets count() expect exactly one row per ID even if the table survives
		// from an earlier run.
		DbService.prepareStatement("DELETE FROM CSTM_QUERY_TEST").execute();
		DbService.close(true);
	}

	/**
	 * POSTs the script to RunQuery as a location admin.
	 */
	private static JSONObject runQuery(String script) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("query", script);
		Map<String, String> headers = new HashMap<String, String>();
		// The header value is the Base64 form of the UTF-8 user:password pair, as Basic
		// authentication requires.
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString("location:location".getBytes("UTF-8")));
		String url = "http://localhost:" + ConfigService.getProperty("http.port") + "/CstmQueryAdmin/RunQuery";
		return JSONObject.fromObject(HttpClientInterLockService.request(url, params, null, headers, true).getResult());
	}

	private static int count(int id) throws Exception {
		PreparedStatement pstmt = DbService.prepareStatement("SELECT COUNT(*) FROM CSTM_QUERY_TEST WHERE ID = ?");
		pstmt.setInt(1, id);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		// Closes the DbService connection before returning, as the setup does after its own
		// statements.
		DbService.close(true);
		return count;
	}

	@Test
	public void runQueryRunsTheWholeScript() throws Exception {
		JSONObject result = runQuery("INSERT INTO CSTM_QUERY_TEST VALUES (1); -- the first\r\n"
				+ "/* the second */ INSERT INTO CSTM_QUERY_TEST\r\nVALUES (2);\r\n");
		assertEquals("Success", result.get("Result"));
		assertEquals(1, count(1));
		assertEquals(1, count(2));
	}

	@Test
	public void runQueryRollsBackAllWhenAStatementIsNotAllowed() throws Exception {
		// The trailing SELECT is not an allowed verb, so the request fails as a whole and row 3
		// from the first statement must not remain.
		JSONObject result = runQuery("INSERT INTO CSTM_QUERY_TEST VALUES (3);\r\nSELECT * FROM CSTM_QUERY_TEST");
		assertEquals("Error", result.get("Result"));
		assertEquals("isNotValid", result.get("SQLException"));
		assertEquals(0, count(3));
	}

	@Test
	public void makeQueryDropsCommentsAndSplitsOnSemicolons() {
		// Worked case: both comment styles are dropped and the end of the line comment leaves a
		// space, so "A = 2 -- two\r\nWHERE" becomes "A = 2  WHERE". The unclosed comment after the
		// last semicolon yields no third piece.
		String[] each = CstmQueryAdmin.makeQuery("/* head */INSERT INTO T VALUES (1); -- one\r\n"
				+ "UPDATE T SET A = 2 -- two\r\nWHERE A = 1;/* left open");
		assertEquals(2, each.length);
		assertEquals("INSERT INTO T VALUES (1)", each[0].trim());
		assertEquals("UPDATE T SET A = 2  WHERE A = 1", each[1].trim());
		each = CstmQueryAdmin.makeQuery("INSERT INTO T -- one\nVALUES (1);\n");
		assertEquals("INSERT INTO T  VALUES (1)", each[0].trim());
		// A script that ends in a semicolon and newline yields an empty last element rather than
		// losing it.
		assertEquals("", each[1]);
	}

	@Test
	public void onlyTheListedVerbsAreValid() {
		assertTrue(CstmQueryAdmin.isValidQuery("insert into T values (1)"));
		assertTrue(CstmQueryAdmin.isValidQuery("CREATE TABLE T (A INT)"));
		assertFalse(CstmQueryAdmin.isValidQuery("SELECT * FROM T"));
		assertFalse(CstmQueryAdmin.isValidQuery("DELETE FROM T"));
	}
}
