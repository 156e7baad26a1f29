/*
 * Checks CacheUtilManager's shared entries. getObject's age, in minutes, is compared with the
 * entry's CACHE_DATE_KEY stamp, and expired or zero-age entries are removed on read.
 * clearObjectSub removes entries by key prefix only.
 */
package com.calrario.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

public class CacheUtilManagerTest {

	private static JSONObject value(int v) {
		JSONObject obj = new JSONObject();
		obj.put("v", v);
		return obj;
	}

	@Test
	public void entryComesBackWithinItsAgeAndNotPast() throws Exception {
		CacheUtilManager.addObject("age", value(1));
		assertEquals(1, CacheUtilManager.getObject("age", 10).getInt("v"));
		assertEquals(1, CacheUtilManager.getObject("age", 40000).getInt("v"));
		// Backdating the stamp by 11 minutes makes the entry older than an age of 10, so the next
		// read returns null and also removes it.
		CacheUtilManager.getAll().get("age").put(CacheUtilManager.CACHE_DATE_KEY, System.currentTimeMillis() - 11 * 60 * 1000L);
		assertNull(CacheUtilManager.getObject("age", 10));
		assertFalse(CacheUtilManager.getAll().containsKey("age"));
	}

	@Test
	public void zeroAgeRemovesTheEntry() throws Exception {
		CacheUtilManager.addObject("zero", value(1));
		// An age of 0 counts even a fresh entry as expired.
		assertNull(CacheUtilManager.getObject("zero", 0));
		assertFalse(CacheUtilManager.getAll().containsKey("zero"));
	}

	@Test
	public void clearObjectSubRemovesByPrefixOnly() throws Exception {
		CacheUtilManager.addObject("user.1", value(1));
		CacheUtilManager.addObject("user.2", value(2));
		CacheUtilManager.addObject("other.user.3", value(3));
		// "other.user.3" contains "user." but doesn't start with it, so it stays.
		CacheUtilManager.clearObjectSub("user.");
		assertFalse(CacheUtilManager.getAll().containsKey("user.1"));
		assertFalse(CacheUtilManager.getAll().containsKey("user.2"));
		assertTrue(CacheUtilManager.getAll().containsKey("other.user.3"));
	}
}
