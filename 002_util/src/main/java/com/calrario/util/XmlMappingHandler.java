/*
 * Maps each leaf element of a SAX-parsed XML file to its text, keyed by the file path plus the
 * element's slash path from the root, and hands each pair to XmlSqlManager.addSql. A stack of
 * names tracks that path, and a just-closed element stays on top until the next event decides
 * whether to pop it. The text buffer is created at each element start and dropped at each end, so
 * an element that has children keeps no text.
 */
package com.calrario.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlMappingHandler extends DefaultHandler{
	 private static Log _log = LogFactory.getLog(XmlMappingHandler.class);
	 private Map<String,Integer> tagCount;
	 private Stack<String> _tags;
	 private StringBuffer _sqlSb; 
	 /**
	  * Set only between an endElement and the next start or end event; the element it names is
	  * still on top of _tags.
	  */
	 String _lastClosedTag;
	 String _filePath ;
	 public XmlMappingHandler(String filePath){
		 _filePath = filePath ;
	 }
	 public String getCurrentXPath(){
		 StringBuffer strSb = new StringBuffer("/");
		 boolean first = true;
		 for(String tag:_tags){
			 if(first){
				 strSb.append(tag);
			 }else{
				 strSb.append("/").append(tag);
			 }
			 first = false;
		 }
		 return strSb.toString();
	 }

	 @Override
	 public void startDocument(){
		 tagCount = new HashMap<String,Integer>();
		 _tags = new Stack<String>();
	 }
	 @Override
	 public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		 if(_log.isDebugEnabled()){
			 _log.debug(new StringBuilder("startElement[").append(localName).append("]").toString());	 
		 }
		 _sqlSb = new StringBuffer(); 
		 boolean isRepeatElement  =false;//是否重复元素
		 if(tagCount.get(localName)==null){
			 tagCount.put(localName, 0);
		 }else{
			 tagCount.put(localName, 1+tagCount.get(localName));
		 }
		 if(_lastClosedTag!=null){
			 // Same name as the sibling just closed: its stack entry is reused, so both map to one
			 // path and the later text replaces the earlier.
			 if(_lastClosedTag.equals(localName)){
				 isRepeatElement  =true;//是重复元素
			 }else{
				 _tags.pop();//清除上一个元素
			 }
		 }
		 if(!isRepeatElement){
			 _tags.push(localName);//新元素，加入。
		 }
		 _lastClosedTag = null;
	 }
	 @Override
	 public void characters(char[] ch,
             int start,
             int length){
		 if(_sqlSb!=null){
			 _sqlSb.append(ch, start, length); 
		 }
	 }
	 @Override
	public void endElement(String uri, String localName,
			String qName) {
		// Second end in a row: the child closed before is popped, which leaves the element now
		// closing on top.
		if(_lastClosedTag!=null){
			_tags.pop();
		}
		_lastClosedTag = localName;
		if(_sqlSb!=null && _sqlSb.length() > 0){
			StringBuffer fullPath = new StringBuffer(_filePath).append(getCurrentXPath());
			if(_log.isInfoEnabled()){
				_log.info(new StringBuilder("fullPath:").append(fullPath.toString()).toString());
			}
			XmlSqlManager.addSql(fullPath.toString(),_sqlSb.toString());
			if(_log.isDebugEnabled()){
				_log.debug(new StringBuilder("\n").append(fullPath.toString()).append("\n").append(_sqlSb.toString().trim()).toString());
			} 
		}
		_sqlSb = null;
	}
	
}
