/*
 * Loads the settings once, when the class initializes, and serves them by key. getConfig wraps
 * them in a proxy of an interface whose getters read keys named after that interface. A read
 * failure makes class initialization fail with IllegalStateException, so later uses of the class
 * fail as well.
 */
package com.calrario.sys.conf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Settings from calrario.properties: the file named by the system property calrario.config, else
 * the copy on the classpath.
 */
public class ConfigService {

	private static Properties _props = load();

	private static Properties load() {
		Properties props = new Properties();
		String path = System.getProperty("calrario.config");
		try {
			// Setting the calrario.config system property replaces the classpath copy entirely;
			// the two are not merged.
			InputStream is = path != null ? new FileInputStream(path) : ConfigService.class.getResourceAsStream("/calrario.properties");
			try {
				props.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("calrario.properties can not be read", e);
		}
		return props;
	}

	public static String getProperty(String key) {
		return _props.getProperty(key);
	}

	/**
	 * Returns the interface's settings: isX() and getX() read the key "<Interface>.x".
	 */
	public static Object getConfig(final Class<?> clazz) {
		return Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Strips one leading is or get and lowercases the next letter, so getRoot() on
				// interface Repo reads Repo.root. A boolean return parses the value, so a missing
				// key gives false.
				String name = method.getName().replaceFirst("^(is|get)", "");
				String value = getProperty(clazz.getSimpleName() + "." + StringUtils.uncapitalize(name));
				return method.getReturnType() == boolean.class ? Boolean.valueOf(value) : value;
			}
		});
	}
}
