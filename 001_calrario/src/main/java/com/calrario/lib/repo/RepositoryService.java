/*
 * Turns a repository type, a fully qualified class name, into one shared instance: it is built on
 * first request through its no-argument constructor and then kept in a map under a class-wide
 * lock.
 */
package com.calrario.lib.repo;

import com.calrario.sys.conf.ConfigService;

import java.util.HashMap;
import java.util.Map;

/**
 * The repositories by type, a type being a repository's class name; one instance each.
 */
public class RepositoryService {

	private static Map<String, CalrarioRepository> _repositories = new HashMap<String, CalrarioRepository>();

	public static synchronized CalrarioRepository getRepository(String type) throws RepositoryNotFoundException {
		CalrarioRepository repo = _repositories.get(type);
		if (repo == null) {
			try {
				repo = Class.forName(type).asSubclass(CalrarioRepository.class).newInstance();
			} catch (Exception e) {
				// Any failure, such as an unknown class or one that isn't a CalrarioRepository,
				// becomes RepositoryNotFoundException and the cause is dropped.
				throw new RepositoryNotFoundException(type);
			}
			_repositories.put(type, repo);
		}
		return repo;
	}

	public static String getDefaultRepositoryType() {
		return ConfigService.getProperty("repository.default");
	}
}
