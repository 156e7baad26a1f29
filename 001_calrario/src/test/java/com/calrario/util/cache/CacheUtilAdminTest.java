/*
 * Calls the ResetJob action through TestServer. It checks that only an admin role can drop cache
 * entries older than the time parameter, and that a wrong password is refused with 401 before any
 * action runs.
 */
package com.calrario.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrario.sys.TestServer;

import net.sf.json.JSONObject;

import org.junit.Test;

public class CacheUtilAdminTest {

	@Test
	public void resetJobDropsOlderEntriesForAnAdminOnly() throws Exception {
		CacheUtilManager.addObject("reset.old", new JSONObject());
		CacheUtilManager.addObject("reset.new", new JSONObject());
		// Backdates reset.old by 50000 minutes, beyond time=40000, while reset.new keeps its fresh
		// stamp, so only reset.old should go.
		CacheUtilManager.getAll().get("reset.old").put(CacheUtilManager.CACHE_DATE_KEY, System.currentTimeMillis() - 50000 * 60 * 1000L);

		assertEquals("500 AppException: admin only", TestServer.call("location:location", "CacheUtilAdmin/ResetJob", "time=40000"));
		assertTrue(CacheUtilManager.getAll().containsKey("reset.old"));

		assertEquals("200", TestServer.call("admin:admin", "CacheUtilAdmin/ResetJob", "time=40000"));
		assertFalse(CacheUtilManager.getAll().containsKey("reset.old"));
		assertTrue(CacheUtilManager.getAll().containsKey("reset.new"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		assertEquals("401 Unauthorized", TestServer.call("admin:wrong", "CacheUtilAdmin/ResetJob", ""));
	}
}
