/*
 * Enumerates the kinds of value a cell can hold, each with a display name and an int code of 0 or
 * a distinct power of two. The setters change the shared constant for every user of the enum.
 */
package com.excel;

public enum ExcelCellState {
	EMPTY("Empty", 0),
	STRING("String", 1),
	NUMBER("Number", 2),
	BOOLEAN("Boolean", 4),
	DATE("Date", 8),
	FORMULA("Formula", 16),
	ERROR("Error", 32);
	
	private String m_strName;
	private int m_iValue;
	
	public String getName(){
		return m_strName;
	}
	
	public void setName(String strName){
		m_strName = strName;
	}
	
	public int getValue(){
		return m_iValue;
	}
	
	public void setValue(int value){
		m_iValue = value;
	}
	
	private ExcelCellState(String name, int value){
		setName(name);
		setValue(value);
	}	
}
