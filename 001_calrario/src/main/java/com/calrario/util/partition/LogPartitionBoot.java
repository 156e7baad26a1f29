/*
 * Registers a LogPartitionAction instance with ActionService when the application boots; destroy
 * has nothing to release.
 */
package com.calrario.util.partition;

import com.calrario.lib.action.ActionService;
import com.calrario.sys.AppBoot;

public class LogPartitionBoot implements AppBoot {

	public void init() throws Exception {
		ActionService.addAction(new LogPartitionAction());
	}

	public void destroy() {
	}
}
