/*
 * Drives LogPartitionAction through TestServer against LOG_HISTORY, which is range-partitioned by
 * LOG_DATE and laid out again before each test. It checks which partitions list as deletable and
 * that truncating by name or in bulk empties only old partitions and refuses newer ones. It also
 * checks that AddPartition names the partition it splits, or refuses when there is no MAXVALUE
 * partition.
 */
package com.calrario.util.partition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrario.lib.jdbc.DbService;
import com.calrario.sys.TestServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

/**
 * LOG_HISTORY is laid out anew before each test, relative to this year y: P(y-4) and P(y-3) are
 * always older than the cutoff, P(y-1) (holding y-2 and y-1) and P(y) never are; one row each.
 */
public class LogPartitionActionTest {

	private static final String ADMIN = "admin:admin";
	private static final String LOCATION = "location:location";

	/**
	 * Read per instance; JUnit creates one instance per test method, so the year matches that
	 * test's layout.
	 */
	private final int y = Calendar.getInstance().get(Calendar.YEAR);

	private void layout(boolean withMaxValue) throws Exception {
		// Each partition's name carries its year, which the truncate calls pass as pName.
		StringBuilder sql = new StringBuilder("ALTER TABLE LOG_HISTORY PARTITION BY RANGE COLUMNS(LOG_DATE) (");
		List<Integer> years = new ArrayList<Integer>(Arrays.asList(y - 4, y - 3, y - 1, y));
		for (int year : years) {
			sql.append("PARTITION P").append(year).append(" VALUES LESS THAN ('").append(year + 1).append("-01-01'),");
		}
		// The last partition is either open-ended PMAX or PLAST bounded at y+2, the layout
		// AddPartition refuses with MaxValueNotExist.
		sql.append(withMaxValue ? "PARTITION PMAX VALUES LESS THAN (MAXVALUE))" : "PARTITION PLAST VALUES LESS THAN ('" + (y + 2) + "-01-01'))");
		// The table is emptied first, so each test starts from exactly the rows inserted below.
		DbService.prepareStatement("TRUNCATE TABLE LOG_HISTORY").execute();
		DbService.prepareStatement(sql.toString()).execute();
		// The y+1 row is added after the DDL and lands in PMAX or PLAST, so each year listed
		// starts with exactly one row.
		years.add(y + 1);
		for (int year : years) {
			PreparedStatement insert = DbService.prepareStatement("INSERT INTO LOG_HISTORY (LOG_DATE, MESSAGE) VALUES (?, ?)");
			insert.setTimestamp(1, Timestamp.valueOf(year + "-06-01 00:00:00"));
			insert.setString(2, "row of " + year);
			insert.executeUpdate();
		}
		// DbService's connection has auto-commit off, so the rows need this commit before the
		// server thread can see them; closing also leaves the test thread with no connection.
		DbService.close(true);
	}

	private int rows(int year) throws Exception {
		// YEAR() counts rows by calendar year, whichever partition holds them.
		PreparedStatement pstmt = DbService.prepareStatement("SELECT COUNT(*) FROM LOG_HISTORY WHERE YEAR(LOG_DATE) = ?");
		pstmt.setInt(1, year);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		// Closing after each count makes the next count start a new transaction on a new
		// connection, after the server's commits.
		DbService.close(true);
		return count;
	}

	@Before
	public void setUp() throws Exception {
		layout(true);
	}

	@Test
	public void listByAdminMarksOnlyOldDatePartitions() throws Exception {
		// Called as the location user, the same user ResetJob refuses as not an admin.
		String answer = TestServer.call(LOCATION, "LogPartitionAction/ListByAdmin", "");
		// Strips the "200 " that TestServer.call puts before the body, then parses the JSON
		// answer.
		JSONArray array = JSONObject.fromObject(answer.substring("200 ".length())).getJSONArray("array");
		List<String> names = new ArrayList<String>();
		List<Boolean> isDel = new ArrayList<Boolean>();
		for (int i = 0; i < array.size(); i++) {
			names.add(array.getJSONObject(i).getString("partitionName"));
			isDel.add(array.getJSONObject(i).getBoolean("isDel"));
		}
		assertEquals(Arrays.asList("P" + (y - 4), "P" + (y - 3), "P" + (y - 1), "P" + y, "PMAX"), names);
		// Only the two partitions wholly before the cutoff are marked; PMAX is not.
		assertEquals(Arrays.asList(true, true, false, false, false), isDel);
	}

	@Test
	public void truncatePartitionByAdminTruncatesAnOldPartitionOnly() throws Exception {
		assertEquals("200", TestServer.call(LOCATION, "LogPartitionAction/TruncatePartitionByAdmin", "pName=P" + (y - 4)));
		assertEquals(0, rows(y - 4));
		assertEquals(1, rows(y - 3));

		// P(y-1) lies within the cutoff, so it is refused with LimitedTarget and keeps its row;
		// "null" shows that these exceptions carry no message.
		assertEquals("500 LimitedTarget: null", TestServer.call(LOCATION, "LogPartitionAction/TruncatePartitionByAdmin", "pName=P" + (y - 1)));
		assertEquals(1, rows(y - 1));
		assertEquals("500 PartitionNotExist: null", TestServer.call(LOCATION, "LogPartitionAction/TruncatePartitionByAdmin", "pName=PNONE"));
	}

	@Test
	public void truncatePartitionTruncatesEveryOldPartitionAndNoOther() throws Exception {
		// term=1 is refused and truncates nothing, so the y-4 row stays.
		assertEquals("500 LimitedTarget: null", TestServer.call(ADMIN, "LogPartitionAction/TruncatePartition", "term=1"));
		assertEquals(1, rows(y - 4));

		// With no term, every old partition is emptied, while newer ones, including PMAX with the
		// y+1 row, keep their rows.
		assertEquals("200", TestServer.call(ADMIN, "LogPartitionAction/TruncatePartition", ""));
		assertEquals(0, rows(y - 4));
		assertEquals(0, rows(y - 3));
		assertEquals(1, rows(y - 1));
		assertEquals(1, rows(y));
		assertEquals(1, rows(y + 1));
	}

	@Test
	public void addPartitionSplitsThePartitionThatHoldsTheYear() throws Exception {
		// MariaDB has no SPLIT PARTITION: the statement names the partition to split and ends in a syntax error.
		String answer = TestServer.call(ADMIN, "LogPartitionAction/AddPartition", "pName=PNEW&year=" + (y - 1));
		// Year y-1 falls in P(y-1), so that partition's name must appear in the failing
		// statement's text.
		assertTrue(answer, answer.startsWith("500 ") && answer.contains("PARTITION P" + (y - 1) + " AT"));
		// With no year given, the split targets PMAX.
		answer = TestServer.call(ADMIN, "LogPartitionAction/AddPartition", "pName=PNEW");
		assertTrue(answer, answer.contains("PARTITION PMAX AT"));

		// Without a MAXVALUE partition there is nothing open-ended to split, so AddPartition
		// refuses; layout(true) then restores the usual layout.
		layout(false);
		assertEquals("500 MaxValueNotExist: null", TestServer.call(ADMIN, "LogPartitionAction/AddPartition", "pName=PNEW"));
		layout(true);
	}
}
