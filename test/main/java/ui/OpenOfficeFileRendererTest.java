/*
 * Runs the conversion of OpenDocument spreadsheets end to end through ConvertionDelegator and
 * checks the CSV files and dialogs that result. One CSV is expected per non-empty sheet, with a
 * route sheet headed by the model's route name and days, while a station mismatch aborts the file
 * before anything is written.
 */
package main.java.ui;

import static org.junit.Assert.assertEquals;

import java.text.DecimalFormat;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import main.java.execute.ConvertionDelegator;

import org.junit.Test;

public class OpenOfficeFileRendererTest extends ConverterTestCase {

	@Test
	public void odsSheetsAreConvertedToCsvFiles() throws Exception {
		// Row two starts with a null cell and is expected to be dropped, and the empty notes sheet
		// yields no file, hence two outputs.
		model.setFileForConversion(makeWorkbook("lines.ods",
				"stations", new Object[][] {{"Markt", 12.0, 0.34375, 3.14159}, {null, "ignored"}, {"Kirche", null, "Nord"}},
				"buerger_bus_route", new Object[][] {{"Markt", "08.15", DatatypeFactory.newInstance().newDuration("PT9H5M0S")}},
				"notes", new Object[][] {}));
		model.setRouteName("Linie 1");
		model.setRouteSelectedDays("Mo,Di");
		run(() -> new ConvertionDelegator(model).delegate(mainWindow));

		// Whole numbers lose their decimals, 0.34375 is expected as 08:15 and pi is cut to four
		// places, with the separator taken from the default locale.
		assertEquals("Markt;12;08:15;" + new DecimalFormat("#.####").format(3.1416) + "\r\nKirche;;Nord\r\n",
				readCsv("stations.csv"));
		// The duration PT9H5M0S is expected as 09:05, and the string 08.15 as 08:15.
		assertEquals("===;Linie 1;Mo,Di;;===\r\nMarkt;08:15;09:05\r\n", readCsv("buerger_bus_route.csv"));
		assertEquals(2, outputFolder.list().length);
		assertEquals(List.of("Fertig: Die Dateien wurden konvertiert."), dialogs);
	}

	@Test
	public void disagreeingOdsStationsStopTheRun() throws Exception {
		model.setFileForConversion(makeWorkbook("route.ods",
				"buerger_bus_haltestellen", new Object[][] {{"Markt", 1.0}, {"Kirche", 2.0}},
				"buerger_bus_zone_haltestelle", new Object[][] {{"Kirche"}},
				"buerger_bus_route", new Object[][] {{"Linie 1"}, {"Markt", "08.15"}, {"Hafen", "08.30"}}));
		run(() -> new ConvertionDelegator(model).delegate(mainWindow));

		assertEquals(List.of("Diese Haltestellen der Route fehlen in den Haltestellen:: [Hafen]",
				"Fehler: Die Konvertierung wurde abgebrochen bei Datei route.ods"), dialogs);
		assertEquals(0, outputFolder.list().length);
	}
}
