package com.calrario.util.cache;

import static org.junit.Assert.assertEquals;

import com.calrario.sys.TestServer;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * cache.peers names the started server itself, so a command sent to the peers runs there.
 */
public class CacheUtilRemoteTest {

	@Test
	public void addedRunsOnThePeer() throws Exception {
		TestServer.start();
		JSONObject obj = new JSONObject();
		obj.put("v", 7);
		obj.put(CacheUtilManager.CACHE_DATE_KEY, System.currentTimeMillis());
		// Reaches the local map through the /cache handler rather than a direct put.
		CacheUtilRemote.added("remote", obj);
		assertEquals(7, CacheUtilManager.getAll().get("remote").getInt("v"));
	}
}
