/*
 * Exposes admin actions over the partitions of the LOG_HISTORY table: listing them as JSON with a
 * deletable flag, truncating one named partition or every partition older than a cutoff, and
 * splitting off a new yearly partition. Each action checks a permission first, reloads the
 * partition list through the shared LogPartitionManager, and runs its DDL through LogPartitionSql.
 * The cutoff is the first day of the month after the moment that lies term years back. A partition
 * qualifies for truncation only when its high date lies strictly before that cutoff.
 */
package com.calrario.util.partition;

import com.calrario.lib.action.Action;
import com.calrario.lib.action.ActionContext;
import com.calrario.sys.usr.UserPermission;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogPartitionAction {

	private static Log _log = LogFactory.getLog(LogPartitionAction.class);
	
	private static LogPartitionManager _manager = new LogPartitionManager();

	private static final String LOG_TABLE = "LOG_HISTORY"; 
	
	/**
	 * Age in years behind the cutoff: fixed for the two ByAdmin actions, and the default and
	 * minimum for TruncatePartition.
	 */
	private static final int BASIC_PRIOR_TERM = 2;
	
	public static class ListByAdmin implements Action {
		
		public void execute(ActionContext ctx) throws Exception {
			UserPermission.checkLocationAdmin();
			List<LogPartition> list = _manager.getPartitionList(LOG_TABLE);
			
			// Worked example: run during month M of year Y, the result is Y-2, then month M+1
			// (rolling into the next year from the last month), then truncation to the month
			// clears day and time, giving midnight on the first of month M+1 of year Y-2.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -(BASIC_PRIOR_TERM));
			cal.add(Calendar.MONTH, 1);
			cal = DateUtils.truncate(cal, Calendar.MONTH);
			Date stndDate = cal.getTime();
			if (_log.isDebugEnabled()) {
				SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				_log.debug("Log Partition Delete Display Standard Date : " + dFormat.format(stndDate));
			}
			
			JSONArray array = new JSONArray();
			for (LogPartition part : list) {
				JSONObject obj = new JSONObject();
				obj.put("tableName", part.getTableName());
				obj.put("partitionName", part.getName());
				obj.put("highValue", part.getHighValue());
				obj.put("tablespaceName", part.getTableSpace());
				obj.put("partitionPosition", part.getPos());
				obj.put("numRows", part.getRow());
				// Uses the same cutoff as TruncatePartitionByAdmin, so the flag matches what that
				// action accepts; partitions without a date bound, such as MAXVALUE, are never
				// flagged.
				obj.put("isDel", part.isDateHighValue() ? stndDate.after(part.getHighDate()) : false);
				array.add(obj);
			}
			JSONObject result = new JSONObject();
			result.put("array", array);
			// Rows appear in partition position order because getPartitionList sorts them that
			// way.
			ctx.getWriter().println(result.toString());
		}
	}
	
	public static class TruncatePartitionByAdmin implements Action {
		
		public void execute(ActionContext ctx) throws Exception {
			UserPermission.checkLocationAdmin();
			String partitionName = ctx.getParameter("pName");
			
			List<LogPartition> list = _manager.getPartitionList(LOG_TABLE);
			int index = _manager.indexOfPartitionName(list, partitionName);
			// indexOfPartitionName gives -1 when no partition has that name.
			LogPartition part = index > -1 ? list.get(index) : null;
			
			// An unknown name and a partition whose bound is not a date both end in
			// PartitionNotExist.
			if (part != null && part.isDateHighValue()) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.YEAR, -(BASIC_PRIOR_TERM));
				cal.add(Calendar.MONTH, 1);
				cal = DateUtils.truncate(cal, Calendar.MONTH);
				Date stndDate = cal.getTime();
				if (_log.isDebugEnabled()) {
					SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
					_log.debug("Log Partition Truncate Standard Date : " + dFormat.format(stndDate));
				}
				// The comparison is strict, so a partition bounded exactly at the cutoff is
				// refused with LimitedTarget.
				if (stndDate.after(part.getHighDate())) {
					LogPartitionSql.truncatePartition(LOG_TABLE, part.getName());
					if (_log.isInfoEnabled()) {
						SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
						String highDate = dFormat.format(part.getHighDate());
						_log.info("Log Partition Truncate : [name = " + part.getName() + "]  / [ high Date : " + highDate + "]");
					}
				} else {
					throw new LogPartitionException.LimitedTarget();
				}
			} else {
				throw new LogPartitionException.PartitionNotExist();
			}
		}
	}
	
	public static class TruncatePartition implements Action {

		public void execute(ActionContext ctx) throws Exception {
			UserPermission.checkAdmin();
			
			// Rejecting terms below the minimum means this action can only push the cutoff further
			// back; term 3 moves it one year earlier than the default.
			int term = ctx.getInt("term", BASIC_PRIOR_TERM);
			if (term < BASIC_PRIOR_TERM) {
				throw new LogPartitionException.LimitedTarget();
			}
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -(term));
			cal.add(Calendar.MONTH, 1);
			cal = DateUtils.truncate(cal, Calendar.MONTH);
			Date stndDate = cal.getTime();
			if (_log.isDebugEnabled()) {
				SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				_log.debug("Log Partition Truncate Standard Date : " + dFormat.format(stndDate));
			}
			
			List<LogPartition> list = _manager.getPartitionList(LOG_TABLE);
			// Each partition bounded strictly before the cutoff is truncated in turn, in ascending
			// position order.
			List<LogPartition> beforeParts = _manager.beforePartitionOfDate(list, stndDate);
			for (LogPartition part : beforeParts) {
				LogPartitionSql.truncatePartition(LOG_TABLE, part.getName());
				if (_log.isInfoEnabled()) {
					SimpleDateFormat dFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
					String highDate = dFormat.format(part.getHighDate());
					_log.info("Log Partition Truncate : [name = " + part.getName() + "]  / [ high Date : " + highDate + "]");
				}
			}
		}
	}
	
	/**
	 * Adds partition pName, ending at January 1 of year (default: next year), by splitting the
	 * partition that holds that day.
	 */
	public static class AddPartition implements Action {

		public void execute(ActionContext ctx) throws Exception {
			UserPermission.checkAdmin();
			String partitionName = ctx.getParameter("pName");
			// Defaults to next calendar year.
			int year = ctx.getInt("year", Calendar.getInstance().get(Calendar.YEAR) + 1);
			
			List<LogPartition> list = _manager.getPartitionList(LOG_TABLE);
			// afterPartitionsOfYear always includes a MAXVALUE partition, so this check ensures
			// get(0) below finds an element.
			if (!_manager.existsMaxValue(list)) {
				throw new LogPartitionException.MaxValueNotExist();
			}
			// The lowest-position partition bounded after January 1 of year is the one split;
			// pName receives the rows below that day.
			LogPartition nextPart = _manager.afterPartitionsOfYear(list, year).get(0);
			LogPartitionSql.addPartition(LOG_TABLE, partitionName, nextPart.getName(), year);
		}
	}
}
