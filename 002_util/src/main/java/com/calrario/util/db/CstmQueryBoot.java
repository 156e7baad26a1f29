/*
 * Registers a CstmQueryAdmin instance with ActionService at startup; destroy releases nothing.
 */
package com.calrario.util.db;

import com.calrario.lib.action.ActionService;
import com.calrario.sys.AppBoot;

public class CstmQueryBoot implements AppBoot{
	@Override
	public void init() throws Exception {
		ActionService.addAction(new CstmQueryAdmin());
		
	}
	@Override
	public void destroy() {
		
	}
}
