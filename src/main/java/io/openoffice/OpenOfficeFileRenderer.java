package main.java.io.openoffice;

import com.opencsv.CSVWriter;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.Duration;

import main.java.model.FileConverterModel;
import main.java.ui.AppNotifications;

import org.jopendocument.dom.ODValueType;
import org.jopendocument.dom.spreadsheet.Cell;
import org.jopendocument.dom.spreadsheet.Range;
import org.jopendocument.dom.spreadsheet.Sheet;
import org.jopendocument.dom.spreadsheet.SpreadSheet;

/**
 * Is responsible for rendering OpenOffice spreadsheets to CSV, by the same rules as
 * ExcelFileRenderer.
 */
public class OpenOfficeFileRenderer {

	private static final String ROUTE_SHEET = "buerger_bus_route";
	private static final String STATIONS_SHEET = "buerger_bus_haltestellen";
	private static final String ZONE_STATIONS_SHEET = "buerger_bus_zone_haltestelle";
	private NumberFormat numberFormat = new DecimalFormat("#.####");
	/** Per sheet name, the columns (x) and rows (y) up to the last cell with content. */
	private Map<String, Point> usedSizes = new HashMap<>();

	/**
	 * Returns false only when the stations, route and zone stations sheets all have more than 4
	 * rows and their station names disagree. Otherwise it writes every sheet with more than 4 rows.
	 */
	public boolean convertToCSV(FileConverterModel converterModel, File file) throws IOException {
		List<Sheet> sheets = getSheets(file);
		Map<String, Sheet> dataSheets = new HashMap<>();
		int notEmptySheetsCount = 0;
		for (Sheet sheet : sheets) {
			Range usedRange = sheet.getUsedRange();
			Point usedSize = usedRange == null ? new Point()
					: new Point(usedRange.getEndPoint().x + 1, usedRange.getEndPoint().y + 1);
			usedSizes.put(sheet.getName(), usedSize);
			if (usedSize.y > 1) {
				notEmptySheetsCount++;
			}
			if (usedSize.y > 4) { // the first 4 rows are header lines
				dataSheets.put(sheet.getName(), sheet);
			}
		}
		if (dataSheets.containsKey(STATIONS_SHEET) && dataSheets.containsKey(ROUTE_SHEET)
				&& dataSheets.containsKey(ZONE_STATIONS_SHEET)
				&& !isStationsSynchronized(new AppNotifications(converterModel), dataSheets)) {
			return false;
		}
		for (Sheet sheet : sheets) {
			if (dataSheets.containsKey(sheet.getName())) {
				String fileNameAfterConversion = notEmptySheetsCount == 1
						? converterModel.getFileLocationAfterConversion(file)
						: converterModel.getSheetNameAsFileAfterConversion(sheet.getName());
				boolean isRouteFile = fileNameAfterConversion.contains(ROUTE_SHEET);
				CSVWriter writer = new CSVWriter(new OutputStreamWriter(
						new FileOutputStream(fileNameAfterConversion), "UTF8"), ';', '\0', "\r\n");
				try {
					if (isRouteFile) {
						writer.writeNext(new String[] {"===", converterModel.getRouteName(),
								converterModel.getRouteSelectedDays(), "", "==="});
					}
					for (int row = 4; row < usedSizes.get(sheet.getName()).y; row++) {
						List<String> line = readRow(sheet, row, isRouteFile);
						if (!line.isEmpty()) {
							writer.writeNext(line.toArray(new String[0]));
						}
					}
				} finally {
					writer.close();
				}
			}
		}
		return true;
	}

	/**
	 * Zone stations are checked against stations first, then route stations, and each failure
	 * notifies with the missing names.
	 */
	private boolean isStationsSynchronized(AppNotifications appNotifications, Map<String, Sheet> dataSheets) {
		Set<String> stations = getStations(dataSheets.get(STATIONS_SHEET), false);
		Set<String> zoneStations = getStations(dataSheets.get(ZONE_STATIONS_SHEET), false);
		zoneStations.removeAll(stations);
		if (!zoneStations.isEmpty()) {
			appNotifications.notifyUnsyncedStations(zoneStations.toArray());
			return false;
		}
		Set<String> routeStations = getStations(dataSheets.get(ROUTE_SHEET), true);
		routeStations.removeAll(stations);
		if (!routeStations.isEmpty()) {
			appNotifications.notifyUnsyncedRouteAndStations(routeStations);
			return false;
		}
		return true;
	}

	/**
	 * The names in column 0 from the fifth row on. In the route sheet a row holding only its first
	 * cell is a route name and not a station.
	 */
	private Set<String> getStations(Sheet sheet, boolean isRouteSheet) {
		Set<String> stations = new HashSet<>();
		for (int row = 4; row < usedSizes.get(sheet.getName()).y; row++) {
			List<String> line = readRow(sheet, row, false);
			if (!line.isEmpty() && !(isRouteSheet && line.size() == 1)) {
				stations.add(line.get(0));
			}
		}
		return stations;
	}

	/**
	 * A blank cell in column 0 ends the row. Other blanks become empty fields up to the row's last
	 * cell with content.
	 */
	private List<String> readRow(Sheet sheet, int row, boolean isTimeFormatCheckNeeded) {
		List<String> line = new ArrayList<String>();
		int lastColumnWithContent = -1;
		for (int column = 0; column < usedSizes.get(sheet.getName()).x; column++) {
			Cell<SpreadSheet> cell = sheet.getImmutableCellAt(column, row);
			if (cell.isEmpty()) {
				if (column == 0) {
					break;
				}
				line.add("");
			} else {
				line.add(getCellText(cell, isTimeFormatCheckNeeded && column > 0));
				lastColumnWithContent = column;
			}
		}
		return line.subList(0, lastColumnWithContent + 1);
	}

	/**
	 * Numbers keep up to four decimals, and those strictly between 0 and 1 are times of day, as
	 * are ODS time values: both give "HH:mm". In route files each non-word character of a text
	 * after column 0 becomes ':', so "08.15" gives "08:15".
	 */
	private String getCellText(Cell<SpreadSheet> cell, boolean isTimeFormatCheckNeeded) {
		ODValueType valueType = cell.getValueType();
		if (valueType == ODValueType.FLOAT || valueType == ODValueType.PERCENTAGE
				|| valueType == ODValueType.CURRENCY) {
			double value = ((Number) cell.getValue()).doubleValue();
			if (value > 0 && value < 1) {
				long minutes = (long) (value * 24 * 60 * 60 * 1000 + 0.5) / (60 * 1000);
				return String.format("%02d:%02d", minutes / 60, minutes % 60);
			}
			return numberFormat.format(value);
		} else if (valueType == ODValueType.TIME) {
			Duration time = (Duration) cell.getValue();
			return String.format("%02d:%02d", time.getHours(), time.getMinutes());
		} else if (isTimeFormatCheckNeeded) {
			return cell.getTextValue().replaceAll("[^\\w]", ":");
		}
		return cell.getTextValue();
	}

	public static List<Sheet> getSheets(File file) throws IOException {
		SpreadSheet spreadSheet = SpreadSheet.createFromFile(file);
		List<Sheet> sheets = new ArrayList<>();
		for (int sheetIndex = 0; sheetIndex < spreadSheet.getSheetCount(); sheetIndex++) {
			sheets.add(spreadSheet.getSheet(sheetIndex));
		}
		return sheets;
	}
}
