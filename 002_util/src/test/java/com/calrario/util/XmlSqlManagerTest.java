/*
 * Checks that XmlSqlManager reads SQL text from an XML resource by XPath and can turn that text
 * into a runnable prepared statement; each test ends by closing the DbService connection.
 */
package com.calrario.util;

import static org.junit.Assert.assertEquals;

import com.calrario.lib.jdbc.DbService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

public class XmlSqlManagerTest {

	private static final String FILE = "XmlSqlManagerTest.xml";

	@After
	public void close() throws Exception {
		DbService.close(true);
	}

	@Test
	public void getSqlReadsTheTextAtTheXpath() throws Exception {
		assertEquals("SELECT 'calrario'", XmlSqlManager.getSql(FILE, XmlSqlManagerTest.class, "/sql/selectName"));
	}

	@Test
	public void executeXpathGivesAStatementThatRuns() throws Exception {
		// The path has no leading slash, yet the test still expects a statement with one parameter
		// that returns 42 when given 41.
		PreparedStatement pstmt = XmlSqlManager.executeXpath(FILE, XmlSqlManagerTest.class, "sql/selectNext");
		pstmt.setInt(1, 41);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		assertEquals(42, rs.getInt(1));
	}
}
