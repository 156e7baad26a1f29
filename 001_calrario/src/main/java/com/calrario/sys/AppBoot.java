package com.calrario.sys;

/**
 * A module's start-up hook. AppServer runs init() of every boot listed in the module's
 * META-INF/services/com.calrario.sys.AppBoot, and destroy() at shutdown.
 */
public interface AppBoot {

	void init() throws Exception;

	/**
	 * Called from a JVM shutdown hook.
	 */
	void destroy();
}
