/*
 * Registers the cache admin actions at application start; shutdown does nothing.
 */
package com.calrario.util.cache;

import com.calrario.lib.action.ActionService;
import com.calrario.sys.AppBoot;

public class CacheUtilBoot implements AppBoot {
	public void init() throws Exception{
		ActionService.addAction( new CacheUtilAdmin());		
	}
	
	public void destroy(){		
	}
}
