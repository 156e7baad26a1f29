/*
 * Keeps a static cache of JSON objects by key, and each entry is stamped with its insert time in
 * milliseconds under CA_DT. Reads check that stamp against a caller-given age in minutes and evict
 * stale entries on the spot. Each add and each clear changes the local map and then sends the same
 * change through CacheUtilRemote. The add and delete helpers touch only the local map, so applying
 * a received command sends nothing further. When the config switch is off, gets return null and
 * adds do nothing. Expiry sweeps run regardless of that switch.
 */
package com.calrario.util.cache;

import com.calrario.sys.conf.ConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheUtilManager {
    private static Log _log = LogFactory.getLog(CacheUtilManager.class );
    /**
     * A concurrent map, so the sweeps below can iterate it while other threads change it.
     */
    private static Map<String, JSONObject> _map = new ConcurrentHashMap<String, JSONObject>();
    private static CacheUtilConfig _ifConfig = (CacheUtilConfig)ConfigService.getConfig(CacheUtilConfig.class);
    
    public static final String CACHE_DATE_KEY = "CA_DT";
    public static final String CACHE_APP_INFO = "APP_INFO";
    
    public static JSONObject getObject(String key ) throws Exception{
    	// Uses a default maximum age of 10 minutes.
    	return getObject(key,10);
    }
    
    public static JSONObject getObject(String key, int minute ) throws Exception{
    	if(!_ifConfig.isUseCache()){
    		return null;
    	}
        JSONObject obj = _map.get(key);
        if(_log.isDebugEnabled()) _log.debug(new StringBuilder("getObject key : ").append(key).toString() );
        
        if(obj != null){
        	// A zero or negative age acts as an invalidation: the entry is cleared, locally and
        	// remotely, and null is returned.
        	if(minute <=0 ){
        		clearObject(key);
        		return null;
        	}
        	long cache_date = obj.getLong(CacheUtilManager.CACHE_DATE_KEY);
        	// Cutoff time, e.g. minute 10 gives now minus 600000 ms; older entries are expired.
        	long b_date = new Date().getTime() - (minute * 60L * 1000);
        	if(_log.isDebugEnabled()){
        		_log.debug(new StringBuilder("CACHE_DATE[").append(new Date(cache_date)).append("] b_date[")
        				.append(new Date(b_date)).append("](").append(minute).append("minute)").toString());
        	}
        	if(cache_date < b_date){
        		clearObject(key);
        		return null;
        	}
        	return obj;
        }
        return null;
    }
    
    public static Map<String, JSONObject> getAll(){
    	// Returns the live map itself, so changes made by a caller change the cache directly.
    	return _map;
    }
    
    public static void addObject(String key, JSONObject obj) throws Exception{

    	// This check runs before validation, so a null key or object is silently ignored while the
    	// cache is off.
    	if(!_ifConfig.isUseCache()){
    		return;
    	}
    	
        if(StringUtils.isEmpty(key) || obj == null) throw new Exception("key or JSONObject is null");
        
        // Writes the timestamp into the caller's own object, which is then stored without being
        // copied.
        obj.put(CacheUtilManager.CACHE_DATE_KEY, new Date().getTime());
        if(_log.isDebugEnabled()) _log.debug(new StringBuilder("addObject key[").append(key).append("] CACHE_DATE:").append(obj.get(CacheUtilManager.CACHE_DATE_KEY)).toString());
        
        add(key, obj);
        // Runs after the local put, so the entry is already readable here before the command is
        // sent.
        CacheUtilRemote.added(key ,obj);
    }
    
    /**
     * Stores as-is, without a timestamp or remote send; the remote command uses this path.
     */
    static void add(String key, JSONObject obj) {
        if(StringUtils.isEmpty(key)) return;
        if(obj == null) return;
        _map.put(key, obj);
    }
    
    static void delete(String key){
    	// remove
        if(StringUtils.isEmpty(key)) return;
        if(_map.containsKey(key)) _map.remove(key);
    }
    
    public static void clearObject(String key) throws Exception{
        if(_log.isDebugEnabled()) _log.debug(new StringBuilder("clearObject key : ").append(key).toString() );
        // The local delete runs first, so the key is already gone here even if the remote send
        // throws.
        delete(key); //로컬 캐시 삭제
        CacheUtilRemote.delete(key);
    }
    
    public static void clearObjectSub(String key) throws Exception{
        if(_log.isDebugEnabled()) _log.debug(new StringBuilder("clearObjectSub key :").append(key).toString() );
        // Takes a snapshot of the keys, so clearing inside the loop does not affect the set being
        // walked.
        Set<String> keys = new HashSet<String>();
        keys.addAll(_map.keySet());
        for(String k : keys){
            // A plain prefix match: the key "user" also clears "user1" and "users/x".
            if(k.startsWith(key)){
            	clearObject(k);
            }
        }
    }
    
    /**
     * 저장된 캐쉬에서 분 기준으로 오래된 캐쉬를 삭제한다.
     * @param min ex)10 10분전꺼 부터 삭제됨.
     * @throws Exception
     */
    public static void clearObjectTime(int min) throws Exception{

        long cache_date, b_date;
        Set<String> keys;
        JSONObject value;
        List<String> toRemove = new ArrayList<String>();
        // An empty map skips the sweep and its before and after logging.
        if(_map != null && _map.size()>0){
        	if(_log.isDebugEnabled()) _log.debug(new StringBuilder("clearObjectTime before size[").append(_map.size()).append("]").toString() );
        	keys = _map.keySet();
        	for(String key : keys ){
        		value = _map.get(key);
        		// Expects each entry to carry the CA_DT stamp set by addObject.
        		cache_date = value.getLong(CacheUtilManager.CACHE_DATE_KEY);
        		// The cutoff is worked out again for each key; with min 60 it is now minus 3600000
        		// ms.
        		b_date = new Date().getTime() - (min * 60L * 1000);
        		if(cache_date < b_date){
        			if(_log.isDebugEnabled()) _log.debug(new StringBuilder("clearObjectTime key [")
        					.append(key).append("] cache_date[").append(cache_date).append("] min[").append(min).append("]").toString() );
        			toRemove.add(key);
        		}
        	}
        	// Stale keys are collected during the scan and cleared in a second pass through
        	// clearObject, which also sends the remote deletes.
        	for(String _key : toRemove){
        	    clearObject(_key);
        	}
        	if(_log.isDebugEnabled()) _log.debug(new StringBuilder("clearObjectTime after size[").append(_map.size()).append("]").toString() );
        }
    }    
}
