/*
 * Checks ExcelTable and ExcelData lookups on the same two-sheet workbook, loaded anew before each
 * test. The lookups cover records by table and row, cell values by column name with their
 * fallbacks for a missing row or column, row numbers that wrap by the table's digit, and the maps
 * between column names and indexes.
 */
package com.excel.impl;

import static org.junit.Assert.*;

import com.excel.ExcelCellState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTableTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ExcelData data;

	@Before
	public void load() throws Exception{
		data = new ExcelData(Books.write(dir, Books.ITEMS, Books.MONSTERS));
	}

	@Test
	public void findsRecordsByTableAndIndex(){
		ExcelTable monsters = data.getTable(3);
		// All four lookups must return the same ExcelRecord object, not copies of it.
		ExcelRecord goblin = data.getTableRecordIndex(3, 2);
		assertSame(goblin, data.getTableNameRecord("Monsters", 2));
		assertSame(goblin, monsters.getRecordID(2));
		assertSame(goblin, monsters.getTableRecord(2));
		assertTrue(monsters.containsKey(2));
		assertFalse(monsters.containsKey(3));
		// The count is three: the key-name row plus Slime and Goblin.
		assertEquals(3, monsters.getRowSize());
		assertNull(data.getTableRecordIndex(9, 1));
		assertNull(data.getTableNameRecord("None", 1));
		assertNull(monsters.getRecordID(3));
	}

	@Test
	public void readsValuesByRowAndColumnName(){
		ExcelTable monsters = data.getTable(3);
		assertEquals("Goblin", monsters.getTableRecordColString(2, "Name"));
		assertEquals(ExcelCellState.STRING, monsters.getTableRecordColData(2, "Name").getCellState());
		assertEquals(30.0, monsters.getTableRecordColInteger(2, "Ratio"), 0);
		// A missing row or column gives the text "NULL" from the String getter and null from the
		// data getter.
		assertEquals("NULL", monsters.getTableRecordColString(5, "Name"));
		assertNull(monsters.getTableRecordColData(5, "Name"));
		assertEquals("NULL", monsters.getTableRecordColString(2, "None"));
		assertNull(monsters.getTableRecordColData(2, "None"));
		// the blank in Potion's row leaves it without a Ratio cell
		assertEquals("NULL", data.getTable(1).getTableRecordColString(3, "Ratio"));
		// A missing row reads as -1, but a missing column or a non-numeric cell such as "Goblin"
		// reads as 0.
		assertEquals(-1.0, monsters.getTableRecordColInteger(5, "Ratio"), 0);
		assertEquals(0.0, monsters.getTableRecordColInteger(2, "None"), 0);
		assertEquals(0.0, monsters.getTableRecordColInteger(2, "Name"), 0);
	}

	@Test
	public void rowWrapsByTheRecordLimit(){
		// digit 4 gives a limit of 1000, digit 3 a limit of 100
		assertEquals("Goblin", data.getTable(3).getTableRecordColString(1002, "Name"));
		assertEquals(30.0, data.getTable(3).getTableRecordColInteger(2002, "Ratio"), 0);
		assertEquals("Slash", data.getTable(2).getTableRecordColString(101, "Name"));
	}

	@Test
	public void columnNamesAndOffsets(){
		ExcelTable items = data.getTable(1);
		// Ratio sits at index 3, and an unknown name gives -1.
		assertEquals(Integer.valueOf(3), items.FindKeyIndex("Ratio"));
		assertEquals(Integer.valueOf(-1), items.FindKeyIndex("None"));
		// addRecordKeyName takes the name first, while addTableColName takes the index first.
		items.addRecordKeyName("Weight", 4);
		items.addTableColName(5, "Color");
		assertEquals("Weight", items.getTableColName(4));
		assertEquals(Integer.valueOf(5), items.getTablieColOffset("Color"));
		assertEquals(Integer.valueOf(4), items.getColKeyIndex("Weight"));
	}
}
