/*
 * Checks how ExcelRecord stores typed ExcelCell objects and converts them to text and numbers by
 * cell state. It also checks that ExcelCell changes state when set as a formula and keeps that
 * state through clone.
 */
package com.excel.impl;

import static org.junit.Assert.*;

import com.excel.ExcelCellState;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ExcelRecordTest {
	@Test
	public void readsCellsByState() throws Exception{
		ExcelRecord record = new ExcelRecord();
		assertTrue(record.setCellData(0, new ExcelCell(ExcelCellState.NUMBER, 3.0)));
		assertTrue(record.setCellData(1, new ExcelCell(ExcelCellState.DATE, Books.DATE)));
		assertTrue(record.setCellData(2, new ExcelCell(ExcelCellState.STRING, "12")));
		assertTrue(record.setCellData(3, new ExcelCell(ExcelCellState.BOOLEAN, true)));
		// A null cell is refused, so index 4 stays empty.
		assertFalse(record.setCellData(4, null));
		assertEquals("3.0", record.getRowString(0));
		assertEquals(3.0, record.getRowInteger(0), 0);
		// Dates print in MM/dd/yyyy HH:mm:ss form and read as a number in epoch milliseconds.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Books.DATE), record.getRowString(1));
		assertEquals(Books.DATE.getTime(), record.getRowInteger(1), 0);
		// A numeric string is parsed, while a boolean gives "" as text and -1 as a number.
		assertEquals(12.0, record.getRowInteger(2), 0);
		assertEquals("", record.getRowString(3));
		assertEquals(-1.0, record.getRowInteger(3), 0);
		assertNull(record.getCellData(4));
	}

	@Test
	public void cellsCarryStateAndClone() throws Exception{
		ExcelCell cell = new ExcelCell(ExcelCellState.EMPTY, null);
		// Setting a formula switches the cell from EMPTY to FORMULA.
		cell.setFormulaCell("A1+1");
		assertEquals(ExcelCellState.FORMULA, cell.getCellState());
		ExcelCell copy = (ExcelCell)cell.clone();
		assertNotSame(cell, copy);
		assertEquals(ExcelCellState.FORMULA, copy.getCellState());
		assertEquals("A1+1", copy.getFormula());
		assertEquals(ExcelCellState.ERROR, new ExcelCell(ExcelCellState.ERROR, null).getCellState());
	}
}
