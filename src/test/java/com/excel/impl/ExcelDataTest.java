/*
 * Drives ExcelData on workbooks from Books and checks which tables, records and cells survive the
 * parsing rules. It also covers replacing or reloading the data, lookup by ID and name, ratio
 * totals, printing and clearing. Each test builds fresh files in its own temporary folder, so no
 * state passes between tests.
 */
package com.excel.impl;

import static org.junit.Assert.*;

import com.excel.ExcelAPI;
import com.excel.ExcelCellState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelDataTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * These three headers break the rules in turn: the name is a number, the ID is text, and the
	 * digit is missing.
	 */
	private static final Object[][] BAD_NAME = {{"[BEGIN]", 5, 1, 4}};
	private static final Object[][] BAD_ID = {{"[BEGIN]", "T", "x", 4}};
	private static final Object[][] NO_DIGIT = {{"[BEGIN]", "T", 1}};

	private ExcelData load() throws Exception{
		return new ExcelData(Books.write(dir, Books.ITEMS, Books.MONSTERS));
	}

	@Test
	public void loadsEveryTableOfEverySheet() throws Exception{
		ExcelData data = load();
		// Three tables load, Items, Skills and Monsters, because Copy shares ID 1 with Items and
		// is dropped.
		assertEquals(Integer.valueOf(3), data.getTableSize());
		ExcelTable items = data.getTable(1);
		assertEquals("Items", items.getTableName());
		// Column 0 holds the ID, so Name sits at index 1.
		assertEquals("Name", items.getTableColName(1));
		assertEquals("Sword", items.getTableRecordColString(1, "Name"));
		assertEquals("Slash", data.getTableName("Skills").getTableRecordColString(1, "Name"));
		ExcelRecord slime = data.getTableName("Monsters").getRecordID(1);
		// Born is column 2 and Level column 3. The formula keeps its text without the "=".
		assertEquals(ExcelCellState.DATE, slime.getCellData(2).getCellState());
		assertEquals(ExcelCellState.FORMULA, slime.getCellData(3).getCellState());
		assertEquals("1+2", slime.getCellData(3).getFormula());
	}

	@Test
	public void commentsMarkersBlanksAndErrorsEndOrDrop() throws Exception{
		ExcelTable items = load().getTable(1);
		// key-name row and records 1 to 5; the "#" row is dropped whole
		assertEquals(6, items.getRowSize());
		assertFalse(items.getTableTypeRecordMap().values().stream().anyMatch(r -> "Hidden".equals(r.getRowString(1))));
		// "#" elsewhere drops that cell only
		assertFalse(items.getRecordID(2).ContainsKey(2));
		assertEquals(50.0, items.getRecordID(2).getRowInteger(3), 0);
		// a blank, [END] or an error cell ends the row
		for(int idx = 3; idx <= 5; idx++)
			assertEquals(2, items.getRecordID(idx).getCellDataSize());
	}

	@Test
	public void firstTableOfAnIdIsKept() throws Exception{
		ExcelData data = load();
		assertEquals("Items", data.getTable(1).getTableName());
		assertNull(data.getTableName("Copy"));
		assertFalse(data.containskey("Copy"));
	}

	@Test
	public void loadExcelFileReplacesWhatWasLoaded() throws Exception{
		ExcelAPI api = load();
		// A successful load drops the earlier tables, so Skills, ID 2, is gone.
		assertTrue(api.loadExcelFile(Books.write(dir, Books.MONSTERS)));
		assertNull(api.getTable(2));
		assertEquals("Monsters", api.getTable(3).getTableName());
		assertFalse(api.loadExcelFile(dir.getRoot() + "/missing.xlsx"));
	}

	@Test
	public void eachHeaderErrorStopsTheLoad() throws Exception{
		for(Object[][] bad : new Object[][][] {BAD_NAME, BAD_ID, NO_DIGIT}){
			// The bad sheet sits between two good ones, and the tests expect nothing after it to
			// load.
			ExcelData data = new ExcelData(Books.write(dir, Books.ITEMS, bad, Books.MONSTERS));
			assertFalse(data.getOK());
			assertNull(data.getTableName("Monsters"));
			assertFalse(data.loadExcelFile(Books.write(dir, bad)));
			// The same bad sheet must also fail when it comes in as a held workbook through
			// setExcelbook and reloadExcelData.
			data.setExcelbook(Books.book(bad));
			assertFalse(data.reloadExcelData());
		}
	}

	@Test
	public void loadStateAndFileName() throws Exception{
		String file = Books.write(dir, Books.ITEMS);
		ExcelData data = new ExcelData(file);
		assertTrue(data.getOK());
		assertTrue(data.isOK());
		assertEquals(file, data.getFileName());
		String missing = dir.getRoot() + "/missing.xlsx";
		assertFalse(new ExcelData(missing).getOK());
		assertFalse(data.loadExcelFile(missing));
		// The failed load clears the OK state but still records the missing path as the file name.
		assertFalse(data.isOK());
		assertEquals(missing, data.getFileName());
		assertTrue(data.loadExcelFile(file));
		assertTrue(data.getOK());
	}

	@Test
	public void reloadRebuildsFromTheHeldWorkbook() throws Exception{
		ExcelData data = load();
		// After a load from a file, reload fails until setExcelbook supplies a workbook.
		assertFalse(data.reloadExcelData());
		data.setExcelbook(Books.book(Books.MONSTERS));
		assertTrue(data.reloadExcelData());
		assertTrue(data.getOK());
		// The rebuild starts empty, so Copy keeps ID 1 alongside Monsters and gives two tables.
		assertEquals(Integer.valueOf(2), data.getTableSize());
		assertEquals("Slime", data.getTableNameRecord("Monsters", 1).getRowString(1));
	}

	@Test
	public void findsTablesByIdAndName() throws Exception{
		ExcelData data = load();
		assertSame(data.getTable(2), data.getTableName("Skills"));
		assertTrue(data.containskey(2));
		assertTrue(data.containskey("Skills"));
		assertNull(data.getTable(9));
		assertNull(data.getTableName("None"));
		assertFalse(data.containskey(9));
		assertFalse(data.containskey("None"));
	}

	@Test
	public void ratioTotalsPerTable() throws Exception{
		ExcelData data = load();
		assertEquals(Integer.valueOf(2), data.CorrespondenceRatio("Ratio"));
		// records 3 to 5 end before their ratio cell
		assertEquals(30 + 50, data.getTableRatio(1));
		assertEquals(100, data.getTableRatio("Monsters"));
		// -1 marks a table without the column, or a name that is not found.
		assertEquals(-1, data.getTableRatio(2));
		assertEquals(-1, data.getTableRatio("None"));
	}

	@Test
	public void printsEachMapEntry() throws Exception{
		ExcelData data = load();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try{
			data.printTypeValueMap();
			data.printTypeNameMap();
			data.printTypeTableMap();
		}finally{
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed.contains("2 : Skills"));
		assertTrue(printed.contains("Skills : 2"));
		// Nine lines, one per table from each of the three maps.
		assertEquals(9, printed.trim().split("\\R").length);
	}

	@Test
	public void clearEmptiesAllThreeMaps() throws Exception{
		ExcelData data = load();
		data.hashMapClear();
		assertEquals(Integer.valueOf(0), data.getTableSize());
		assertTrue(data.getExcelTypeValue().isEmpty());
		assertTrue(data.getExcelTypeName().isEmpty());
	}
}
