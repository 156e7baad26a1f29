package com.calrario.lib.runtime;

import java.io.Serializable;

/**
 * A cache change that CacheService sends to the other nodes, where it is run.
 */
public interface CacheCommand extends Serializable {

	/**
	 * Runs on the receiving node, so an implementation and its fields must be serializable.
	 */
	void execute();
}
