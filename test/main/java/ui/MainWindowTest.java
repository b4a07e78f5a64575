/*
 * Runs MainWindow against the German texts of the copied properties.xml and checks what the user
 * sees: texts at start, the notice and no window when properties.xml is missing, adding, refusing
 * and resetting files, each guard of convert, the CSV files from Excel workbooks and a station
 * check that stops the run. Dialog texts are compared as recorded by ConverterTestCase, title
 * first, in the order they appeared.
 */
package main.java.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.TransferHandler;

import main.java.execute.ConvertionDelegator;
import main.java.io.xml.PropertiesHandler;

import org.junit.Test;

public class MainWindowTest extends ConverterTestCase {

	private static final String DEFAULT_MESSAGE = "Dateien (.xls, .xlsx, .ods) hier ablegen";

	@Test
	public void startShowsTextsFromPropertiesAndWritesSettingsBack() throws Exception {
		assertTrue(mainWindow.isShowing());
		assertEquals("Bürgerbus-Konverter", mainWindow.getTitle());
		assertEquals(DEFAULT_MESSAGE, model.getFileDropField().getText());
		assertEquals("Konvertieren", model.getConvertButton().getText());
		// A fresh handler rereads properties.xml, so this passes only if the output path set in
		// setup was written to the file.
		assertEquals(outputFolder.getPath(), new PropertiesHandler().getAttributeValue("outputPath", model.getOs()));
	}

	@Test
	public void missingPropertiesFileIsNamedAndNoWindowOpens() throws Exception {
		// The window from setup is closed first so that the check below sees no showing window at
		// all.
		mainWindow.dispose();
		Files.delete(Paths.get("properties.xml"));
		run(() -> new MainWindow());
		assertEquals(List.of("Fehler: Datei properties.xml konnte nicht gefunden werden:\n"
				+ new File("properties.xml").getAbsolutePath()), dialogs);
		for (Window window : Window.getWindows()) {
			assertFalse(window.isShowing());
		}
	}

	@Test
	public void filesAreAddedOnceWhenSupportedAndReset() throws Exception {
		// b.txt is refused and the second a.xlsx is a duplicate; each gives one dialog, answered
		// with OK.
		run(() -> drop(new File("a.xlsx"), new File("b.txt"), new File("a.xlsx")));
		// Set before the click so that the file chooser the button opens is answered with c.ods,
		// which is never created.
		chosenFiles = new File[] {new File(folder.getRoot(), "c.ods")};
		run(() -> model.getOpenFileButton().doClick());
		assertEquals("a.xlsx\nc.ods", model.getFileDropField().getText());
		assertEquals(List.of("Fehler: Datei \"b.txt\" wird nicht unterstützt.",
				"Fehler: Datei \"a.xlsx\" wurde schon hinzugefügt."), dialogs);

		run(() -> model.getResetButton().doClick());
		assertEquals(DEFAULT_MESSAGE, model.getFileDropField().getText());
		assertTrue(model.getFilesForConversion().isEmpty());
	}

	private void drop(File... files) {
		TransferHandler transferHandler = model.getFileDropField().getTransferHandler();
		transferHandler.importData(new TransferHandler.TransferSupport(model.getFileDropField(), new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		}));
	}

	@Test
	public void convertIsGuarded() throws Exception {
		// Four runs, one notice each: no output path, no files, a file that is not a workbook and
		// an output folder that does not exist.
		model.setProperty("outputPath", model.getOs(), "");
		run(() -> model.getConvertButton().doClick());
		model.setProperty("outputPath", model.getOs(), outputFolder.getPath());
		run(() -> model.getConvertButton().doClick());
		Files.write(folder.newFile("broken.xls").toPath(), "no workbook".getBytes());
		model.setFileForConversion(new File(folder.getRoot(), "broken.xls"));
		run(() -> model.getConvertButton().doClick());
		// The broken file is removed so that the last run fails only on the missing output folder.
		model.resetFilesForConversion();
		model.setFileForConversion(makeWorkbook("stops.xls", "stops", new Object[][] {{"Markt"}}));
		model.setProperty("outputPath", model.getOs(), new File(folder.getRoot(), "missing").getPath());
		run(() -> model.getConvertButton().doClick());

		assertEquals("Fehler: Es ist kein Ausgabeordner eingestellt.", dialogs.get(0));
		assertEquals("Fehler: Es wurden keine Dateien hinzugefügt.", dialogs.get(1));
		assertTrue(dialogs.get(2), dialogs.get(2).startsWith("Fehler: Invalid header signature"));
		assertTrue(dialogs.get(3), dialogs.get(3).contains("missing/stops.csv (No such file or directory)"));
		assertEquals(4, dialogs.size());
	}

	@Test
	public void excelSheetsAreConvertedToCsvFiles() throws Exception {
		// 0.34375 of a day is 8.25 hours, so 08:15; 0.0 is not strictly between 0 and 1 and stays
		// 0. The null row is not written and gives no line, the middle null gives an empty field,
		// and notes has header rows only, so it yields no file.
		File lines = makeWorkbook("lines.xlsx",
				"stations", new Object[][] {{"Markt", 12.0, 0.34375}, null, {"Kirche", null, 3.0}},
				"fares", new Object[][] {{"Zone 1", 1.0, 0.0}},
				"notes", new Object[][] {});
		lines.setLastModified(0);
		model.setFileForConversion(lines);
		// stops.xls has one sheet with content, so its CSV is named after the file, not after the
		// sheet "only".
		model.setFileForConversion(makeWorkbook("stops.xls", "only", new Object[][] {{"Bahnhof", "Gleis 2"}}));
		run(() -> model.getConvertButton().doClick());

		assertEquals("Markt;12;08:15\r\nKirche;;3\r\n", readCsv("stations.csv"));
		assertEquals("the source is left unchanged", 0, lines.lastModified());
		assertEquals("Zone 1;1;0\r\n", readCsv("fares.csv"));
		assertEquals("Bahnhof;Gleis 2\r\n", readCsv("stops.csv"));
		assertEquals(3, outputFolder.list().length);
		assertEquals(List.of("Fertig: Die Dateien wurden konvertiert."), dialogs);
		assertEquals(DEFAULT_MESSAGE, model.getFileDropField().getText());
		assertTrue(model.getFilesForConversion().isEmpty());
	}

	@Test
	public void disagreeingStationsStopTheRun() throws Exception {
		Object[][] stations = {{"Markt", 1.0}, null, {"Kirche", 2.0}};
		model.setFileForConversion(makeWorkbook("zones.xlsx", "buerger_bus_haltestellen", stations,
				"buerger_bus_zone_haltestelle", new Object[][] {{"Markt"}, null, {"Schule"}},
				"buerger_bus_route", new Object[][] {{"Markt", "08.15"}}));
		// The delegator is called directly, so the route dialog is not involved; zones.xlsx fails
		// because Schule is not among the stations.
		run(() -> new ConvertionDelegator(model).delegate(mainWindow));
		// Here the zone station is known, and Linie 1, a row with only its first cell, is a route
		// name; Hafen is the missing station.
		model.setFileForConversion(makeWorkbook("route.xls", "buerger_bus_haltestellen", stations,
				"buerger_bus_zone_haltestelle", new Object[][] {{"Kirche"}},
				"buerger_bus_route", new Object[][] {{"Linie 1"}, {"Markt", "08.15"}, null, {"Hafen", "08.30"}}));
		run(() -> new ConvertionDelegator(model).delegate(mainWindow));

		assertEquals(List.of(
				"Diese Zonenhaltestellen fehlen in den Haltestellen:: [Schule]",
				"Fehler: Die Konvertierung wurde abgebrochen bei Datei zones.xlsx",
				"Diese Haltestellen der Route fehlen in den Haltestellen:: [Hafen]",
				"Fehler: Die Konvertierung wurde abgebrochen bei Datei route.xls"), dialogs);
		// The check runs before any sheet is written, so neither file leaves a CSV behind.
		assertEquals(0, outputFolder.list().length);
	}
}
