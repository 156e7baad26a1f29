/*
 * Collects the clauses of one query in fields. query() joins them in SELECT, FROM, WHERE, ORDER BY
 * order, binds the where() values to the ? marks in turn, and runs the statement inside the
 * thread's open DbService transaction.
 */
package com.calrario.lib.sql;

import com.calrario.lib.jdbc.DbService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds SELECT ... FROM ... WHERE ... ORDER BY ... and runs it on DbService's connection; the
 * WHERE values are bound as parameters.
 */
public class SqlSelect {

	private String _select;
	private String _from;
	private String _where;
	private Object[] _values = new Object[0];
	private String _order;

	public void select(String columns) {
		_select = columns;
	}

	public void from(String table) {
		_from = table;
	}

	/**
	 * Each call replaces the earlier condition and values; the values must match the condition's ?
	 * marks in number and order.
	 */
	public void where(String condition, Object... values) {
		_where = condition;
		_values = values;
	}

	public void order(String order) {
		_order = order;
	}

	public ResultSet query() throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT ").append(_select);
		// Null clauses are skipped, so select("1") with from(SqlDialect.dual()) and nothing else
		// gives SELECT 1 FROM DUAL.
		if (_from != null) sql.append(" FROM ").append(_from);
		if (_where != null) sql.append(" WHERE ").append(_where);
		if (_order != null) sql.append(" ORDER BY ").append(_order);
		PreparedStatement pstmt = DbService.prepareStatement(sql.toString());
		for (int i = 0; i < _values.length; i++) {
			pstmt.setObject(i + 1, _values[i]);
		}
		return pstmt.executeQuery();
	}
}
