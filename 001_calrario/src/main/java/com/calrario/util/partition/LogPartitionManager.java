/*
 * Loads a table's partition metadata into LogPartition objects and answers queries over that list:
 * where MAXVALUE or a given name sits, and which partitions end before or after a cutoff.
 * getPartitionList reads catalog rows through LogPartitionSql, resolves each date-like bound with
 * one extra query per partition, and sorts by position. The filters rely on those resolved dates,
 * so they expect a list built by getPartitionList. Each filter returns a new list sorted by
 * position and leaves its input unchanged.
 */
package com.calrario.util.partition;

import com.calrario.lib.sql.SqlSelect;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class LogPartitionManager {
	
	public List<LogPartition> getPartitionList(String tableName) throws Exception {
		List<LogPartition> list = new ArrayList<LogPartition>();
		SqlSelect select = LogPartitionSql.getList(tableName);
		ResultSet rs = select.query();
		while (rs.next()) {
			LogPartition part = new LogPartition();
			part.setName(rs.getString("partition_name"));
			part.setTableName(rs.getString("table_name"));
			part.setHighValue(rs.getString("high_value"));
			part.setTableSpace(rs.getString("tablespace_name"));
			part.setPos(rs.getInt("partition_position"));
			// JDBC getInt returns 0 when num_rows is NULL in the catalog.
			part.setRow(rs.getInt("num_rows"));
			list.add(part);
		}
		// Must run before any filter is used, because the filters skip partitions whose high date
		// is null.
		setHighDate(list);
		Collections.sort(list, new PosAscCompare());
		return list;
	}
	
	public void setHighDate(List<LogPartition> partitions) throws Exception {
		for (Iterator<LogPartition> iterator = partitions.iterator(); iterator.hasNext();) {
			LogPartition part = iterator.next();
			setHighDate(part);
		}
	}
	
	public void setHighDate(LogPartition partition) throws Exception {
		// Only date-like bounds are evaluated, so MAXVALUE partitions keep a null high date.
		if (partition.isDateHighValue()) {
			partition.setHighDate(LogPartitionSql.getSqlDate(partition.getHighValue()));
		}
	}
	
	public boolean existsMaxValue(List<LogPartition> partitions) throws Exception {
		boolean exists = false;
		if (indexOfMaxValue(partitions) > -1) {
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Returns the first match; an empty list or a list without MAXVALUE gives -1.
	 */
	public int indexOfMaxValue(List<LogPartition> partitions) throws Exception {
		int index = -1;
		for (int i=0;i<partitions.size();i++) {
			LogPartition part = partitions.get(i);
			if (part.isMaxHighValue()) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public boolean existsPartitionName(List<LogPartition> partitions, String partitionName) throws Exception {
		boolean exists = false;
		if (indexOfPartitionName(partitions, partitionName) > -1) {
			exists = true;
		}
		return exists;
	}
	
	public int indexOfPartitionName(List<LogPartition> partitions, String partitionName) throws Exception {
		int index = -1;
		for (int i=0;i<partitions.size();i++) {
			LogPartition part = partitions.get(i);
			// StringUtils.equals is null-safe, so a null name matches only a partition whose name
			// is also null.
			if (StringUtils.equals(part.getName(), partitionName)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public boolean existsHighValueOfYear(List<LogPartition> partitions, int year) throws Exception {
		boolean exists = false;
		Date stndDate = getYearDate(year);
		for (Iterator<LogPartition> iterator = partitions.iterator(); iterator.hasNext();) {
			LogPartition part = iterator.next();
			Date highDate = part.getHighDate();
			if (part.isDateHighValue() && part.getHighDate() != null ) {
				if (highDate.equals(stndDate)) {
					exists = true;
				}
				break;
			}
		}
		return exists;
	}
	
	/**
	 * Collects partitions bounded strictly after January 1 of year, plus MAXVALUE ones; for year
	 * Y, a bound of January 1 of Y+1 is kept and a bound of January 1 of Y is left out.
	 */
	public List<LogPartition> afterPartitionsOfYear(List<LogPartition> partitions, int year) throws Exception {
		Date stndDate = getYearDate(year);
		List<LogPartition> list = new ArrayList<LogPartition>();
		for (Iterator<LogPartition> iterator = partitions.iterator(); iterator.hasNext();) {
			LogPartition part = iterator.next();
			Date highDate = part.getHighDate();
			if (part.isDateHighValue() && part.getHighDate() != null 
					&& highDate.after(stndDate)) {
				list.add(part);
			}
			// Checked separately because a MAXVALUE partition has no high date and so fails the
			// date test above.
			if(part.isMaxHighValue()) {
				list.add(part);
			}
		}
		Collections.sort(list, new PosAscCompare());
		return list;
	}

	public List<LogPartition> beforePartitionOfDate(List<LogPartition> partitions, Date stndDate) throws Exception {
		List<LogPartition> list = new ArrayList<LogPartition>();
		for (Iterator<LogPartition> iterator = partitions.iterator(); iterator.hasNext();) {
			LogPartition part = iterator.next();
			Date highDate = part.getHighDate();
			// Strict comparison: a partition bounded exactly at stndDate is not included.
			if (part.isDateHighValue() && part.getHighDate() != null 
					&& stndDate.after(highDate)	) {
				list.add(part);
			}
		}
		Collections.sort(list, new PosAscCompare());
		return list;
	}
	
	public List<LogPartition> beforePartitionOfYear(List<LogPartition> partitions, int year) throws Exception {
		Date stndDate = getYearDate(year);
		return beforePartitionOfDate(partitions, stndDate);
	}
	
	/**
	 * Sets the year on the current moment and truncates to the year, giving midnight at the start
	 * of January 1 of that year in the default time zone.
	 */
	private Date getYearDate(int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal = DateUtils.truncate(cal, Calendar.YEAR);
		return cal.getTime();
	}
	
	/**
	 * Orders partitions by ascending position; equal positions compare as 0, and Collections.sort
	 * is stable, so such partitions keep their relative order.
	 */
	private class PosAscCompare implements Comparator<LogPartition> {
		
		@Override
		public int compare(LogPartition first, LogPartition second) {
			if (first.getPos() < second.getPos()) {
				return -1;
			} else if (first.getPos() > second.getPos()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
