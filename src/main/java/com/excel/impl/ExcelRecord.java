/*
 * Holds one spreadsheet row as a map from column offset to ExcelCell, and converts those cells to
 * text or numbers when asked. ExcelTable stores these records by record index and resolves a
 * column name to an offset before calling ContainsKey and the getters here.
 */
package com.excel.impl;

import com.excel.ExcelCellState;
import com.excel.ExcelCore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

import net.xeoh.plugins.base.annotations.PluginImplementation;

@PluginImplementation
public class ExcelRecord implements ExcelCore{
	
	//record id
	private Integer m_iRecordIdx;
	public Integer getRecordIdx() {
		return m_iRecordIdx;
	}
	
	public void setRecordIdx(Integer iIdx) {
		this.m_iRecordIdx = iIdx;
	}
	
	
	//record
	//key:offset,value:excelCell
	private ConcurrentHashMap<Integer,ExcelCell> record_row_value_map = new ConcurrentHashMap<Integer,ExcelCell>();
	
	/**
	 * Returns the live map, so any change the caller makes alters this record.
	 */
	public ConcurrentHashMap<Integer,ExcelCell> getRecordRowMap(){
		return record_row_value_map;
	}
	
	public void setRecordRowMap(ConcurrentHashMap<Integer, ExcelCell> map){
		this.record_row_value_map = map;
	}
	
	/**
	 * The cell at iIdx must exist, which callers check with ContainsKey first. STRING returns the
	 * text as is, and NUMBER goes through Double.toString, so 3 gives "3.0". DATE is formatted as
	 * month/day/year with 24-hour time in the default time zone. Every other state gives an empty
	 * string.
	 */
	public String getRowString(Integer iIdx){

		ExcelCell cell = this.record_row_value_map.get(iIdx);
		
		if (cell.getCellState() == ExcelCellState.STRING)
			return cell.getString();
		else if (cell.getCellState() ==  ExcelCellState.NUMBER ){
			return Double.toString(cell.getlNumber());
		}else if (cell.getCellState() == ExcelCellState.DATE){
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            return df.format(cell.getDateCell());
		}else 
			return "";		
	}
	
	public ExcelCell getCellData(Integer iIdx){
		return this.record_row_value_map.get(iIdx);
	}
	
	/**
	 * Returns a double despite the name. STRING text goes through Long.parseLong, so "12" gives
	 * 12.0 while "1.5" throws NumberFormatException. DATE gives epoch milliseconds. EMPTY,
	 * BOOLEAN, FORMULA and ERROR give -1.
	 */
	public double getRowInteger(Integer iIdx){

		ExcelCell cell = this.record_row_value_map.get(iIdx);
		
		if (cell.getCellState() == ExcelCellState.STRING)
			return Long.parseLong(cell.getString());
		else if (cell.getCellState() ==  ExcelCellState.NUMBER ){
			return cell.getlNumber();
		}else if (cell.getCellState() == ExcelCellState.DATE){
			return cell.getDateCell().getTime();
		}else 
			return -1;
	}
	
	public boolean ContainsKey(Integer iIdx){
		return this.record_row_value_map.containsKey(iIdx);
	}
	
	/**
	 * Returns false for a null cell, because ConcurrentHashMap accepts no null values. A cell at
	 * an offset that is already present overwrites the old one.
	 */
	public boolean setCellData(Integer iCellIdx, ExcelCell insCell){
		if ( insCell != null){
			this.record_row_value_map.put(iCellIdx, insCell);
			return true;
		}else
			return false;
	}
	
	public int getCellDataSize(){
		return this.record_row_value_map.size();
	}
}
