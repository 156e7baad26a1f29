/*
 * Provides an admin action that runs a batch of schema and data statements sent in the "query"
 * parameter and reports the outcome as JSON. makeQuery strips comments and splits the text into
 * statements, and isValidQuery accepts only statements that start with a listed keyword. Each
 * accepted statement is prepared and executed in turn. The first rejected or failing statement
 * triggers a rollback, records a shortened copy of itself with the error, and ends the loop.
 */
package com.calrario.util.db;

import com.calrario.lib.action.Action;
import com.calrario.lib.action.ActionContext;
import com.calrario.lib.jdbc.DbService;
import com.calrario.sys.usr.UserPermission;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class CstmQueryAdmin{
	
	public static class RunQuery implements Action{

		@Override
		public void execute(ActionContext ctx) throws Exception {
			UserPermission.checkLocationAdmin();
					
			String query = ctx.getParameter("query");
			
			JSONObject obj = new JSONObject();
			
			// Without a query parameter the response is just "{}".
			if(query!=null){
			
				String[] eachQuery = makeQuery(query);
				boolean result = true;
				int i = 0;
				while(i< eachQuery.length){
					if(StringUtils.isNotEmpty(eachQuery[i])){
						String queryString = eachQuery[i].trim();
						boolean isValid = isValidQuery(queryString);
						if(!isValid){
							String errorQuery; 
							// A 250-character statement is reported as its first 200 characters
							// plus "......".
							if(queryString.length()< ErrorQueryLength){
								errorQuery = queryString;
							}else{
								errorQuery = queryString.substring(0,ErrorQueryLength).concat("......");
							}
							obj.put("Query", errorQuery);
							obj.put("SQLException", "isNotValid");
							DbService.rollback();
							result = false;	
							break;
						}
						try{
							PreparedStatement pstmt = DbService.prepareStatement(queryString);
							pstmt.execute();
						}catch(SQLException e){
							String errorQuery; 
							if(queryString.length()< ErrorQueryLength){
								errorQuery = queryString;
							}else{
								errorQuery = queryString.substring(0,ErrorQueryLength).concat("......");
							}
							obj.put("Query", errorQuery);
							obj.put("SQLException", e.getMessage());
							DbService.rollback();
							result = false;	
							break;
						}
					}
					i++;
				}
				if(result){
					obj.put("Result", "Success");
				}else{
					obj.put("Result", "Error");
				}
			}
			
			ctx.getWriter().write(obj.toString());
		}
	}

	private static int ErrorQueryLength = 200;
	/**
	 * Matched as case-insensitive prefixes, so "SELECT * FROM t" is rejected and "Insert into t
	 * ..." is accepted.
	 */
	private static String[] validQueryType = new String[] {"alter","comment","insert","drop","create","update"};  
	
	static boolean isValidQuery(String query) {
		for(int i=0;i<validQueryType.length;i++){
			if(StringUtils.startsWithIgnoreCase(query, validQueryType[i]) )
				return true;
		}
		return false;
	}
	
	/**
	 * Given "insert into t values(1); -- x", then a new line and "update t set a=2", the pieces
	 * become "insert into t values(1)" and " update t set a=2". Text after "--" on each line is
	 * dropped, and the lines of a piece are joined with single spaces.
	 */
	static String[] makeQuery(String query) {
		while(query.indexOf("/*")>=0){
			int start = query.indexOf("/*");
			int end = query.indexOf("*/", start+2);
			// an unclosed block comment runs to the end of the text
			if(end<0){
				query = query.substring(0, start);
				break;
			}
			query = query.substring(0, start) + query.substring(end+2);
		}
		
		String[] each = query.split(";");
		for(int i=0;i<each.length;i++){
			String[] lines = each[i].split("\r?\n");
			
			each[i] = "";
			for(int j=0;j<lines.length;j++){
				if(each[i].trim().length()>0)
					each[i] += " ";
				if(lines[j].indexOf("--")>-1)
					each[i] += lines[j].substring(0,lines[j].indexOf("--"));
				else
					each[i] += lines[j];
			}
	
		}
		return each;
	}
	
	
}
