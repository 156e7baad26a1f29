/*
 * Keeps the request's role in a thread-local and throws AppException unless the role passes the
 * check: admin passes both checks, locationAdmin passes only the location one, and null or any
 * other role passes neither.
 */
package com.calrario.sys.usr;

import com.calrario.sys.AppException;

/**
 * Checks the role of the signed-in user, which AppServer binds to the request's thread.
 */
public class UserPermission {

	public static final String ADMIN = "admin";
	public static final String LOCATION_ADMIN = "locationAdmin";

	private static ThreadLocal<String> _role = new ThreadLocal<String>();

	public static void setRole(String role) {
		_role.set(role);
	}

	public static void checkAdmin() throws AppException {
		if (!ADMIN.equals(_role.get())) {
			throw new AppException("admin only");
		}
	}

	public static void checkLocationAdmin() throws AppException {
		if (!ADMIN.equals(_role.get()) && !LOCATION_ADMIN.equals(_role.get())) {
			throw new AppException("location admin only");
		}
	}
}
