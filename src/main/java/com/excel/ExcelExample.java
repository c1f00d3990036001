/*
 * Loads the workbook named on the command line through ExcelData and prints each table's name and
 * columns, then every record as column=value pairs, all sorted by ID. If a second argument is
 * given, it also prints how many tables have that column and each table's total for it. Exit
 * status 2 means no arguments were given and 1 means the load failed.
 */
package com.excel;

import com.excel.impl.ExcelData;
import com.excel.impl.ExcelRecord;
import com.excel.impl.ExcelTable;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Plays the part of the program that loads this plug-in: loads a workbook, prints its tables and
 * records and, given a column name, the ratio total of each table.
 * Usage: ExcelExample workbook.xlsx [ratioColumn]
 */
public class ExcelExample {
	public static void main(String[] args){
		if(args.length < 1){
			System.out.println("Usage: ExcelExample workbook.xlsx [ratioColumn]");
			System.exit(2);
		}
		ExcelData data = new ExcelData(args[0]);
		// The load state and file name are read through the ExcelAPI interface, while the listing
		// methods are called on the ExcelData class.
		ExcelAPI api = data;
		if(api.getOK() == false){
			System.out.println("Could not load " + api.getFileName() + " (missing file or bad table header)");
			System.exit(1);
		}
		System.out.println("Loaded " + api.getFileName() + ": " + data.getTableSize() + " tables");
		// Copying into a TreeMap sorts the table IDs in ascending order, and the same set is
		// reused for the ratio listing.
		Set<Integer> ids = new TreeMap<>(data.getExcelTypeValue()).keySet();
		for(Integer id : ids){
			ExcelTable table = api.getTable(id);
			System.out.println("Table " + id + " " + table.getTableName() + " columns " + new TreeMap<>(table.getTableTypeOffsetMap()).values());
			for(Map.Entry<Integer, ExcelRecord> entry : new TreeMap<>(table.getTableTypeRecordMap()).entrySet()){
				// Entry 0 is skipped so that only records with IDs from 1 upward are printed.
				if(entry.getKey() == 0) continue;
				StringBuilder line = new StringBuilder("  record " + entry.getKey() + ":");
				// Columns are sorted by index, and getTableColName turns each index into its
				// header name.
				for(Integer col : new TreeMap<>(entry.getValue().getRecordRowMap()).keySet())
					line.append(" ").append(table.getTableColName(col)).append("=").append(entry.getValue().getRowString(col));
				System.out.println(line);
			}
		}
		if(args.length > 1){
			// The tests expect CorrespondenceRatio to return the number of tables that have the
			// column. It runs before getTableRatio both here and in the tests, and getTableRatio
			// takes no column name.
			System.out.println("Tables with a " + args[1] + " total: " + data.CorrespondenceRatio(args[1]));
			for(Integer id : ids)
				System.out.println("  " + api.getTable(id).getTableName() + " " + args[1] + " total " + data.getTableRatio(id));
		}
	}
}
