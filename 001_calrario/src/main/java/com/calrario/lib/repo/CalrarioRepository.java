package com.calrario.lib.repo;

import com.calrario.sys.conf.ConfigService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stores files under repository.root, at paths relative to it.
 */
public class CalrarioRepository {

	/**
	 * The folder, under the root, of the files stored now; "" here.
	 */
	protected StringBuffer getPath() {
		// A folder returned here needs a trailing "/", since generatePath appends the name with no
		// separator.
		return new StringBuffer("");
	}

	public String generatePath(String name) {
		return getPath().append(name).toString();
	}

	/**
	 * The file at the path, its parent folders made.
	 */
	public File getFile(String path) {
		File file = new File(getRoot(), path);
		// Creates missing parent folders so that the file can be opened for writing.
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Writes the file whole and returns its path.
	 */
	public String store(RepositoryFile file) throws Exception {
		String path = generatePath(file.getFilename());
		// An existing file at the path is overwritten.
		OutputStream os = new FileOutputStream(getFile(path));
		try {
			file.write(os);
		} finally {
			os.close();
		}
		return path;
	}

	public void delete(String path) throws Exception {
		// A missing file is ignored, since File.delete returns false instead of throwing.
		new File(getRoot(), path).delete();
	}

	public String getRoot() {
		return ConfigService.getProperty("repository.root");
	}
}
