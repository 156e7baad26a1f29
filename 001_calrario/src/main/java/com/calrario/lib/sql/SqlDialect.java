package com.calrario.lib.sql;

public class SqlDialect {

	/**
	 * The one-row table to select a bare expression from.
	 */
	public static String dual() {
		// Serves as the FROM of a SELECT that only computes an expression.
		return "DUAL";
	}
}
