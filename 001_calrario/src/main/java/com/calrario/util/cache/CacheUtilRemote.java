/*
 * Wraps cache changes in serializable CacheCommand objects and passes them to CacheService.send.
 * When a command executes, it applies the add or the delete to the map of the CacheUtilManager
 * that runs it, through the package-private methods that do not send again. The key and object are
 * captured as final values, so each command carries its own data.
 */
package com.calrario.util.cache;

import com.calrario.lib.runtime.CacheCommand;
import com.calrario.lib.runtime.CacheService;

import java.io.Serializable;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheUtilRemote implements Serializable{

	
    private static final long serialVersionUID =  3842092237493917502L;
    
    private static Log _log = LogFactory.getLog(CacheUtilRemote.class);

    static void added(final String key, final JSONObject obj ) throws Exception {
        CacheService.send(new CacheCommand() {
            private static final long serialVersionUID =  -3735580778283134406L;

            @Override
    		public void execute() {
                    // Goes through add, not addObject, so the stored timestamp is the sender's and
                    // no new command is sent.
                    CacheUtilManager.add(key, obj);
    		}
        });
    }
    
    public static void delete(final String key) throws Exception {
        CacheService.send(new CacheCommand() {
        	private static final long serialVersionUID = -8682418941571268168L;

        	@Override
        	public void execute() {
        	    // Errors are logged and swallowed, so execute never throws back into CacheService.
        	    try{
        	    	if(_log.isDebugEnabled()) _log.debug(new StringBuilder("delete(String):").append(key).toString());
                    CacheUtilManager.delete(key);
        	    }catch(NullPointerException e){
        	    	if(_log.isErrorEnabled()) _log.error(new StringBuilder("delete NullPointerException:").append(e.getMessage()).toString() );
        	    }catch(Exception e){
        			if(_log.isErrorEnabled()) _log.error(new StringBuilder("delete Exception:").append(e.getMessage()).toString() );
        		}
        	}
        });
    }    
}
