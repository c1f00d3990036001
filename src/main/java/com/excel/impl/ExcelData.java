/*
 * Parses an XLSX workbook into tables of records and keeps them in three shared maps: table ID to
 * name, name to ID, and ID to ExcelTable. The constructor, loadExcelFile and reloadExcelData all
 * run the same scan over each sheet, row by row and cell by cell. A text cell containing "[BEGIN]"
 * opens a new table whose name, ID and digit come from the next three cells. The first row after
 * it that starts with plain text in column 0 becomes the key-name row with index 0, and later rows
 * are stored under the integer in their first column. A table is registered when the next
 * "[BEGIN]" appears or the sheet ends, and only if its ID is not yet present; CorrespondenceRatio
 * then sums one named numeric column per table into a ratio map that getTableRatio reads.
 */
package com.excel.impl;

import com.excel.ExcelAPI;
import com.excel.ExcelCellState;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Implements ExcelAPI; its state is the three table maps, the ratio map, the load flag, the file
 * name and an optional workbook. The maps are ConcurrentHashMap, but a scan clears them and
 * refills them in many separate puts, so a reader on another thread during a load can see partial
 * contents.
 */
public class ExcelData implements ExcelAPI 
{
    /** 
	 * 表ID与表名对照<表ID,表名>
	*/
	public ConcurrentHashMap<Integer,String> excel_type_value_map = new ConcurrentHashMap<>();
    /**
     * Returns the live map itself, not a copy, so a caller that modifies it changes this object's
     * state directly.
     */
    public ConcurrentHashMap<Integer,String> getExcelTypeValue() {
        return excel_type_value_map;
    }
    /**
     * Prints each "ID : name" pair to standard output in the map's iteration order; an empty map
     * prints nothing.
     */
    public void printTypeValueMap()
    {
    	if(excel_type_value_map.size() >= 1)
    	{
    		Iterator<Map.Entry<Integer,String>> entries = excel_type_value_map.entrySet().iterator();
    		while(entries.hasNext())
            {
    			Map.Entry<Integer,String> entry = entries.next();
                Integer key = entry.getKey();
                String value = entry.getValue();
                System.out.println(key + " : " + value);
            }
    	}
    }
    /**
     * Stores the caller's map reference itself; later scans clear and fill that same map, and the
     * name and table maps are not replaced with it, so the three can fall out of step.
     */
    public void setExcelTypeValue(ConcurrentHashMap<Integer,String> map) {
    	excel_type_value_map = map;
    }
    /**
     * Name-to-ID index written in the same step as the ID maps. containskey(String), getTableName,
     * getTableNameRecord and getTableRatio(String) resolve names through it. If two tables share a
     * name under different IDs, the one registered later wins here while both IDs stay in the
     * other maps.
     */
    public ConcurrentHashMap<String, Integer> excel_type_name_map  = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> getExcelTypeName() {
        return excel_type_name_map;
    }
    /**
     * Replaces the reference only; no other map is rebuilt to match it.
     */
    public void setExcelTypeName(ConcurrentHashMap<String, Integer> map) {
    	excel_type_name_map = map;
    }
    /**
     * Prints each "name : ID" pair to standard output; an empty map prints nothing.
     */
    public void printTypeNameMap()
    {
    	if(excel_type_name_map.size() >= 1)
    	{
    		Iterator<Map.Entry<String, Integer>> entries = excel_type_name_map.entrySet().iterator();
    		while(entries.hasNext())
            {
    			Map.Entry<String, Integer> entry = entries.next();
                String key = entry.getKey();
                Integer value = entry.getValue();
                System.out.println(key + " : " + value);
            }
    	}
    }
    /** 
	 * 是否准备<安全>
	*/
	private boolean isInitialize = false;
    /**
     * Same flag as getOK. It is true only after a scan that met no malformed header and no
     * exception.
     */
    public boolean isOK() { return isInitialize; }
    @Override
    public boolean getOK() 
    {
    	return isInitialize;
    }
    /** 
	 * 取指定表资料文件名<no-thread-safe>
	 * @return 表资料文件名
	 * @note. 
	*/
	private String m_strfileName ;
    /**
     * Holds the path given to the last constructor or loadExcelFile call. It is recorded before
     * the file is opened, so it is set even when loading then fails.
     */
    @Override
    public String getFileName() {
        return m_strfileName;
    }
    /**
     * Changes only the stored name; nothing is loaded.
     */
    public void setFileName(String fileName) {
        m_strfileName = fileName;
    }
    /** 
	 * 取表数目<安全>
	 * @return 表数目
	 * @note. 
	*/
	public Integer getTableSize() {
        // Counts registered tables only, so a table dropped because its ID was already taken is
        // not counted.
        return excel_type_table_map.size();
    }
    
    /** 
	 * 物件集合表结构<表名ID,物件表>
	 * @return ConcurrentHashMap<Integer,ExcelTable> 物件集合
	 * @note. 
	*/
	public ConcurrentHashMap<Integer,ExcelTable> excel_type_table_map = new ConcurrentHashMap<>();
	/**
	* 获取表集合
	*/
	public ConcurrentHashMap<Integer,ExcelTable> getExcelTypeTable() {
        return excel_type_table_map;
    }
	/**
	* 设置表集合
	*/
    public void setExcelTypeTable(ConcurrentHashMap<Integer,ExcelTable> map) {
    	// Stores the caller's map reference itself; the ID and name maps are left unchanged and
    	// may then refer to IDs this map lacks.
    	excel_type_table_map = map;
    }  
    /**
	* 显示表
	*/
    public void printTypeTableMap()
    {
    	// Prints "ID : table name" for each registered table; an empty map prints nothing.
    	if(excel_type_table_map.size() >= 1)
    	{
    		Iterator<Map.Entry<Integer,ExcelTable>> entries = excel_type_table_map.entrySet().iterator();
    		while(entries.hasNext())
            {
    			Map.Entry<Integer,ExcelTable> entry = entries.next();
                Integer key = entry.getKey();
                ExcelTable value = entry.getValue();
                System.out.println(key + " : " + value.getTableName());
            }
    	}
    }
    /**
	* 查询指定键是否存入
	* Integer型参数
	*/
    public boolean containskey(int table_id)
    {
    	// The int is boxed to an Integer key, matching the IDs stored by the scan.
    	return excel_type_table_map.containsKey(table_id);
    }
    /**
	* 查询指定键是否存入
	* String型参数
	*/
    public boolean containskey(String table_name)
    {
    	// Two-step lookup: the name must map to an ID, and that ID must also be in the table map.
    	// The two checks can disagree after setExcelTypeName or setExcelTypeTable has replaced one
    	// map.
    	if(excel_type_name_map.containsKey(table_name) == true)
    	{
    		return excel_type_table_map.containsKey(excel_type_name_map.get(table_name));
    	}
    	return false;
    }
    /** 
     * 清空资料<安全>
	 * @return void
	 * @note. 
	*/
	public void hashMapClear()
	{
		// Empties all three table maps in place, which also empties any maps supplied through the
		// setters. mapRatio is not cleared here.
		excel_type_value_map.clear();
		excel_type_name_map.clear();
		excel_type_table_map.clear();
	}
    /**
	* Excel工作簿
	*/
    private XSSFWorkbook excelbook;
    /**
     * Null once the constructor or loadExcelFile has finished, since both close the workbook and
     * drop it. A workbook set through setExcelbook is what reloadExcelData scans.
     */
    public XSSFWorkbook getExcelbook() {
        return excelbook;
    }
    /**
     * Setting a workbook here is what makes reloadExcelData usable, since both file loaders leave
     * this field null.
     */
    public void setExcelbook(XSSFWorkbook excelbook) {
        this.excelbook = excelbook;
    }
    /**
	* Excel数据构造函数
	* 参数: String类型档名
	*/
    public ExcelData(String loadFileName)
    {
    	// Loads the file immediately: records the name, opens the workbook, clears the maps and
    	// scans every sheet. No exception escapes; an exception or a malformed [BEGIN] header
    	// leaves isOK() false, and tables registered before the failure stay in the maps.
    	try
    	{
    		//读档状态
    		boolean bRecordEnd = false;
    		// Scan state: bRecordEnd stops reading the current row, bSkipRecord drops the whole
    		// row, bSkipCell drops one cell, and bFindKey marks that the next row starting with
    		// text in column 0 is the key-name row of the table just opened.
    		boolean bSkipRecord = false;
    		boolean bSkipCell = false;
    		boolean bFindKey = false;
    		setFileName(loadFileName);
    		//文件流
    		FileInputStream file = new FileInputStream( new File( loadFileName ) );
    		// XSSFWorkbook reads the XLSX package format; a missing file or an unreadable package
    		// raises an exception that the catch below handles.
    		excelbook = new XSSFWorkbook(file);
    		if(excelbook != null)
    		{
    			// Clears tables from any earlier load before the new scan begins.
    			hashMapClear();
    			Iterator<XSSFSheet> sheetIterator = excelbook.xssfSheetIterator();
    			// Set before scanning so that only a header error or an exception below turns it
    			// off again.
    			isInitialize = true;
    			// Labelled so that a malformed header can abandon all remaining sheets at once,
    			// not just the current row.
    			sheetLoop:
    			while(sheetIterator.hasNext())
    			{
    				// Each sheet starts with no open table and no pending key row. Rows above the
    				// first [BEGIN] on a sheet are never stored, and a table never spans two
    				// sheets.
    				ExcelTable excelTable = null;
    				bFindKey = false;
    				XSSFSheet sheet = sheetIterator.next();
    				if(sheet != null )
    				{
    					Iterator<Row> rowIterator = sheet.iterator();

    					excelTable = null;
    					//遍历每一行
    					while(rowIterator.hasNext())
    					{
    						// Row flags are reset for every row; bSkipCell is reset for every cell
    						// further down.
    						bRecordEnd = false;
    						bSkipRecord = false;
    						ExcelRecord objRecord = null;
    						Row row = rowIterator.next();
    						
    						if(row != null)
    						{
    							// One record is built per row; it is kept only if the checks after
    							// the cell loop pass.
    							objRecord = new ExcelRecord();
    							Iterator<Cell> cellIterator = row.cellIterator();
    		                    
    		                    while(cellIterator.hasNext())
    		                    {
    		                    	bSkipCell = false;
    		                    	ExcelCell insCell = null;
    		                    	Cell cell = cellIterator.next();
    		                    	
    		                    	if(cell != null )
    		                    	{
    		                    		//找出数字
    		                    		if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
    		                    		{
    		                    			// Date-formatted numbers become DATE cells and never
    		                    			// set the record index, even in column 0.
    		                    			if(HSSFDateUtil.isCellDateFormatted(cell))
    		                    			{
    		                    				insCell = new ExcelCell(ExcelCellState.DATE, cell.getDateCellValue()); 
    		                    			}
    		                    			else
    		                    			{
    		                    				double incNumber = cell.getNumericCellValue();
    		                    				insCell = new ExcelCell(ExcelCellState.NUMBER, incNumber); 
    		                    				// A number in the first column becomes the record
    		                    				// index, truncated toward zero: 12.9 gives 12 and
    		                    				// -1.5 gives -1. That index is the key the row is
    		                    				// stored under later.
    		                    				if( cell.getColumnIndex() == 0 ) objRecord.setRecordIdx( (int)incNumber);
    		                    			}
    		                    		}
    		                    		//找出文字系列
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_STRING)
    		                    		{
    		                    			String strCell = cell.getStringCellValue();
    		                    			
    		                    			if(strCell != null)
    		                    			{
    		                    				// Any "#" anywhere in the text marks a comment. In
    		                    				// column 0 the whole row is dropped, elsewhere only
    		                    				// this cell. Once bSkipRecord is set, the remaining
    		                    				// cells are still iterated, but none is stored.
    		                    				if( strCell.indexOf("#") >= 0 )
    		                    				{
    		                    					insCell = null;
    		                    					if( cell.getColumnIndex() == 0) bSkipRecord = true;
    		                    					else bSkipCell = true;
    		                    				}
    		                    				else
    		                    				if( strCell.indexOf("[BEGIN]") >= 0 )
    		                    				{
    		                    					// A new [BEGIN] closes the table opened earlier on
    		                    					// this sheet and registers it. If its ID is already
    		                    					// registered, the earlier table with that ID is kept
    		                    					// and this one is discarded.
    		                    					if( excelTable != null )
    		                    					{
    		                    						if( excel_type_value_map.containsKey(excelTable.getTableID()) == false )
        		                    					{
    		                    							excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
                   				                 			
                   				                 			excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
                   				                 			
                   				                 			excel_type_table_map.put(excelTable.getTableID(), excelTable);
        		                    					}
    		                    						
    		                    					}
    		                    					
    		                    					// The header is read from the three cells to the
    		                    					// right of the marker: for a marker in column A, the
    		                    					// name is in B, the ID in C and the digit in D.
    		                    					Cell cellTableName = row.getCell(cell.getColumnIndex() + 1);
    		                    					Cell cellTableType = row.getCell(cell.getColumnIndex() + 2);
    		                    					Cell cellTableDigit = row.getCell(cell.getColumnIndex() + 3);
    		                    					
    		                    					//表头格式错误, 停止读档
    		                    					if(cellTableName == null || cellTableName.getCellType() != Cell.CELL_TYPE_STRING)
    		                    					{
    		                    						// A missing or wrongly typed header cell aborts the
    		                    						// whole load. Tables from earlier headers stay
    		                    						// registered, but isOK() reports false.
    		                    						isInitialize = false;
    		                    						break sheetLoop;
    		                    					}
    		                    							                   					
    		                    					if(cellTableType == null || cellTableType.getCellType() != Cell.CELL_TYPE_NUMERIC)
    		                    					{     			
    		                    						isInitialize = false;
    		                    						break sheetLoop;                   					
    		                    					}  
    		                    					
    		                    					if(cellTableDigit == null || cellTableDigit.getCellType() != Cell.CELL_TYPE_NUMERIC)
    		                    					{
    		                    						isInitialize = false;
    		                    						break sheetLoop;
    		                    					}

    		                    					//anyway, we create a new table object.
    		                    					excelTable = new ExcelTable(); 
    		                    					
    		                    					if(excelTable != null) 
    		                    					{
            		                    				excelTable.setTableName(cellTableName.getStringCellValue());
            		                    				// The ID and digit are truncated to int, so 3.0
            		                    				// gives table ID 3.
            		                    				excelTable.setTableID( (int)cellTableType.getNumericCellValue() );
            		                    				excelTable.setTableDigit( (int)cellTableDigit.getNumericCellValue() );
            		                    				// POI row indexes start at zero, so a marker on the
            		                    				// first sheet row records 0.
            		                    				excelTable.setBeginRow(cell.getRowIndex());
            		                    			
            		                    				// bFindKey arms key-row detection, and bRecordEnd
            		                    				// stops the marker row here, so cells to the right
            		                    				// of the header are never read as data.
            		                    				bFindKey = true;
            		                    				bRecordEnd = true;
    		                    					}
    		                    					
    		                    				}
    		                    				else
    		                    				if( strCell.indexOf("[END]") >= 0 ) bRecordEnd = true;
    		                    				else
    		                    				{
        		                    				// The first plain-text cell in column 0 after a
        		                    				// [BEGIN] row makes its row the key-name row by
        		                    				// giving it index 0. Clearing bFindKey allows only
        		                    				// one such row per table. A numeric first cell does
        		                    				// not clear bFindKey, so numbered rows may come
        		                    				// before the key row.
        		                    				if(bFindKey == true && cell.getColumnIndex() == 0 )
        		                    				{
        		                    					if( objRecord != null ) objRecord.setRecordIdx(0);
        		                    					bFindKey = false;
        		                    				}
        		                    				// Plain text with no marker and no "#" is stored as
        		                    				// a STRING cell.
        		                    				insCell = new ExcelCell(ExcelCellState.STRING, strCell);
    		                    				}
    		                    				
    		                    			}

    		                    		}
    		                    		//找出公式
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA)
    		                    		{
    		                    			// Formulas are kept as their formula text, not as an
    		                    			// evaluated result.
    		                    			insCell = new ExcelCell(ExcelCellState.FORMULA, cell.getCellFormula()); 
    		                    		}
    		                    		//空白
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BLANK)
    		                    		{
    		                    			// A blank, error or unrecognised cell ends the row, so
    		                    			// any cells to its right are ignored.
    		                    			bRecordEnd = true;
    		                    		}
    		                    		//布尔
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
    		                    		{
    		                    			insCell = new ExcelCell(ExcelCellState.BOOLEAN, cell.getBooleanCellValue()); 
    		                    		}
    		                    		//错误
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_ERROR)
    		                    		{
    		                    			bRecordEnd = true;
    		                    		}
    		                    		//未知
    		                    		else
    		                    		{
    		                    			bRecordEnd = true;
    		                    		}
    		                    	}
    		                    	// insCell is null for skipped cells, for marker text and for
    		                    	// blank or error cells, so only real values reach the record.
    		                    	if(bSkipCell == false && bSkipRecord == false)
    		                    	{
    		                    		if(insCell != null)
    		                    		{
    		                    			// If setCellData returns false, the row ends after
    		                    			// this cell, but the cell is still offered to the
    		                    			// key-name step below.
    		                    			if( objRecord.setCellData(cell.getColumnIndex(), insCell) == false ) bRecordEnd = true;
    		                    			if(objRecord != null && excelTable != null )
    		                    			{
    		                    				// On the key-name row (index 0), each stored cell's
    		                    				// text and column are added to the table as a column
    		                    				// name. CorrespondenceRatio later passes such a name
    		                    				// to FindKeyIndex to get a column offset.
    		                    				if(objRecord.getRecordIdx() == Integer.valueOf(0) )
    			                				{
    			                					excelTable.addRecordKeyName(insCell.getString(), cell.getColumnIndex());
    			                				}
    		                    			}
    		                    		}
    		                    		// Stops the row after a blank, error, [END], header or
    		                    		// rejected cell.
    		                    		if(bRecordEnd == true || bSkipRecord == true ) break;
    		                    	}   
    		                    	else insCell = null;
    		                    }
    						}  
    						// A row is kept only if a table is open, "#" did not drop it, and it
    						// got an index from a numeric or key-name first cell. On a [BEGIN]
    						// row, the check applies to the table just opened, so that row is
    						// stored only if a number in column 0 preceded the marker.
    						if(bSkipRecord == false && objRecord != null && excelTable != null && objRecord.getRecordIdx() != null)
    						{
                   			 		excelTable.setTableRecord( objRecord.getRecordIdx(), objRecord);
                   		 	}
    					}

    					// Closes the sheet's last open table under the same rule as at [BEGIN]:
    					// the first table registered for an ID is kept.
    					if(excelTable !=null)
                         {
                        	 if( excel_type_value_map.containsKey(excelTable.getTableID()) == false ) 
                        	 {
                        		 excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
	         		                excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
	         		                excel_type_table_map.put(excelTable.getTableID(), excelTable);
                        	 }
                         }
    				}
    			}
    			// Reached on the normal path and after a header error. The stream and workbook are
    			// closed and excelbook is set to null, so reloadExcelData has nothing to rescan
    			// afterwards.
    			file.close();
    			if(excelbook != null) 
         	    {
         		   excelbook.close();
         		   excelbook = null;
         	    }
    		}
    	}
    	catch(Exception e)
    	{
    		// Any exception, including a missing file, ends here. The flag goes false, the
    		// workbook reference is dropped, the stack trace is printed, and the maps keep
    		// whatever was registered before the failure.
    		isInitialize = false;
    		if(excelbook != null) excelbook = null;
    		e.printStackTrace();
    	}
    }

    /**
	 * 按表ID取表<安全>
	 * @param iType 表ID
	 * @return 表物件
	 */
	@Override
	public ExcelTable getTable(Integer iType) 
	{ 
		// Returns null when no table is registered under this ID.
		if( excel_type_table_map.containsKey(iType) ) 
		{
    		return excel_type_table_map.get(iType); 
		}
		
		return null; 
	}
	
    /**
     * 获得物件表的物件<安全>
	 * @param name 名称
	 * @return 物件
	 * @note. 
	 */
	@Override
	public ExcelTable getTableName(String name) 
	{ 
		// Resolves the name to an ID first; returns null if the name was never registered.
		Integer iType = excel_type_name_map.get(name);
		if(iType != null )
		{
			return excel_type_table_map.get(iType);
		}
		
		return null; 
	}
	@Override
	public ExcelRecord getTableRecordIndex(Integer type, Integer idx)
	{
		// Delegates the record lookup to the table's getRecordID; returns null when the table ID
		// is unknown.
		ExcelTable excTable = excel_type_table_map.get(type);
		if(excTable != null)
		{
			return excTable.getRecordID(idx);
		}
		return null;
	}
	@Override
	public ExcelRecord getTableNameRecord(String name, Integer idx)
	{
		// Name to ID to table to record; any missing step gives null.
		Integer iType = excel_type_name_map.get(name);
		if(iType != null )
		{
			ExcelTable excTable = excel_type_table_map.get(iType);
			if(excTable != null)
			{
				return excTable.getRecordID(idx);
			}
		}
		return null;
	}
	/**
	 * 资料重载<安全>
	 * 重载Excel档
	 */
	public boolean reloadExcelData()
    {
		// Rescans the workbook held in excelbook without reopening the file. It returns false at
		// once when no workbook is held, which is the case after the constructor or loadExcelFile,
		// since both drop it.
		if(excelbook != null)
		{
			//读档状态
    		boolean bRecordEnd = false;
    		boolean bSkipRecord = false;
    		boolean bSkipCell = false;
    		boolean bFindKey = false;
    		
    		// The maps are cleared and the flag is lowered before scanning. On a header error
    		// below, the method returns false with the flag still off and only earlier tables
    		// registered.
    		hashMapClear();
    		isInitialize = false;
			// This scan has no sheet label; its cell rules match the constructor's, and a header
			// error returns directly instead.
			Iterator<XSSFSheet> sheetIterator = excelbook.xssfSheetIterator();
			while(sheetIterator.hasNext())
			{
				ExcelTable excelTable = null;
				bFindKey = false;
				XSSFSheet sheet = sheetIterator.next();
				if(sheet != null )
				{
					Iterator<Row> rowIterator = sheet.iterator();
		
					excelTable = null;
					//遍历每一行
					while(rowIterator.hasNext())
					{
						// Row flags are reset per row, exactly as in the constructor.
						bRecordEnd = false;
						bSkipRecord = false;
						ExcelRecord objRecord = null;
						Row row = rowIterator.next();
						
						if(row != null)
						{
							objRecord = new ExcelRecord();
							Iterator<Cell> cellIterator = row.cellIterator();
		                    
		                    while(cellIterator.hasNext())
		                    {
		                    	bSkipCell = false;
		                    	ExcelCell insCell = null;
		                    	Cell cell = cellIterator.next();
		                    	
		                    	if(cell != null )
		                    	{
		                    		//找出数字
		                    		if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
		                    		{
		                    			if(HSSFDateUtil.isCellDateFormatted(cell))
		                    			{
		                    				insCell = new ExcelCell(ExcelCellState.DATE, cell.getDateCellValue()); 
		                    			}
		                    			else
		                    			{
		                    				double incNumber = cell.getNumericCellValue();
		                    				insCell = new ExcelCell(ExcelCellState.NUMBER, incNumber); 
		                    				// As in the constructor, a non-date number in column 0
		                    				// becomes the truncated record index.
		                    				if( cell.getColumnIndex() == 0 ) objRecord.setRecordIdx( (int)incNumber);
		                    			}
		                    		}
		                    		//找出文字系列
		                    		else if(cell.getCellType() == Cell.CELL_TYPE_STRING)
		                    		{
		                    			String strCell = cell.getStringCellValue();
		                    			
		                    			if(strCell != null)
		                    			{
		                    				// "#" drops the row in column 0 and only the cell
		                    				// elsewhere; remaining cells of a dropped row are
		                    				// iterated but not stored.
		                    				if( strCell.indexOf("#") >= 0 )
		                    				{
		                    					insCell = null;
		                    					if( cell.getColumnIndex() == 0) bSkipRecord = true;
		                    					else bSkipCell = true;
		                    				}
		                    				else
		                    				if( strCell.indexOf("[BEGIN]") >= 0 )
		                    				{
		                    					// Registers the table opened earlier on this sheet
		                    					// unless its ID is already taken.
		                    					if( excelTable != null )
		                    					{
		                    						if( excel_type_value_map.containsKey(excelTable.getTableID()) == false )
    		                    					{
		                    							excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
               				                 			
               				                 			excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
               				                 			
               				                 			excel_type_table_map.put(excelTable.getTableID(), excelTable);
    		                    					}
		                    						
		                    					}
		                    					
		                    					Cell cellTableName = row.getCell(cell.getColumnIndex() + 1);
		                    					Cell cellTableType = row.getCell(cell.getColumnIndex() + 2);
		                    					Cell cellTableDigit = row.getCell(cell.getColumnIndex() + 3);
		                    					
		                    					// A bad header returns false immediately; the held
		                    					// workbook stays in excelbook, so the call can be
		                    					// repeated.
		                    					if(cellTableName == null || cellTableName.getCellType() != Cell.CELL_TYPE_STRING)
		                    					{
		                    						return false;
		                    					}
		                    							                   					
		                    					if(cellTableType == null || cellTableType.getCellType() != Cell.CELL_TYPE_NUMERIC)
		                    					{     			
		                    						return false;                   					
		                    					}  
		                    					
		                    					if(cellTableDigit == null || cellTableDigit.getCellType() != Cell.CELL_TYPE_NUMERIC)
		                    					{
		                    						return false;
		                    					}

		                    					//anyway, we create a new table object.
		                    					excelTable = new ExcelTable(); 
		                    					
		                    					if(excelTable != null) 
		                    					{
        		                    				excelTable.setTableName(cellTableName.getStringCellValue());
        		                    				excelTable.setTableID( (int)cellTableType.getNumericCellValue() );
        		                    				excelTable.setTableDigit( (int)cellTableDigit.getNumericCellValue() );
        		                    				// The zero-based row index of the marker is kept as
        		                    				// the table's begin row.
        		                    				excelTable.setBeginRow(cell.getRowIndex());
        		                    			
        		                    				bFindKey = true;
        		                    				bRecordEnd = true;
		                    					}
		                    					
		                    				}
		                    				else
		                    				if( strCell.indexOf("[END]") >= 0 ) bRecordEnd = true;
		                    				else
		                    				{
		                    					// The first text cell in column 0 after [BEGIN]
		                    					// turns the row into the key-name row with index 0.
		                    					if(bFindKey == true && cell.getColumnIndex() == 0 )
		                    					{
		                    						if( objRecord != null ) objRecord.setRecordIdx(0);
		                    						bFindKey = false;
		                    					}
		                    					insCell = new ExcelCell(ExcelCellState.STRING, strCell);
		                    				}
		                    				
		                    			}

		                    		}
		                    		//找出公式
		                    		else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA)
		                    		{
		                    			insCell = new ExcelCell(ExcelCellState.FORMULA, cell.getCellFormula()); 
		                    		}
		                    		//空白
		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BLANK)
		                    		{
		                    			bRecordEnd = true;
		                    		}
		                    		//布尔
		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
		                    		{
		                    			insCell = new ExcelCell(ExcelCellState.BOOLEAN, cell.getBooleanCellValue()); 
		                    		}
		                    		//错误
		                    		else if(cell.getCellType() == Cell.CELL_TYPE_ERROR)
		                    		{
		                    			bRecordEnd = true;
		                    		}
		                    		//未知
		                    		else
		                    		{
		                    			bRecordEnd = true;
		                    		}
		                    	}
		                    	if(bSkipCell == false && bSkipRecord == false)
		                    	{
		                    		if(insCell != null)
		                    		{
		                    			// A false result from setCellData ends the row after this
		                    			// cell.
		                    			if( objRecord.setCellData(cell.getColumnIndex(), insCell) == false ) bRecordEnd = true;
		                    			if(objRecord != null && excelTable != null )
		                    			{
		                    				// Cells of the index-0 row become the table's column
		                    				// names.
		                    				if(objRecord.getRecordIdx() == Integer.valueOf(0) )
			                				{
			                					excelTable.addRecordKeyName(insCell.getString(), cell.getColumnIndex());
			                				}
		                    			}
		                    		}
		                    		if(bRecordEnd == true || bSkipRecord == true ) break;
		                    	}   
		                    	else insCell = null;
		                    }
						}  
						// Same keep rule as the constructor: open table, not dropped, index
						// present.
						if(bSkipRecord == false && objRecord != null && excelTable != null && objRecord.getRecordIdx() != null)
						{
               			 		excelTable.setTableRecord( objRecord.getRecordIdx(), objRecord);
						}
					}

					// Registers the sheet's last table if its ID is still free.
					if(excelTable !=null)
                     {
                    	 if( excel_type_value_map.containsKey(excelTable.getTableID()) == false ) 
                    	 {
                    		 excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
         		                excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
         		                excel_type_table_map.put(excelTable.getTableID(), excelTable);
                    	 }
                     }
				}
			}
			// Only a scan that reached every sheet raises the flag. The workbook is kept, so
			// reloadExcelData can run again.
			isInitialize = true;
			return true;
		}
		return false;
    }
    /**
     * 装入Excel档<no-thread-safe>
	 * @param loadFile Excel档名
	 * @return true/false成功或失败
	 * @note. 
	 */
    @Override
    public boolean loadExcelFile(String loadFile)
    {
    	// Runs the same scan as the constructor but lowers the flag first and reports the outcome:
    	// true only when every sheet was read, false after a header error or an exception.
    	try
    	{
    		//读档状态
    		boolean bRecordEnd = false;
    		boolean bSkipRecord = false;
    		boolean bSkipCell = false;
    		boolean bFindKey = false;
    		// The name is recorded before opening, so it changes even if this load fails.
    		setFileName(loadFile);
    		isInitialize = false;
    		//文件流
    		FileInputStream file = new FileInputStream( new File( loadFile ) );
    		excelbook = new XSSFWorkbook(file);
    		if(excelbook != null)
    		{
    			hashMapClear();
    			Iterator<XSSFSheet> sheetIterator = excelbook.xssfSheetIterator();
    			// The loop ends normally only through the hasNext check below, which closes
    			// everything and returns true. The labelled break for a bad header falls through
    			// to the close at the end and returns false.
    			sheetLoop:
    			while(true)
    			{
    				//所有表读完, 读档成功
    				if(sheetIterator.hasNext() == false)
    				{
    					// Every sheet has been scanned, so the resources are released before
    					// success is reported.
    					file.close();
    					if(excelbook != null)
    					{
    						excelbook.close();
    						excelbook = null;
    					}
    					// This is the only place in this method that raises the flag.
    					isInitialize = true;
    					return true;
    				}
    				ExcelTable excelTable = null;
    				bFindKey = false;
    				XSSFSheet sheet = sheetIterator.next();
    				if(sheet != null )
    				{
    					Iterator<Row> rowIterator = sheet.iterator();

    					excelTable = null;
    					//遍历每一行
    					while(rowIterator.hasNext())
    					{
    						bRecordEnd = false;
    						bSkipRecord = false;
    						ExcelRecord objRecord = null;
    						Row row = rowIterator.next();
    						
    						if(row != null)
    						{
    							objRecord = new ExcelRecord();
    							Iterator<Cell> cellIterator = row.cellIterator();
    		                    
    		                    while(cellIterator.hasNext())
    		                    {
    		                    	bSkipCell = false;
    		                    	ExcelCell insCell = null;
    		                    	Cell cell = cellIterator.next();
    		                    	
    		                    	if(cell != null )
    		                    	{
    		                    		//找出数字
    		                    		if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
    		                    		{
    		                    			if(HSSFDateUtil.isCellDateFormatted(cell))
    		                    			{
    		                    				insCell = new ExcelCell(ExcelCellState.DATE, cell.getDateCellValue()); 
    		                    			}
    		                    			else
    		                    			{
    		                    				double incNumber = cell.getNumericCellValue();
    		                    				insCell = new ExcelCell(ExcelCellState.NUMBER, incNumber); 
    		                    				// A non-date number in column 0 becomes the
    		                    				// truncated record index, for example 7.0 gives 7.
    		                    				if( cell.getColumnIndex() == 0 ) objRecord.setRecordIdx( (int)incNumber);
    		                    			}
    		                    		}
    		                    		//找出文字系列
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_STRING)
    		                    		{
    		                    			String strCell = cell.getStringCellValue();
    		                    			
    		                    			if(strCell != null)
    		                    			{
    		                    				// "#" in column 0 drops the row; elsewhere it drops
    		                    				// only the cell.
    		                    				if( strCell.indexOf("#") >= 0 )
    		                    				{
    		                    					insCell = null;
    		                    					if( cell.getColumnIndex() == 0) bSkipRecord = true;
    		                    					else bSkipCell = true;
    		                    				}
    		                    				else
    		                    				if( strCell.indexOf("[BEGIN]") >= 0 )
    		                    				{
    		                    					// Registers the previous table of this sheet unless
    		                    					// its ID is already registered.
    		                    					if( excelTable != null )
    		                    					{
    		                    						if( excel_type_value_map.containsKey(excelTable.getTableID()) == false )
        		                    					{
    		                    							excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
                   				                 			
                   				                 			excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
                   				                 			
                   				                 			excel_type_table_map.put(excelTable.getTableID(), excelTable);
        		                    					}
    		                    						
    		                    					}
    		                    					
    		                    					Cell cellTableName = row.getCell(cell.getColumnIndex() + 1);
    		                    					Cell cellTableType = row.getCell(cell.getColumnIndex() + 2);
    		                    					Cell cellTableDigit = row.getCell(cell.getColumnIndex() + 3);
    		                    					
    		                    					//表头格式错误, 停止读档
    		                    					if(cellTableName == null || cellTableName.getCellType() != Cell.CELL_TYPE_STRING)
    		                    					{
    		                    						// Breaking here skips the remaining sheets. The flag
    		                    						// is still false from the start, and the method ends
    		                    						// by closing and returning false.
    		                    						break sheetLoop;
    		                    					}
    		                    							                   					
    		                    					if(cellTableType == null || cellTableType.getCellType() != Cell.CELL_TYPE_NUMERIC)
    		                    					{     			
    		                    						break sheetLoop;                   					
    		                    					}  
    		                    					
    		                    					if(cellTableDigit == null || cellTableDigit.getCellType() != Cell.CELL_TYPE_NUMERIC)
    		                    					{
    		                    						break sheetLoop;
    		                    					}

    		                    					//anyway, we create a new table object.
    		                    					excelTable = new ExcelTable(); 
    		                    					
    		                    					if(excelTable != null) 
    		                    					{
            		                    				excelTable.setTableName(cellTableName.getStringCellValue());
            		                    				excelTable.setTableID( (int)cellTableType.getNumericCellValue() );
            		                    				excelTable.setTableDigit( (int)cellTableDigit.getNumericCellValue() );
            		                    				// The begin row is the zero-based index of the row
            		                    				// holding the marker.
            		                    				excelTable.setBeginRow(cell.getRowIndex());
            		                    			
            		                    				bFindKey = true;
            		                    				bRecordEnd = true;
    		                    					}
    		                    					
    		                    				}
    		                    				else
    		                    				if( strCell.indexOf("[END]") >= 0 ) bRecordEnd = true;
    		                    				else
    		                    				{
        		                    				// The first text cell in column 0 after [BEGIN]
        		                    				// marks the key-name row with index 0; numeric rows
        		                    				// before it leave bFindKey set.
        		                    				if(bFindKey == true && cell.getColumnIndex() == 0 )
        		                    				{
        		                    					if( objRecord != null ) objRecord.setRecordIdx(0);
        		                    					bFindKey = false;
        		                    				}
        		                    				insCell = new ExcelCell(ExcelCellState.STRING, strCell);
    		                    				}
    		                    				
    		                    			}

    		                    		}
    		                    		//找出公式
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA)
    		                    		{
    		                    			insCell = new ExcelCell(ExcelCellState.FORMULA, cell.getCellFormula()); 
    		                    		}
    		                    		//空白
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BLANK)
    		                    		{
    		                    			bRecordEnd = true;
    		                    		}
    		                    		//布尔
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
    		                    		{
    		                    			insCell = new ExcelCell(ExcelCellState.BOOLEAN, cell.getBooleanCellValue()); 
    		                    		}
    		                    		//错误
    		                    		else if(cell.getCellType() == Cell.CELL_TYPE_ERROR)
    		                    		{
    		                    			bRecordEnd = true;
    		                    		}
    		                    		//未知
    		                    		else
    		                    		{
    		                    			bRecordEnd = true;
    		                    		}
    		                    	}
    		                    	if(bSkipCell == false && bSkipRecord == false)
    		                    	{
    		                    		if(insCell != null)
    		                    		{
    		                    			// If setCellData returns false, reading of the row
    		                    			// stops after this cell.
    		                    			if( objRecord.setCellData(cell.getColumnIndex(), insCell) == false ) bRecordEnd = true;
    		                    			if(objRecord != null && excelTable != null )
    		                    			{
    		                    				// Only cells on the index-0 row are registered as
    		                    				// column names.
    		                    				if(objRecord.getRecordIdx() == Integer.valueOf(0) )
    			                				{
    			                					excelTable.addRecordKeyName(insCell.getString(), cell.getColumnIndex());
    			                				}
    		                    			}
    		                    		}
    		                    		if(bRecordEnd == true || bSkipRecord == true ) break;
    		                    	}   
    		                    	else insCell = null;
    		                    }
    						}  
    						// Stores the row under its index only if a table is open and the row
    						// was neither dropped nor left without an index.
    						if(bSkipRecord == false && objRecord != null && excelTable != null && objRecord.getRecordIdx() != null)
    		                {
    								excelTable.setTableRecord( objRecord.getRecordIdx(), objRecord);
    		                }
    					}

    					// Closes the sheet's last table; an ID already registered keeps its first
    					// table.
    					if(excelTable !=null)
                         {
                        	 if( excel_type_value_map.containsKey(excelTable.getTableID()) == false ) 
                        	 {
                        		 excel_type_value_map.put(excelTable.getTableID(), excelTable.getTableName());
	         		                excel_type_name_map.put(excelTable.getTableName(), excelTable.getTableID());
	         		                excel_type_table_map.put(excelTable.getTableID(), excelTable);
                        	 }
                         }
    				}
    			}
    			// Reached only after a header error broke out of the sheet loop; resources are
    			// still released.
    			file.close();
    			if(excelbook != null) 
         	    {
         		   excelbook.close();
         		   excelbook = null;
         	    }
    		}
    	}
    	catch(Exception e)
    	{
    		// isInitialize was lowered at the start and stays false; the maps keep the tables
    		// registered before the exception.
    		if(excelbook != null) excelbook = null;
    		e.printStackTrace();
    		return false;
    	}
    	
    	// Reached only after a malformed header.
    	return false;
    }
    
    /**
     * Table ID to summed ratio, filled by CorrespondenceRatio. Neither hashMapClear nor any load
     * clears it, so totals from earlier calls or earlier files stay until overwritten.
     */
    private ConcurrentHashMap<Integer, Integer> mapRatio = new ConcurrentHashMap<>();
    /**
	 * 参照表
	 * 输入：属性名
	 * 返回：有比率合计的表数量;
	 */
	public Integer CorrespondenceRatio(String ratio)
	{
		// For each table, sums the NUMBER cells in the column whose key name equals ratio and
		// stores totals of at least 1. For example, records holding 3 and 7 in that column give
		// table 5 the entry 5 → 10. The return value is the size of the whole ratio map, not just
		// the tables matched in this call.
		int iRatioTotal = 0;
		if( excel_type_table_map.isEmpty() == false )
		{
    		Iterator<Map.Entry<Integer, ExcelTable>> entries = excel_type_table_map.entrySet().iterator();
            while(entries.hasNext())
            {
            	// The total restarts for every table so sums never carry over between tables.
            	iRatioTotal = 0;
            	Map.Entry<Integer, ExcelTable> entry = entries.next();
            	Integer key = entry.getKey();
            	ExcelTable value = entry.getValue();
            	// The records map is read directly as a field; tables without records contribute
            	// nothing.
            	if( value.table_type_record_map.isEmpty() == false )
            	{
            		// A negative offset means the table has no column with this key name, so the
            		// table is skipped.
            		int offset = value.FindKeyIndex(ratio);
            		if(offset >= 0)
            		{
            			Iterator<Map.Entry<Integer, ExcelRecord>> itRecord = value.table_type_record_map.entrySet().iterator();
            			while(itRecord.hasNext())
            			{
            				Map.Entry<Integer, ExcelRecord> enRecord = itRecord.next();
            				ExcelRecord excRecord = enRecord.getValue();
            				if(excRecord != null)
            				{
            					ExcelCell cell = excRecord.getCellData(offset);
            					// Only NUMBER cells count, so the key-name row's text and any
            					// DATE, FORMULA or STRING cells in that column are left out.
            					if(cell != null && cell.getCellState().equals(ExcelCellState.NUMBER))
            					{
            						// Each value comes from getRowInteger at the same offset, and
            						// the running sum is cast to int.
            						iRatioTotal = (int)(iRatioTotal + excRecord.getRowInteger(offset));
            					}
            				}
            			}
            		}
            	}           
            	// A positive total replaces the table's earlier entry. A total of zero or below
            	// stores nothing and leaves any earlier entry in place.
            	if(iRatioTotal >= 1) mapRatio.put(key,iRatioTotal );  
            }
		}
		// Counts every table with a stored ratio, including entries left by earlier calls.
		return mapRatio.size();
	}
	/**
	 * 取表比率<安全>
	 * @param table_id 表ID号
	 * @return 比率, 没有则-1
	 * @note. 
	 */
	public int getTableRatio(int table_id)
	{
		// Stored totals are always at least 1, so -1 cannot be confused with a real ratio.
		if(mapRatio.isEmpty() == false && mapRatio.containsKey(table_id) == true)
		{
			return mapRatio.get(table_id);
		}
		return -1;
	}
	/**
	 * 取表比率<安全>
	 * @param table_name 表名称
	 * @return 比率, 没有则-1
	 * @note. 
	 */
	public int getTableRatio(String table_name)
	{
		// Resolves the name through the name map, then looks up the ratio under that ID; returns
		// -1 when either step fails.
		if(mapRatio.isEmpty() == false && 
	      excel_type_name_map.containsKey(table_name) == true && mapRatio.containsKey(excel_type_name_map.get(table_name)))
		{
			return mapRatio.get( excel_type_name_map.get(table_name) );
		}
		return -1;
	}
}
