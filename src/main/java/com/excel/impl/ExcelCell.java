/*
 * Holds one spreadsheet cell's value, tagged by an ExcelCellState, together with a sheet index and
 * row and column numbers. Each typed set*Cell method sets the state and its matching payload field
 * together, and the constructor picks one of them by state. Readers are expected to check
 * getCellState before they read a payload, because only the state says which field is meaningful.
 * The position fields stay 0 unless set separately.
 */
package com.excel.impl;

import com.excel.ExcelCellState;
import com.excel.ExcelCore;

import java.util.Date;

import net.xeoh.plugins.base.annotations.PluginImplementation;

@PluginImplementation
public class ExcelCell implements ExcelCore, Cloneable{
	private Integer m_iSheetIdx = 0;
	private Integer m_iRows = 0;
	private Integer m_iCols = 0;
	/**
	 * Starts EMPTY. Switching type never clears the earlier payload fields, so stale values stay
	 * in place.
	 */
	private ExcelCellState cellState = ExcelCellState.EMPTY;
	/**
	 * STRING and FORMULA cells share this field, so getString and getFormula return the same text.
	 */
	private String strCell = null;
	private double lCell = 0.0;
	private boolean bCell = false;
	private Date dateCell = null;
	
	public Integer getSheetIdx() {
		return m_iSheetIdx;
	}

	public void setSheetIdx(Integer m_iSheetIdx) {
		this.m_iSheetIdx = m_iSheetIdx;
	}

	public Integer getRows() {
		return m_iRows;
	}

	public void setRows(Integer m_iRows) {
		this.m_iRows = m_iRows;
	}

	public Integer getCols() {
		return m_iCols;
	}

	public void setCols(Integer m_iCols) {
		this.m_iCols = m_iCols;
	}
	
	public ExcelCellState getCellState(){
		return cellState;
	}
	
	public void setCollState(ExcelCellState eState){
		this.cellState = eState;
	}
	
	public String getString(){
		return strCell;
	}
	
	public String getFormula(){
		return strCell;
	}
	
	public void setString(String strCell){
		this.strCell = strCell;
	}
	
	public double getlNumber(){
		return lCell;
	}
	
	public void setlNumber(double obj){
		this.lCell = obj;
	}
	
	public boolean isBooleanCell(){
		return bCell;
	}
	
	public void setBooleanCell(boolean bCell){
		this.bCell = bCell;
	}
	
	public Date getDateCell(){
		return dateCell;		
	}
	
	public void SetDateCell(Date dateCell){
		this.dateCell = dateCell;
	}
	
	/**
	 * Each typed setter writes the state first and then the payload. For example,
	 * setStringCell("a") followed by setNumberCell(2.0) leaves the state NUMBER while strCell
	 * still holds "a".
	 */
	public void setStringCell(String strValue){
		setCollState(ExcelCellState.STRING);
		setString(strValue);
	}
	
	public void setNumberCell(double obj){
		setCollState(ExcelCellState.NUMBER);
		setlNumber(obj);
	}
	
	public void setBoolCell(boolean bValue){
		setCollState(ExcelCellState.BOOLEAN);
		setBooleanCell(bValue);
	}
	
	public void setDateCell(Date daValue){
		setCollState(ExcelCellState.DATE);
		SetDateCell(daValue);
	}
	
	public void setFormulaCell(String strValue){
		setCollState(ExcelCellState.FORMULA);
		setString(strValue);
	}
	
	/**
	 * obj must match state: a wrong type throws ClassCastException, and null throws
	 * NullPointerException for NUMBER or BOOLEAN on unboxing. EMPTY keeps the defaults; ERROR
	 * sets only the state.
	 */
	public ExcelCell(ExcelCellState state, Object obj){
		switch (state){
		case STRING:
			this.setStringCell((String)obj);
			break;
		case NUMBER:
			this.setNumberCell((Double)obj);
			break;
		case BOOLEAN:
			this.setBoolCell((Boolean)obj);
			break;
		case DATE:
			this.setDateCell((Date)obj);
			break;
		case FORMULA:
			this.setFormulaCell((String)obj);
			break;	
		case ERROR:
			this.setCollState(ExcelCellState.ERROR);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the same Date instance in dateCell.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}

}
