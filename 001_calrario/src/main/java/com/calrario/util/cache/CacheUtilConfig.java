/*
 * A single switch, loaded through ConfigService, that turns the JSON cache on or off.
 */
package com.calrario.util.cache;

public interface CacheUtilConfig{

	boolean isUseCache();

}
