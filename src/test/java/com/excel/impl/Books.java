/*
 * Builds in-memory POI workbooks from arrays of cell values, one sheet per array. It can also
 * write them to a temporary file whose path the loader tests open. ITEMS and MONSTERS lay out
 * table headers, comment rows, end markers, blanks, errors, dates and formulas for the parser
 * cases those tests check.
 */
package com.excel.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.rules.TemporaryFolder;

/**
 * Writes test workbooks with POI. A sheet is given as rows of values: text, a number, a Date, a
 * formula as "=...", BLANK, ERROR, or null for no cell.
 */
public class Books {
	/**
	 * BLANK and ERROR are matched by identity, so only these exact objects produce a blank cell or
	 * an error cell.
	 */
	public static final Object BLANK = new Object();
	public static final Object ERROR = new Object();
	/**
	 * The tests format this fixed instant themselves and compare the result with what a record
	 * reads back.
	 */
	public static final Date DATE = new GregorianCalendar(2026, 0, 15, 9, 30, 5).getTime();

	/** Two tables and a comment row on the first sheet, a table of a used ID and a third table on the second. */
	public static final Object[][] ITEMS = {
		{"[BEGIN]", "Items", 1, 4},
		{"ID", "Name", "Price", "Ratio"},
		{"# comment", "Hidden", 1, 1},
		{1, "Sword", 120, 30},
		{2, "Shield", "# no price", 50},
		{3, "Potion", BLANK, 20},
		{4, "Axe", "[END]", 9},
		{5, "Bow", ERROR, 9},
		{"[END]"},
		{"[BEGIN]", "Skills", 2, 3},
		{"ID", "Name", "Power"},
		{1, "Slash", 60},
	};
	/**
	 * Copy reuses ID 1 and so gives way to Items. Monsters holds a date, a formula, a numeric
	 * string and a ratio in each row.
	 */
	public static final Object[][] MONSTERS = {
		{"[BEGIN]", "Copy", 1, 4},
		{"ID", "Name"},
		{1, "Copied"},
		{"[BEGIN]", "Monsters", 3, 4},
		{"ID", "Name", "Born", "Level", "Ratio"},
		{1, "Slime", DATE, "=1+2", 70},
		{2, "Goblin", DATE, "12", 30},
	};

	public static XSSFWorkbook book(Object[][]... sheets){
		XSSFWorkbook book = new XSSFWorkbook();
		CellStyle dateStyle = book.createCellStyle();
		// The date style makes POI treat the cell as date-formatted; without it the Date would
		// read back as a plain number.
		dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("m/d/yy h:mm"));
		for(Object[][] rows : sheets){
			Sheet sheet = book.createSheet();
			for(int r = 0; r < rows.length; r++){
				Row row = sheet.createRow(r);
				for(int c = 0; c < rows[r].length; c++){
					Object v = rows[r][c];
					// A null leaves no cell at all, whereas BLANK creates a cell that has no
					// value.
					if(v == null) continue;
					if(v == BLANK) row.createCell(c);
					else if(v == ERROR) row.createCell(c).setCellErrorValue(FormulaError.DIV0.getCode());
					else if(v instanceof Date){
						row.createCell(c).setCellValue((Date)v);
						row.getCell(c).setCellStyle(dateStyle);
					}
					else if(v instanceof Number) row.createCell(c).setCellValue(((Number)v).doubleValue());
					else if(((String)v).startsWith("=")) row.createCell(c).setCellFormula(((String)v).substring(1));
					else row.createCell(c).setCellValue((String)v);
				}
			}
		}
		return book;
	}

	public static String write(TemporaryFolder dir, Object[][]... sheets) throws IOException{
		File file = dir.newFile();
		// try-with-resources closes both the workbook and the stream once the file is written.
		try(XSSFWorkbook book = book(sheets); FileOutputStream out = new FileOutputStream(file)){
			book.write(out);
		}
		return file.getPath();
	}
}
