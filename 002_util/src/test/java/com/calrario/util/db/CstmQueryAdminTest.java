package com.calrario.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CstmQueryAdminTest {

	@Test
	public void makeQueryDropsCommentsAndSplitsOnSemicolons() {
		String[] each = CstmQueryAdmin.makeQuery("/* head */INSERT INTO T VALUES (1); -- one\r\n"
				+ "UPDATE T SET A = 2 -- two\r\nWHERE A = 1;/* left open");
		assertEquals(2, each.length);
		assertEquals("INSERT INTO T VALUES (1)", each[0].trim());
		assertEquals("UPDATE T SET A = 2  WHERE A = 1", each[1].trim());
	}

	@Test
	public void onlyTheListedVerbsAreValid() {
		assertTrue(CstmQueryAdmin.isValidQuery("insert into T values (1)"));
		assertTrue(CstmQueryAdmin.isValidQuery("CREATE TABLE T (A INT)"));
		assertFalse(CstmQueryAdmin.isValidQuery("SELECT * FROM T"));
		assertFalse(CstmQueryAdmin.isValidQuery("DELETE FROM T"));
	}
}
