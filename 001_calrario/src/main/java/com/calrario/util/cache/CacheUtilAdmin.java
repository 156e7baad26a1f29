/*
 * Provides an admin-only action that drops cached entries older than a given number of minutes.
 */
package com.calrario.util.cache;

import com.calrario.lib.action.Action;
import com.calrario.lib.action.ActionContext;
import com.calrario.sys.usr.UserPermission;

public class CacheUtilAdmin {
	
	public static class ResetJob implements Action{
		
		public void execute(ActionContext ctx) throws Exception{
			UserPermission.checkAdmin();
			// Defaults to 60 minutes when the context has no time value.
			CacheUtilManager.clearObjectTime(ctx.getInt("time", 60));	
		}
	}
}
