package com.calrario.lib.action;

/**
 * One request's work; AppServer runs a new instance for each request to "<Holder>/<Action>".
 */
public interface Action {

	/**
	 * Throwing makes AppServer roll back the request's database work and answer 500.
	 */
	void execute(ActionContext ctx) throws Exception;
}
