/*
 * Stores an uploaded file under a generated path beneath the repository root, and deletes files by
 * their relative path.
 */
package com.calrario.lib.repo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MovieWowzaRepository extends CalrarioRepository {
    
    @Override
    public String store(RepositoryFile file) throws Exception {
        String path = generatePath(file.getFilename());
        OutputStream os = null;
        File dst = null;
        try {
            dst = getFile(path);
            os = new FileOutputStream(dst);

            // A length of -1 is passed through to the file's write method.
            file.write(os, -1L);
        } catch (Exception e) {
            // 길이 지정 쓰기가 실패하면 일반 쓰기로 다시 시도한다.
            file.write(os);
        } finally {
            if (os != null) {
                os.close();
                // An empty result counts as a failed store: the file is removed and null is
                // returned instead of the path.
                if (dst.length() == 0) {
                    dst.delete();
                    path = null;
                }
            }
        }
        return path;
    }
	
	/**
     * 파일이 존재하면 삭제한다.
     */
    @Override
    public void delete(String path) throws Exception {
        // Resolves the relative path against the repository root; a missing file is ignored rather
        // than reported.
        String realPath = getRoot() + "/" + path;
        File file = new File(realPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
