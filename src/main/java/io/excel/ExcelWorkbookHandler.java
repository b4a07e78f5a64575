/*
 * Loads spreadsheet files into Apache POI workbooks in the .xls model. .xls streams are parsed
 * directly, while .xlsx files are copied cell by cell into a new in-memory .xls workbook. Only
 * values and formula text are copied, not styles, merged regions or other sheet settings, so
 * callers see one workbook type whatever the input.
 */
package main.java.io.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Is responsible for handling read/write using POI API.
 * 
 */

public class ExcelWorkbookHandler {
	
	/**
	 * The stream is closed even when parsing fails; a failure while closing is only logged, while
	 * a parse failure propagates.
	 */
	public Workbook readWorkbook(InputStream in) throws IOException {
        HSSFWorkbook workbook = null;

		try {
			workbook = new HSSFWorkbook(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Logger.getLogger("Logger").log(Level.INFO,
							"Error reading workbook.",
							e);
				}
			}
		}
        return workbook;
    }	

	public HSSFWorkbook readXLSXWorkbookDataOnly(File xlsxFile) throws IOException {
		OPCPackage pkg;
		try {
			// Read only, so that closing it never writes the source file back.
			pkg = OPCPackage.open(xlsxFile, PackageAccess.READ);
		} catch (InvalidFormatException e) {
			// Wrapped so that callers handle a single checked exception type.
			throw new IOException(e);
		}
		XSSFWorkbook xssfWorkbook = new XSSFWorkbook(pkg);
		HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
		try {
			for (int sheetIndex = 0; sheetIndex < xssfWorkbook.getNumberOfSheets(); 
					sheetIndex++) {
				Sheet xssfSheet = xssfWorkbook.getSheetAt(sheetIndex);
				HSSFSheet hssfSheet = hssfWorkbook.createSheet(xssfSheet.getSheetName());
				// Row and column indices are kept, so gaps stay gaps; rows or columns beyond the
				// .xls limits of 65,536 rows or 256 columns make the copy throw.
				for (Row row : xssfSheet) { // For each cell, set the value to the HSSFWorkbook... DATA
										  // ONLY!
					Row newRow = hssfSheet.createRow(row.getRowNum());
					for (Cell cell : row) {
						// Blank cells match no case and stay as the newly created blank cell, so
						// the renderer's end-of-row checks still see them.
						Cell newCell = newRow.createCell(cell.getColumnIndex());
						int type = cell.getCellType();
						switch (type) {
						case Cell.CELL_TYPE_STRING:
							newCell.setCellValue(cell.getStringCellValue());
							break;
						case Cell.CELL_TYPE_NUMERIC:
							newCell.setCellValue(cell.getNumericCellValue());
							break;
						case Cell.CELL_TYPE_FORMULA:
							newCell.setCellFormula(cell.getCellFormula());
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							newCell.setCellValue(cell.getBooleanCellValue());
							break;
						case Cell.CELL_TYPE_ERROR:
							newCell.setCellErrorValue(cell.getErrorCellValue());
							break;
						}
					}
				}
			}
		} finally {
			// The source is closed once copied, or when copying fails, and the returned workbook
			// does not depend on it.
			xssfWorkbook.close();
		}
		return hssfWorkbook; 
	}
   
}
