/*
 * Groups the partition actions' failures under one type, with a nested subclass per cause, so
 * callers can catch all of them or one kind.
 */
package com.calrario.util.partition;

import com.calrario.sys.AppException;

public class LogPartitionException extends AppException {
	
	private static final long serialVersionUID = -8486921182397070538L;

	/**
	 * Thrown when the named partition is not found or has no date bound.
	 */
	public static class PartitionNotExist extends LogPartitionException {

		private static final long serialVersionUID = 3612564052859416381L;
	}
	
	public static class NextPartitionNotExist extends LogPartitionException {

		private static final long serialVersionUID = 4353982220694604285L;
	}
	
	/**
	 * Thrown by AddPartition when no partition is bounded by MAXVALUE.
	 */
	public static class MaxValueNotExist extends LogPartitionException {

		private static final long serialVersionUID = 5378919404164601718L;
	}
	
	/**
	 * Thrown when a partition is too recent to truncate or the requested term is below the
	 * minimum.
	 */
	public static class LimitedTarget extends LogPartitionException {

		private static final long serialVersionUID = -6666416126985906795L;
	}
}
