package com.calrario.lib.repo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * A file to store in a repository, under the given name.
 */
public class RepositoryFile {

	private String _filename;
	private File _file;

	public RepositoryFile(String filename, File file) {
		_filename = filename;
		_file = file;
	}

	public String getFilename() {
		return _filename;
	}

	public void write(OutputStream os) throws IOException {
		write(os, -1);
	}

	/**
	 * Writes at most length bytes; -1 writes them all.
	 */
	public void write(OutputStream os, long length) throws IOException {
		InputStream is = new FileInputStream(_file);
		try {
			// Copies from offset 0. A negative length copies to the end of the source.
			IOUtils.copyLarge(is, os, 0, length);
		} finally {
			// Only the source stream is closed here; the caller closes the output stream.
			is.close();
		}
	}
}
