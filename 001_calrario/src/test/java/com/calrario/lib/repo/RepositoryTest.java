/*
 * Tests repository lookup and storage against the real settings. The default type must be a
 * DateFileRepository storing under today's yyyy/MM/dd folder. The movie repository must store and
 * delete a file and refuse an empty one. An unknown type must raise RepositoryNotFoundException.
 */
package com.calrario.lib.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class RepositoryTest {

	/**
	 * Writes the content to a temp file deleted when the JVM exits and wraps it under the given
	 * repository name.
	 */
	private static RepositoryFile source(String name, String content) throws Exception {
		File file = File.createTempFile("repo", ".tmp");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return new RepositoryFile(name, file);
	}

	@Test
	public void defaultRepositoryStoresUnderTheDayFolder() throws Exception {
		CalrarioRepository repo = RepositoryService.getRepository(RepositoryService.getDefaultRepositoryType());
		assertTrue(repo instanceof DateFileRepository);
		String path = repo.store(source("day.txt", "abc"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd/").format(new Date()) + "day.txt", path);
		assertEquals("abc", FileUtils.readFileToString(new File(repo.getRoot(), path), "UTF-8"));
		repo.delete(path);
	}

	@Test
	public void movieRepositoryStoresAndDeletesAndRefusesAnEmptyFile() throws Exception {
		// Looked up by fully qualified class name, the key RepositoryService keeps instances
		// under.
		CalrarioRepository repo = RepositoryService.getRepository(MovieWowzaRepository.class.getName());
		String path = repo.store(source("movie.mp4", "frames"));
		File stored = new File(repo.getRoot(), path);
		assertEquals("frames", FileUtils.readFileToString(stored, "UTF-8"));
		repo.delete(path);
		assertFalse(stored.exists());

		// An empty source yields a null path and leaves no file at the root.
		assertNull(repo.store(source("empty.mp4", "")));
		assertFalse(new File(repo.getRoot(), "empty.mp4").exists());
	}

	@Test(expected = RepositoryNotFoundException.class)
	public void unknownTypeIsNotFound() throws Exception {
		RepositoryService.getRepository("com.calrario.lib.repo.NoSuchRepository");
	}
}
