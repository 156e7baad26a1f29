/*
 * Keeps a process-wide cache of SQL text read from XML classpath resources. loadXml turns a file
 * name and a class into an absolute resource path inside that class's package. It parses that
 * resource once through XmlMappingHandler and marks it loaded with a timestamp, while the handler
 * feeds each element's text back through addSql. getSql with an xpath loads the file on demand and
 * looks up the resource path plus the xpath, and executeXpath prepares the result through
 * DbService.
 */
package com.calrario.util;

import com.calrario.lib.jdbc.DbService;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlSqlManager{
	private static Log _log = LogFactory.getLog(XmlSqlManager.class);
	public static final String CACHE_DATE_KEY = "CA_DT";
	/**
	 * A key's presence marks the resource as parsed; the value only holds the load time under
	 * CACHE_DATE_KEY.
	 */
	private static Map<String,JSONObject> _xmlMap = new ConcurrentHashMap<String,JSONObject>();
	private static Map<String,String> _sqlMap = new ConcurrentHashMap<String,String>();
	public static synchronized void loadXml(String fileName ,Class<?> clazz ) throws Exception{
		// For "q.xml" and a class in com.calrario.app the key is "/com/calrario/app/q.xml".
		StringBuffer key = new StringBuffer("/");
		key.append(clazz.getPackage().getName().replace('.', '/'));
		key.append("/");
		key.append(fileName);
		loadXml(key,clazz);
	}
	public static synchronized  void loadXml(StringBuffer key ,Class<?> clazz) throws Exception{
		boolean containsKey = _xmlMap.containsKey(key.toString());
		if(_log.isDebugEnabled()){
			_log.debug(new StringBuilder("key[").append(key).append("] containsKey[").append(containsKey).append("]").toString());			
		}
		if(!containsKey){
			InputStream is = clazz.getResourceAsStream(key.toString());
			try{
				XMLReader xr = XMLReaderFactory.createXMLReader();
				XmlMappingHandler handler = new XmlMappingHandler(key.toString());
				xr.setContentHandler(handler);
				xr.parse(new InputSource(is));
			}finally{
				if(is!=null){
					is.close();
				}
			}
			JSONObject obj = new JSONObject();
			obj.put(CACHE_DATE_KEY, new Date().getTime());
			// Marked only after the parse returns, so a parse error leaves the key absent and the
			// next call parses again.
			_xmlMap.put(key.toString(),obj);	
		}
	}
	public static void addSql(String fullPath,String sql){
		if(_log.isInfoEnabled()){
			_log.info(new StringBuilder("addSql:").append(fullPath).append(" sql:").append(sql).toString());	
		}
		_sqlMap.put(fullPath,sql);
	}
	public static String getSql(String fullPath){
		boolean containsKey = _sqlMap.containsKey(fullPath);
		if(_log.isDebugEnabled()){
			_log.debug(new StringBuilder("getSql[").append(fullPath).append("] containsKey:").append(containsKey).toString());	
		} 
		String sql = null;
		if(containsKey){
			sql = _sqlMap.get(fullPath);
			 
		}else{
			if(_log.isErrorEnabled()){
				StringBuilder sb = new StringBuilder("fullPath[").append(fullPath).append("] sql not exist!!!");
				_log.error(sb.toString());
			} 
		}
		return sql;
	}
	/**
	 * @return the all sql
	 */
	public static Map<String, String> getAllSql() {
		return _sqlMap;
	}
	public static Map<String,JSONObject> getAllXml(){
		return _xmlMap;
	}
	/**
	 * Only the load marker is removed; SQL entries stay in _sqlMap until a later loadXml
	 * overwrites the same paths.
	 */
	public static void delXml(String key){
		boolean containsKey = _xmlMap.containsKey(key);
		if(containsKey){
			JSONObject obj = _xmlMap.remove(key);
			if(_log.isInfoEnabled()){
				_log.info(new StringBuilder("delXml[").append(key).append("]").append(obj.toString()).toString());	
			}
			
		}
		
	}
	
	public static String getSql(String fileName,Class<?> clazz,String xpath) throws Exception{
		StringBuffer key = new StringBuffer("/");
		key.append(clazz.getPackage().getName().replace('.', '/'));
		key.append("/");
		key.append(fileName);
		loadXml(key,clazz);
		// An xpath of "root/select" gets a slash inserted, giving
		// "/com/calrario/app/q.xml/root/select".
		if(!xpath.startsWith("/")){
			key.append("/");
		}
		key.append(xpath);
		return getSql(key.toString());
	}
	public static PreparedStatement executeXpath(String fileName,Class<?> clazz ,String xpath ) throws Exception{
		String sql = getSql(fileName,clazz,xpath);
		PreparedStatement pstmt =null;
		// Null or blank SQL returns null instead of a statement.
		if(sql!=null && !"".equals(sql.trim())){
			pstmt = DbService.prepareStatement(sql);
		}
		return pstmt;
	}

}
