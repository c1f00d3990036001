/*
 * Declares the plugin contract for loading an Excel file and then fetching its sheets, by index or
 * by name, as ExcelTable objects, and single rows as ExcelRecord objects.
 */
package com.excel;

import com.excel.impl.ExcelRecord;
import com.excel.impl.ExcelTable;

public interface ExcelAPI extends ExcelCore{
	public String getFileName();
	public boolean loadExcelFile(String fileName);
	public boolean getOK();
	
	public ExcelTable getTable(Integer tableIdx);
	public ExcelTable getTableName(String tableName);
	
	public ExcelRecord getTableRecordIndex(Integer tableIdx, Integer iDx);
	public ExcelRecord getTableNameRecord(String tableName, Integer iDx);
}
