/*
 * Holds one worksheet: its name, id and first data row, a two-way mapping between column names and
 * column offsets, and its rows as ExcelRecord objects keyed by record index. The row lookups first
 * reduce the row index modulo the record limit that setTableDigit derives. They then turn the
 * column name into an offset and read the cell from the record. setTableDigit must run before any
 * such lookup, because the limit starts at 0 and the modulo would then throw ArithmeticException.
 */
package com.excel.impl;

import com.excel.ExcelCellState;
import com.excel.ExcelCore;

import java.util.concurrent.ConcurrentHashMap;

import net.xeoh.plugins.base.annotations.PluginImplementation;

@PluginImplementation
public class ExcelTable implements ExcelCore{
	
	//table name 
	private String m_strTableName = null;
	public String getTableName() {
		return m_strTableName;
	}
	
	public void setTableName(String TableName){
		this.m_strTableName = TableName;
	}
	
	//sheet id
	private Integer m_iTableID=0;
	public void setTableID(Integer iID){
		this.m_iTableID = iID;
	}

	/**
	 * @return the m_iTableID
	 */
	public Integer getTableID() {
		return m_iTableID;
	}
	
	//sheet digit id
	private Integer m_iTableDigit=4;
	/**
	 * With digit 4 the loop runs three times (1, 10, 100, 1000), so the limit becomes 1000. A
	 * digit of 1 or less leaves the limit at 1.
	 */
	public void setTableDigit(Integer iDigit){
		this.m_iTableDigit = iDigit;
		
		// record limit is 10^(digit-1)
		this.m_iRecordLimit = 1;
		for (int i=1;i<this.m_iTableDigit;i++)
			this.m_iRecordLimit*=10;
	}
	
	/**
	 * @return the m_iTableDigit
	 */
	public Integer getTableDigit() {
		return m_iTableDigit;
	}
	
	
	/**
	 * Stays 0 until setTableDigit is called.
	 */
	private Integer m_iRecordLimit = 0; 
	 
	public Integer getRecordLimit(){
		return m_iRecordLimit;
	}
	
	
	private Integer m_iBeginRow = 0;
	public Integer getBeginRow() { 
		return m_iBeginRow;   
	}
	
	public void setBeginRow(Integer m_iBeginRow) {
		this.m_iBeginRow = m_iBeginRow; 
	}
	
	//列名与列偏移
	private ConcurrentHashMap<String,Integer> table_type_name_map = new ConcurrentHashMap<String,Integer>();
	/**
	 * Returns -1 for an unknown name, whereas getColKeyIndex and getTablieColOffset return null.
	 */
	public Integer FindKeyIndex(String key){    
		if (table_type_name_map.containsKey(key))
			return table_type_name_map.get(key);
		else
			return -1;
	}
	
	public ConcurrentHashMap<String,Integer> getColTypeName(){
		return table_type_name_map;
	}
	
	public void setMapColTypeName(ConcurrentHashMap<String,Integer> map){
		this.table_type_name_map = map;
	}
	
	/**
	 * Same effect as addTableColName with the arguments swapped. Reusing a name keeps the old
	 * offset entry: adding ("A",1) and then ("A",2) leaves both 1 and 2 mapped to "A".
	 */
	public void addRecordKeyName(String strKey,Integer iCol){
		table_type_name_map.put(strKey,iCol);
		
		table_type_offset_map.put(iCol, strKey);
	} 
	
	//列偏移与列名
	private ConcurrentHashMap<Integer,String> table_type_offset_map = new ConcurrentHashMap<Integer,String>();
	public ConcurrentHashMap<Integer,String> getTableTypeOffsetMap(){
		return table_type_offset_map;
	}
	
	public void setTableTypeOffsetMap(ConcurrentHashMap<Integer,String> map){
		this.table_type_offset_map = map;
	}
	
	public void addTableColName(Integer iIdx,String colName){
		table_type_offset_map.put(iIdx,colName);
		table_type_name_map.put(colName,iIdx);		
	}
	
	public String getTableColName(Integer iIdx){
		return table_type_offset_map.get(iIdx);
	}
	
	public Integer getTablieColOffset(String colName){
		return table_type_name_map.get(colName);
	}

	
	//key:record index ,value:record
	public ConcurrentHashMap<Integer, ExcelRecord> table_type_record_map = new  ConcurrentHashMap<Integer, ExcelRecord>();
	
	public ConcurrentHashMap<Integer, ExcelRecord> getTableTypeRecordMap(){
		return table_type_record_map;
	}
	
	public void setTableTypeRecordMap(ConcurrentHashMap<Integer, ExcelRecord> map){
		this.table_type_record_map = map;
	}
	
	public void setTableRecord(Integer key, ExcelRecord record){
		table_type_record_map.put(key, record);
	}
	  
	public ExcelRecord getTableRecord(Integer key){
		return table_type_record_map.get(key);
	}
	
	public boolean containsKey(Integer key){
		return table_type_record_map.containsKey(key);
	}
	
	public Integer getColKeyIndex(String colKey){
		return table_type_name_map.get(colKey);
	}
	
	public String getTableRecordColString(Integer rowIdx,String colKey){
		
		// Row indexes wrap around the limit, so with a limit of 1000, row 2005 reads record 5. A
		// negative index gives a negative key, since Java's remainder keeps the sign.
		rowIdx = rowIdx % m_iRecordLimit;
		
		ExcelRecord objRecord = table_type_record_map.get(rowIdx);
		
		if (objRecord != null){
			Integer iKeyIdx = table_type_name_map.get(colKey);
			if (iKeyIdx != null && objRecord.ContainsKey(iKeyIdx))
				return objRecord.getRowString(iKeyIdx);
		}
		
		// A missing record, column or cell yields the literal text "NULL", not null.
		return "NULL";
	}
	
	public ExcelCell getTableRecordColData(Integer rowIdx,String colKey){
		
		// Returns null for a missing record or column. It also returns null for an absent cell,
		// because the record's map lookup gives null.
		rowIdx = rowIdx % m_iRecordLimit;
		
		ExcelRecord objRecord = table_type_record_map.get(rowIdx);
		
		if (objRecord != null){
			Integer iKeyIdx = table_type_name_map.get(colKey);
			if (iKeyIdx != null)
				return objRecord.getCellData(iKeyIdx);
		}
		
		return null;
	}
	
	/**
	 * Signals failure through the return value. It gives -1 for a missing record or for any
	 * exception, a zero limit included. It gives 0 for an unknown column, a missing cell or a cell
	 * that is not NUMBER.
	 */
	public double getTableRecordColInteger(Integer rowIdx,String colKey){
		
		try{
			rowIdx = rowIdx % m_iRecordLimit;
			
			if (!table_type_record_map.containsKey(rowIdx)) {
				return -1;	
			}
			
			ExcelRecord objRecord = table_type_record_map.get(rowIdx);
			
			if (objRecord == null) {
				return -1;
			}
			
			if (!table_type_name_map.containsKey(colKey))
				return 0;
			
			Integer iKeyIdx = table_type_name_map.get(colKey);
			
			if (!objRecord.ContainsKey(iKeyIdx)) return 0;
			
			ExcelCell cell = objRecord.getCellData(iKeyIdx);
			
			if (cell==null) return 0;
			
			if (!cell.getCellState().equals(ExcelCellState.NUMBER)) return 0;
			
			return cell.getlNumber(); 
		}
		catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Looks up the exact key with no modulo, unlike the row lookups above.
	 */
	public ExcelRecord getRecordID(Integer iIdx){
		
		return getTableRecord(iIdx);
	}
	
	/**
	 * Counts the stored records, which is not the same as the highest record index.
	 */
	public int getRowSize(){
		return table_type_record_map.size();
	}
}
