/*
 * Closes JDBC result sets, statements and connections without throwing. Each overload passes nulls
 * for the resources it omits to the three-argument closeDb, which skips nulls and closes the rest.
 */
package com.calrario.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnection {
	
	private static Log _log = LogFactory.getLog(DBConnection.class);
	
	public static void closeDb(PreparedStatement pstmt){
		closeDb(null,pstmt,null);
	}
	public static void closeDb(PreparedStatement pstmt,ResultSet rs){
		closeDb(null,pstmt,rs);
	}
	public static void closeDb(ResultSet rs){
		closeDb(null,null,rs);
	}
	public static void closeDb(Connection conn){
		closeDb(conn,null,null);
	}
	public static void closeDb(Connection conn,PreparedStatement pstmt){
		closeDb(conn,pstmt,null);
	}
	//close DB
	public static void closeDb(Connection conn,PreparedStatement pstmt,ResultSet rs){
		// Closed in the order result set, statement, connection, so dependent objects go before
		// the connection that made them.
		if(rs!=null) {
			try{rs.close();}
	        catch(SQLException e){
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("ResultSet.close SQLException:").append(e.getMessage()).toString(),e);
	        	}	        	 
	        }
	        catch(Exception e) {
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("ResultSet.close Exception:").append(e.getMessage()).toString(),e);
	        	}	        
	        }
		} 
		if(pstmt!=null)  {
			try{pstmt.close();}
	        catch(SQLException e){
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("PreparedStatement.close SQLException:").append(e.getMessage()).toString(),e);
	        	}	        	 
	        }
	        catch(Exception e) {
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("PreparedStatement.close Exception:").append(e.getMessage()).toString(),e);
	        	}	        
	        }
        }
		// The connection is closed here too, so callers must not pass one they still need.
		if(conn!=null)   {
			try{conn.close();}
	        catch(SQLException e){
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("Connection.close SQLException:").append(e.getMessage()).toString(),e);
	        	}	        	 
	        }
	        catch(Exception e) {
	        	if(_log.isErrorEnabled()){
	        		_log.error(new StringBuilder("Connection.close Exception:").append(e.getMessage()).toString(),e);
	        	}	        
	        }
		}
	}
}
