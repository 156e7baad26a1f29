/*
 * Builds and runs the SQL behind the partition feature: a catalog query listing a table's
 * partitions, a query that evaluates a stored high-value expression to a timestamp, and ALTER
 * TABLE statements that split, truncate or drop a partition. LogPartitionManager uses the two
 * queries to build its list. The actions call the DDL methods with names taken from that list or
 * from request parameters.
 */
package com.calrario.util.partition;

import com.calrario.lib.jdbc.DbConfiguration;
import com.calrario.lib.jdbc.DbService;
import com.calrario.lib.sql.SqlDialect;
import com.calrario.lib.sql.SqlSelect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class LogPartitionSql {
	
	/**
	 * Oracle's view of the partitions of tables owned by the current schema.
	 */
	public static final String PARTITIONS_TABLE = "user_tab_partitions";
	
	public static SqlSelect getList(String tableName) throws Exception {
		SqlSelect select = new SqlSelect();
		select.select("table_name,  partition_name, high_value, tablespace_name, partition_position, num_rows");
		select.from(PARTITIONS_TABLE);
		// Upper-cased because Oracle stores unquoted identifiers in upper case, so log_history and
		// LOG_HISTORY both match.
		select.where("table_name = ?", StringUtils.upperCase(tableName));
		select.order("partition_position ASC");
		return select;
	}
	
	/**
	 * The stored bound text becomes the only selected column, so the database itself parses the
	 * TO_DATE expression. The dual table is added except on MS SQL, where a SELECT without FROM is
	 * valid. Returns the first row's column 1 as a Timestamp, or null when no row comes back.
	 */
	public static Date getSqlDate(String toDateSql) throws Exception {
		SqlSelect dualStmt = new SqlSelect();
		dualStmt.select(toDateSql);
		if ( !DbConfiguration.isMsSql() ) {
			dualStmt.from(SqlDialect.dual());
		}
		ResultSet rs = dualStmt.query();
		return rs.next() ? rs.getTimestamp(1) : null;
	}
	
	/**
	 * With Oracle's SPLIT PARTITION ... AT, rows below the boundary go to the first partition
	 * listed (addPart), and the rest stay in the second, which keeps nextPart's name. For year Y,
	 * the boundary is midnight on January 1 of Y in the Gregorian calendar.
	 */
	public static void addPartition(String tableName, String addPart, String nextPart, int highValueYear) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(" ALTER TABLE ");
		sb.append(tableName);
		sb.append(" SPLIT PARTITION ");
		sb.append(nextPart);
		sb.append(" AT ");
		sb.append(" (TO_DATE('"); 
		sb.append(highValueYear); 
		sb.append("-01-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS', 'NLS_CALENDAR=GREGORIAN')) ");
		sb.append(" INTO ");
		sb.append(" ( ");
		sb.append(" PARTITION " + addPart + ",");
		sb.append(" PARTITION " + nextPart);
		sb.append(" ) ");
		PreparedStatement pstmt = DbService.prepareStatement(sb.toString());
		pstmt.executeUpdate();
	}
	
	/**
	 * Removes every row of the partition while keeping the partition itself and its bound.
	 */
	public static void truncatePartition(String tableName, String part) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(" ALTER TABLE ");
		sb.append(tableName);
		sb.append(" TRUNCATE PARTITION ");
		sb.append(part);
		PreparedStatement pstmt = DbService.prepareStatement(sb.toString());
		pstmt.executeUpdate();
	}
	
	/**
	 * Removes the partition together with its rows.
	 */
	public static void dropPartition(String tableName, String part) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(" ALTER TABLE ");
		sb.append(tableName);
		sb.append(" DROP PARTITION ");
		sb.append(part);
		PreparedStatement pstmt = DbService.prepareStatement(sb.toString());
		pstmt.executeUpdate();
	}
}
