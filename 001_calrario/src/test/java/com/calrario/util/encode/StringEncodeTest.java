/*
 * Checks that encode replaces characters the target charset lacks with ? and turns an empty string
 * into null.
 */
package com.calrario.util.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringEncodeTest {

	@Test
	public void textTheTargetSetCanNotHoldIsReplaced() throws Exception {
		assertEquals("a?b", StringEncode.encode("a\uAC00b", "UTF-8", "ISO-8859-1"));
		assertNull(StringEncode.encode("", "UTF-8", "ISO-8859-1"));
	}
}
