package com.calrario.lib.action;

import java.io.PrintWriter;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A request's parameters and the writer of its response body.
 */
public class ActionContext {

	private Map<String, String> _params;
	private PrintWriter _writer;

	public ActionContext(Map<String, String> params, PrintWriter writer) {
		_params = params;
		_writer = writer;
	}

	/**
	 * Returns null when the request has no such parameter.
	 */
	public String getParameter(String name) {
		return _params.get(name);
	}

	public int getInt(String name, int defaultValue) {
		String value = getParameter(name);
		// An absent or empty parameter gives the default. Any other text that is not a number
		// throws NumberFormatException, which AppServer answers with 500.
		return StringUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
	}

	public PrintWriter getWriter() {
		return _writer;
	}
}
