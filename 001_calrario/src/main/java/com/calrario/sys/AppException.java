package com.calrario.sys;

/**
 * An error of the application's own rules; AppServer answers it, like any exception, with 500 and
 * "<simple class name>: <message>".
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 6215483160349761129L;

	/**
	 * With no message, AppServer's answer reads "<class>: null".
	 */
	public AppException() {
	}

	public AppException(String message) {
		super(message);
	}
}
