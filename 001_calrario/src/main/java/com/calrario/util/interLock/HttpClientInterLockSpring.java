/*
 * Holds the pool and timeout settings that HttpClientInterLockService reads on every request, kept
 * in static fields so they apply process-wide. Timeouts are in milliseconds. Values set through
 * the instance setters still change the shared static fields, so they affect all later requests.
 */
package com.calrario.util.interLock;

public class HttpClientInterLockSpring {
	private static  int _connectionTimeout = 3 * 1000;
	
	private static  int _socketTimeout=5 * 1000;
	
	private static  int _maxTotalConnections = 5000;

	private static Long _closeIdleConnectionTimeOut = 10 * 1000L;
	
	public static int getMaxTotalConnections() {
		return _maxTotalConnections;
	}
	public static void setMaxTotalConnections(int maxTotalConnections) {
		_maxTotalConnections = maxTotalConnections;
	}
	public static int getConnectionTimeout() {
		return _connectionTimeout;
	}
	public void setConnectionTimeout(int connectionTimeout) {
		_connectionTimeout = connectionTimeout;
	}
	public static int getSocketTimeout() {
		return _socketTimeout;
	}
	public void setSocketTimeout(int socketTimeout) {
		_socketTimeout = socketTimeout;
	}

	public static long getCloseIdleConnectionTimeOut() {
		return _closeIdleConnectionTimeOut;
	}
	
	public void setCloseIdleConnectionTimeOut(long closeIdleConnectionTimeOut) {
		_closeIdleConnectionTimeOut = closeIdleConnectionTimeOut;
	}
}
