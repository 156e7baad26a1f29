/*
 * Signals a repository type that can't be loaded as a repository; the message holds the type.
 */
package com.calrario.lib.repo;

import com.calrario.sys.AppException;

public class RepositoryNotFoundException extends AppException {

	private static final long serialVersionUID = -2304861375912203948L;

	public RepositoryNotFoundException(String type) {
		super(type);
	}
}
