/*
 * Supplies storage paths named after the current day, in the form year/month/day/ with a trailing
 * slash. getPath hands subclasses the path for today, and getDefaultRepo looks up the repository
 * for the configured default type.
 */
package com.calrario.lib.repo;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 일자별 파일 저장소를 구현하기위한 Class. 파일은 일자별 경로로 설정된다.
 *
 */
public class DateFileRepository extends CalrarioRepository
{
    private static Log _log = LogFactory.getLog(DateFileRepository.class);

    protected static CalrarioRepository getDefaultRepo()
        throws RepositoryNotFoundException
    {
        // Throws RepositoryNotFoundException when no repository is registered for the default
        // type.
        return RepositoryService.getRepository(RepositoryService.getDefaultRepositoryType());
    }

    protected StringBuffer getPath()
    {
        return getDayPath();
    }
    
    static StringBuffer getDayPath() {
        StringBuffer path = new StringBuffer("");

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so index 2 is printed as 03; the day is zero-padded the
        // same way.
        path.append(cal.get(Calendar.YEAR)).append("/")
            .append(String.format("%02d", cal.get(Calendar.MONTH) + 1))
            .append("/").append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))).append("/");

        if (_log.isDebugEnabled()) _log.debug(new StringBuilder("path[").append(path.toString()).append("]").toString());
        return path;
    }
}
