package com.calrario.util.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Runs in its own surefire execution, with cache-off.properties as the settings.
 */
public class CacheUtilOffTest {

	@Test
	public void nothingIsStoredWhenTheCacheIsOff() throws Exception {
		CacheUtilManager.addObject("off", new JSONObject());
		// With the cache off, addObject keeps nothing at all.
		assertTrue(CacheUtilManager.getAll().isEmpty());
		assertNull(CacheUtilManager.getObject("off", 10));
	}
}
