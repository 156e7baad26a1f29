/*
 * Holds one table partition's metadata as read from the partition catalog, including the raw
 * high-value bound text and, when that text is a date expression, the Date it evaluates to. The
 * high date is filled in from outside through setHighDate. isDateHighValue and isMaxHighValue
 * classify the bound so callers can tell date-ranged partitions from the MAXVALUE one. Equality
 * and hashing use name plus table name, while compareTo orders by name alone.
 */
package com.calrario.util.partition;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogPartition implements Comparable<Object>, Serializable {
	
	private static final long serialVersionUID = 4022122118968507385L;
	private static final String MAX_VALUE = "MAXVALUE";
	
	private String _name;
	private String _tableName;
	/**
	 * Raw bound text as stored in the catalog, either the literal MAXVALUE or an expression such
	 * as a TO_DATE(...) call.
	 */
	private String _highValue;
	private String _tableSpace;
	private int _pos;
	private int _row;
	/**
	 * Stays null until a caller resolves the bound; the filters in LogPartitionManager skip
	 * partitions whose high date is null.
	 */
	private Date _highDate;
	
    //////////////////////////////////////////////////////// ACCESSOR
	/**
	 * getter.
	 * @return _name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * setter.
	 * @param name
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * getter. 
	 * @return _tableName
	 */
	public String getTableName() {
		return _tableName;
	}

	/**
	 * setter.
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		_tableName = tableName;
	}

	/**
	 * getter. 
	 * @return _highValue
	 */
	public String getHighValue() {
		return _highValue;
	}

	/**
	 * setter.
	 * @param highValue
	 */
	public void setHighValue(String highValue) {
		_highValue = highValue;
	}

	/**
	 * getter.
	 * @return _tableSpace
	 */
	public String getTableSpace() {
		return _tableSpace;
	}

	/**
	 * setter.
	 * @param tableSpace
	 */
	public void setTableSpace(String tableSpace) {
		_tableSpace = tableSpace;
	}

	/**
	 * getter. 
	 * @return _pos
	 */
	public int getPos() {
		return _pos;
	}

	/**
	 * setter.
	 * @param pos
	 */
	public void setPos(int pos) {
		_pos = pos;
	}

	/**
	 * getter. 
	 * @return _row
	 */
	public int getRow() {
		return _row;
	}

	/**
	 * setter.
	 * @param row
	 */
	public void setRow(int row) {
		_row = row;
	}

	/**
	 * getter. 
	 * @return _highDate
	 */
	public Date getHighDate() {
		return _highDate;
	}

	/**
	 * setter.
	 * @param highDate
	 */
	public void setHighDate(Date highDate) {
		_highDate = highDate;
	}
	
	/**
	 * Only an exact, case-sensitive match of MAXVALUE counts; a null bound gives false.
	 */
	public boolean isMaxHighValue() {
		boolean maxValue = false;
		if (MAX_VALUE.equals(_highValue)) {
			maxValue = true;
		}
		return maxValue;
	}
	
	/**
	 * Returns true as soon as a high date is set, otherwise searches the raw text for TO_DATE(...)
	 * anywhere in it; a null bound with no high date gives false.
	 */
	public boolean isDateHighValue() {
		boolean result = false;
		if (_highDate != null){
			result = true;
		} else {
			if (_highValue != null) {
				// The ? makes the final E optional, and at least one character must sit between
				// the parentheses.
				Pattern p =  Pattern.compile("TO_DATE?\\((.+?)\\)");
				Matcher m =  p.matcher(_highValue);
				if(m.find()) {
				    result = true;
				} 
			}
		}
		return result;
	}
	
//////////////////////////////////////////////////////// EQUALS
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		// Both key fields must be set for value equality; otherwise Object identity decides, so
		// two unnamed partitions are equal only when they are the same instance.
		if ( (_name != null && _tableName != null) 
				&& getClass().isInstance(obj)) {
			LogPartition partition = (LogPartition) obj;
			if (_name.equals(partition.getName())
					&& _tableName.equals(partition.getTableName())) {
				return true;
			} else{
				return false;
			}
		} else {
			return super.equals(obj);
		}
	}
	
//////////////////////////////////////////////////////// HASHCODE

	@Override
	public int hashCode() {
		// Mirrors equals: the same name and table give the same hash, and the identity hash is
		// used when either is null.
		if (_name != null && _tableName != null) {
			return hashCode(_name, _tableName);
		} else {
			return super.hashCode();
		}
	}
	
//////////////////////////////////////////////////////// HASHCODE
	
	public static int hashCode(String name, String tableName) {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
		return result;
	}
	
	//////////////////////////////////////////////////////// COMPARETO
	
	@Override
	public int compareTo(Object obj) {
		// Null names sort after named ones, and a null name returns 1 even when the other name is
		// null too; a non-LogPartition argument fails the cast with ClassCastException.
		if (_name == null) {
			return 1;
		} else {
			String name = ((LogPartition)obj).getName();
			if (name == null) {
				return -1;
			} else {
				return _name.compareTo(name);
			}
		}
	}
}
