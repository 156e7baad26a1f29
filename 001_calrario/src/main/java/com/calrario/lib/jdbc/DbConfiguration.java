package com.calrario.lib.jdbc;

import com.calrario.sys.conf.ConfigService;

import org.apache.commons.lang.StringUtils;

public class DbConfiguration {

	/**
	 * True when db.url is a SQL Server one.
	 */
	public static boolean isMsSql() {
		// An unset db.url gives false, since startsWith accepts null.
		return StringUtils.startsWith(ConfigService.getProperty("db.url"), "jdbc:sqlserver:");
	}
}
