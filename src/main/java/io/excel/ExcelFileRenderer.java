/*
 * Writes each sheet of an .xls or .xlsx workbook as a semicolon-separated UTF-8 CSV file, skipping
 * the four header rows at the top of each sheet. When the route, stations and zone-stations sheets
 * all hold data, it first checks that every station they name is listed in the stations sheet, and
 * writes nothing if one is not. The sheets found for that check and the route flag live in fields
 * shared by the methods, so only one conversion may run at a time.
 */
package main.java.io.excel;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.java.model.FileConverterModel;
import main.java.model.InputFileType;
import main.java.ui.AppNotifications;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joda.time.DateTime;

/**
 * Is responsible for rendering excel files to CSV.
 * 
 */

public class ExcelFileRenderer {
	
	private static final String ROUTE_SHEET = "buerger_bus_route";
	private static final String STATIONS_SHEET = "buerger_bus_haltestellen";
	private static final String ZONE_STATIONS_SHEET = "buerger_bus_zone_haltestelle";
	private ExcelWorkbookHandler excelWorkbookHandler = new ExcelWorkbookHandler();
	private NumberFormat numberFormat = new DecimalFormat("#.####");
	/**
	 * Set only while the route file is written, so writeStringValueToLine rewrites time strings in
	 * that file alone.
	 */
	private boolean isTimeFormatCheckNeeded = false;
	private AppNotifications appNotifications;
	private FileConverterModel converterModel;
	/**
	 * Set by isSyncPossible, and read by the sync methods only after it has found all three sheets
	 * in the current workbook.
	 */
	private Sheet stationsSheetForSync;
	private Sheet routeSheetForSync;
	private Sheet zoneStationsSheetForSync;
	

	public boolean convertToCSV(FileConverterModel converterModel,
			File file, InputFileType inputFileType) throws IOException {
		this.converterModel = converterModel;
		this.appNotifications = new AppNotifications(converterModel);
		// For .xls the model opens the stream and readWorkbook closes it; .xlsx is copied into an
		// in-memory .xls workbook, so both paths give the same cell types.
		List<Sheet> inputSheets = getSheets(getWorkbook(file, inputFileType));		
		// Without all three sheets the check is skipped and every sheet is written.
		if (isSyncPossible(inputSheets)) {
			if (!isStationsSynchronized()) {
				return false;
			}
		}
		processSheetRows(file, inputSheets);
		
		return true;
	}

	private void processSheetRows(File file, List<Sheet> inputSheets) throws IOException {
		for (int i = 0; i < inputSheets.size(); i++) {
			Sheet inputSheet = inputSheets.get(i);
			String fileNameAfterConversion = getFileNameAfterConversion(converterModel,
					file, inputSheet, inputSheets);

			// Physical rows count only rows that exist, so four header rows plus any one later row
			// are enough.
			if (inputSheet.getPhysicalNumberOfRows() > 4) { // the first 4 rows are header lines

				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						new FileOutputStream(fileNameAfterConversion), "UTF8");
				// opencsv treats '\0' as no quote character, so fields are written unquoted.
				CSVWriter writer = new CSVWriter(outputStreamWriter, ';', '\0', "\r\n");

				try {
					if (fileNameAfterConversion.contains(ROUTE_SHEET)) {
						writer.writeNext(generateRouteFileHeader());
						isTimeFormatCheckNeeded = true;
					}

					// Rows that were never written are missing, so the last row index is the bound.
					for (int j = 4; j <= inputSheet.getLastRowNum(); j++) {
						if (inputSheet.getRow(j) != null) {
							processRow(inputSheet, writer, j);
						}
					}
				} finally {
					// Cleared in finally so that a failure while writing the route file leaves no
					// time rewriting on for later sheets.
					isTimeFormatCheckNeeded = false;
					writer.close();
				}
			}
		}
	}
	
	private boolean isSyncPossible(List<Sheet> inputSheets) {
		boolean isStationsSheetPresent = false;
		boolean isRouteSheetPresent = false;
		boolean isZoneStationsSheetPresent = false;
		for (Sheet sheet : inputSheets) {
			if (isStationsSheetPresent && isRouteSheetPresent && isZoneStationsSheetPresent) {
				break;
			}
			String sheetName = sheet.getSheetName();
			boolean isSheetNotEmpty = sheet.getPhysicalNumberOfRows() > 4;
			if (STATIONS_SHEET.equals(sheetName) && isSheetNotEmpty) {
				isStationsSheetPresent = true;
				stationsSheetForSync = sheet;
			}
			if (ROUTE_SHEET.equals(sheetName) && isSheetNotEmpty) {
				isRouteSheetPresent = true;
				routeSheetForSync = sheet;
			}
			if (ZONE_STATIONS_SHEET.equals(sheetName) && isSheetNotEmpty) {
				isZoneStationsSheetPresent = true;
				zoneStationsSheetForSync = sheet;
			}
		}
		if (isStationsSheetPresent && isRouteSheetPresent && isZoneStationsSheetPresent) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Zone stations are checked first, and route stations only when every zone station is listed,
	 * so at most one notification appears per call.
	 */
	private boolean isStationsSynchronized() {
		List<Set<String>> stationsAndUnsyncedStations = syncStationsAndZoneStationsSheets();
		Set<String> unsyncedStations = stationsAndUnsyncedStations.get(1);
		if (unsyncedStations.isEmpty()) {
			Set<String> stations = stationsAndUnsyncedStations.get(0);
			Set<String> routeStations = syncRouteAndStationsSheets(stations);
			if (!routeStations.isEmpty()) {
				appNotifications.notifyUnsyncedRouteAndStations(routeStations);
				return false;
			}
			return true;
		} else {
			appNotifications.notifyUnsyncedStations(unsyncedStations.toArray());
			return false;
		}
	}

	/**
	 * Keeps the column 0 names of route rows past the header that are not blank and not a lone
	 * route name, then removes the listed stations; for example, rows Main St and Depot with
	 * stations {Main St} return {Depot}.
	 */
	private Set<String> syncRouteAndStationsSheets(Set<String> stations) {
		Set<String> routeStations = new HashSet<>();
		for (int i = 4; i <= routeSheetForSync.getLastRowNum(); i++) {
			Row row = routeSheetForSync.getRow(i);
			Cell cell = row == null ? null : row.getCell(0);
			if (cell != null) {
				if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
					if (!isRouteName(routeSheetForSync.getRow(i))) {
						routeStations.add(cell.getStringCellValue());
					}
				}
			}
		}
		routeStations.removeAll(stations);
		return routeStations;
	}
	
	private boolean isRouteName(Row row) {
		// a row that ends after its first cell is a route name and not a station
		if (row.getLastCellNum() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Index 0 holds every station name, and index 1 holds the zone-station names missing from it,
	 * which is empty when all are listed.
	 */
	private List<Set<String>> syncStationsAndZoneStationsSheets() {
		Set<String> stations = new HashSet<>();
		Set<String> zoneStations = new HashSet<>();
		List<Set<String>> stationsAndUnsyncedStations = new ArrayList<>();
		for (int i = 4; i <= stationsSheetForSync.getLastRowNum(); i++) {
			Row row = stationsSheetForSync.getRow(i);
			Cell cell = row == null ? null : row.getCell(0);
			if (cell != null) {
				if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
					stations.add(cell.getStringCellValue());
				}
			}
		}
		for (int i = 4; i <= zoneStationsSheetForSync.getLastRowNum(); i++) {
			Row row = zoneStationsSheetForSync.getRow(i);
			Cell cell = row == null ? null : row.getCell(0);
			if (cell != null) {
				if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
					zoneStations.add(cell.getStringCellValue());
				}
			}
		}
		zoneStations.removeAll(stations);
		stationsAndUnsyncedStations.add(stations);
		stationsAndUnsyncedStations.add(zoneStations);

		return stationsAndUnsyncedStations;
	}
	
	private String[] generateRouteFileHeader() {
		List<String> routeFileHeader = new ArrayList<String>();
		routeFileHeader.add("===");
		routeFileHeader.add(converterModel.getRouteName());
		routeFileHeader.add(converterModel.getRouteSelectedDays());
		routeFileHeader.add("");
		routeFileHeader.add("===");
		return routeFileHeader.toArray(new String[0]);
	}

	/**
	 * A blank cell in column 0, or any blank cell when column 0 is absent, ends the row. Other
	 * blanks, and cells never written when column 0 is present, become empty fields, and a row
	 * yielding nothing is not written.
	 */
	private void processRow(Sheet inputSheet, CSVWriter writer, int j) {
		List<String> line = new ArrayList<String>();
		for (int k = 0; k < inputSheet.getRow(j).getLastCellNum(); k++) {
			Cell cell = inputSheet.getRow(j).getCell(k);
			if (cell != null) {
				int cellType = cell.getCellType();
				if (cellType == Cell.CELL_TYPE_BLANK) {
					// Example: with A absent, B=X, C blank and D=Y, the row ends at C and writes
					// X; with A=X, B blank and C=Y, it writes X;;Y; a blank A writes nothing.
					if (inputSheet.getRow(j).getCell(0) == null || cell.getColumnIndex() == 0) {
						break;
					}
				}
				processCell(line, cell, cellType);
			} else if (inputSheet.getRow(j).getCell(0) != null) {
				// Absent cells keep their column slot only when column 0 exists; otherwise later
				// values shift left.
				line.add("");
			}
		}
		if (!line.isEmpty()) {
			writer.writeNext(line.toArray(new String[0]));
		}
	}

	private void processCell(List<String> line, Cell cell, int type) {
		
		switch (type) {
		case Cell.CELL_TYPE_NUMERIC:
			writeCellValueToLine(cell, cell.getNumericCellValue(), line);
			break;
		case Cell.CELL_TYPE_STRING:
			writeCellValueToLine(cell, cell.getStringCellValue(), line);
			break;
		case Cell.CELL_TYPE_FORMULA:
			// Formula cells are written as their formula text, not as a computed value.
			writeCellValueToLine(cell, cell.getCellFormula(), line);
			break;
		case Cell.CELL_TYPE_BLANK:
			writeCellValueToLine(cell, "", line);
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			writeCellValueToLine(cell, cell.getBooleanCellValue(), line);
			break;
		case Cell.CELL_TYPE_ERROR:
			writeCellValueToLine(cell, cell.getErrorCellValue(), line);
			break;
		}
	}

	
	private String getFileNameAfterConversion(FileConverterModel converterModel, File file,
			Sheet inputSheet, List<Sheet> inputSheets) {
		// Here more than one physical row counts, a lower bar than the four needed for writing, so
		// a 10-row sheet beside a 3-row sheet gets a file named after its sheet rather than after
		// the input file.
		int notEmptySheetsCount = getNotEmptySheetsCount(inputSheets);
			String fileNameAfterConversion;
		if (notEmptySheetsCount == 1) {
			fileNameAfterConversion = converterModel.getFileLocationAfterConversion(file);
		} else {
			fileNameAfterConversion = converterModel.
					getSheetNameAsFileAfterConversion(inputSheet.getSheetName());
		}
		return fileNameAfterConversion;
	}

	private int getNotEmptySheetsCount(List<Sheet> inputSheets) {
		int notEmptySheetsCount = 0;
		for (Sheet sheet : inputSheets) {
			if (sheet.getPhysicalNumberOfRows() > 1) {
				notEmptySheetsCount++;
			}
		}
		return notEmptySheetsCount;
	}

	public void writeCellValueToLine(Cell cell, Object cellValue, List<String> line) {
		if (cellValue instanceof Double) {
			writeDoubleValueToLine(cell, cellValue, line);
		} else {
			writeStringValueToLine(cell, cellValue.toString(), line);
		}
	}

	private void writeDoubleValueToLine(Cell cell, Object cellValue, List<String> line) {
		Double doubleCellValue = (Double) cellValue;
		// A value strictly between 0 and 1 becomes an HH:mm time, so 0.3125 of a day is 07:30;
		// exact 0 and 1 become integers; other values keep up to four decimals, so 2.718281 gives
		// 2.7183 and 5.0 gives 5.
		if (doubleCellValue != 0 && doubleCellValue != 1) {
			if (doubleCellValue > 0 && doubleCellValue < 1) { // values between 0 and 1 are times of day
				// The date part is dropped, and seconds are cut off rather than rounded.
				Date date = cell.getDateCellValue();
				DateTime dateTime = new DateTime(date);
				String hourOfDay = String.valueOf(dateTime.getHourOfDay());
				String minuteOfHour = String.valueOf(dateTime.getMinuteOfHour());
				if (hourOfDay.length() == 1) {
					hourOfDay = "0" + hourOfDay;
				}
				if (minuteOfHour.length() == 1) {
					minuteOfHour = "0" + minuteOfHour;
				}
				line.add(hourOfDay + ":" + minuteOfHour);
			} else {
				// The decimal separator follows the default locale.
				line.add(numberFormat.format(doubleCellValue));
			}
		} else {
			line.add(String.valueOf(doubleCellValue.intValue()));
		}
	}

	private void writeStringValueToLine(Cell cell, String stringCellValue, List<String> line) {
		// Column 0 keeps its text; in later columns of the route file, every character other than
		// a letter, digit or underscore becomes a colon, so 7.30 becomes 7:30.
		if (isTimeFormatCheckNeeded && cell.getColumnIndex() > 0) {
			String fixedDepartureTime = stringCellValue.replaceAll("[^\\w]", ":");
			line.add(fixedDepartureTime);
		} else {
			line.add(stringCellValue);
		}
	}
	
	private Workbook getWorkbook(File file, InputFileType inputFileType) throws IOException {
		// Any type other than XLS is read as .xlsx.
		if (inputFileType == InputFileType.XLS) {
			return excelWorkbookHandler.readWorkbook(converterModel.openFile(file.getAbsolutePath()));
		} else {
			return excelWorkbookHandler.readXLSXWorkbookDataOnly(file);
		}
	}

	public static Workbook checkWorkbook(File file, InputFileType inputFileType, 
			ExcelWorkbookHandler excelWorkbookHandler, InputStream stream) throws IOException {
		if (inputFileType == InputFileType.XLS) {
			return excelWorkbookHandler.readWorkbook(stream);
		} else {
			return excelWorkbookHandler.readXLSXWorkbookDataOnly(file);
		}
	}

	/**
	 * Sheets come in workbook order.
	 */
	public static List<Sheet> getSheets(Workbook workbook) {
		List<Sheet> sheets = new ArrayList<>();
		for (int sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++) {
			sheets.add(workbook.getSheetAt(sheetIndex));
		}
		return sheets;
	}

}
