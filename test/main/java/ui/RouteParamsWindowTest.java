/*
 * Drives the window that asks for a route's name and weekdays, which the convert button opens for
 * a workbook with a buerger_bus_route sheet. Confirming valid input closes it and writes the CSV.
 * Invalid input keeps it open with an error, and cancelling leaves the file queued with no output.
 */
package main.java.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

public class RouteParamsWindowTest extends ConverterTestCase {

	private RouteParamsWindow routeParamsWindow;

	@Before
	public void openRouteWindow() throws Exception {
		model.setFileForConversion(makeWorkbook("buerger_bus_route.xlsx",
				"buerger_bus_route", new Object[][] {{"Linie 1"}, {"Markt", "08.15", 0.375}}));
		run(() -> model.getConvertButton().doClick());
		routeParamsWindow = model.getRouteParamsUIRenderer();
		// Every test below starts with this window showing and nothing converted yet.
		assertTrue(routeParamsWindow.isShowing());
	}

	@Test
	public void confirmedNameAndDaysHeadTheRouteFile() throws Exception {
		find(routeParamsWindow, JTextField.class).get(0).setText("Linie 1");
		// Ticking boxes 0 and 2 is expected to give Mo,Mi in the header line.
		find(routeParamsWindow, JCheckBox.class).get(0).setSelected(true);
		find(routeParamsWindow, JCheckBox.class).get(2).setSelected(true);
		run(() -> model.getRouteParamsConfirmButton().doClick());

		assertFalse(routeParamsWindow.isShowing());
		// The sheet's Linie 1 row stays as a data line under the header, and 0.375 is expected as
		// 09:00.
		assertEquals("===;Linie 1;Mo,Mi;;===\r\nLinie 1\r\nMarkt;08:15;09:00\r\n",
				readCsv("buerger_bus_route.csv"));
		assertEquals(List.of("Fertig: Die Dateien wurden konvertiert."), dialogs);
	}

	@Test
	public void blankNameOrCancelConvertsNothing() throws Exception {
		// A name of only a space counts as blank, so confirming is rejected even with a day
		// ticked.
		find(routeParamsWindow, JTextField.class).get(0).setText(" ");
		find(routeParamsWindow, JCheckBox.class).get(0).setSelected(true);
		run(() -> model.getRouteParamsConfirmButton().doClick());
		assertTrue(routeParamsWindow.isShowing());
		assertEquals(List.of("Fehler: Bitte den Namen der Route und mindestens einen Tag angeben."), dialogs);

		run(() -> model.getRouteParamsCancelButton().doClick());
		assertFalse(routeParamsWindow.isShowing());
		assertEquals(0, outputFolder.list().length);
		// Cancel leaves the workbook in the model's list of files for conversion.
		assertEquals(1, model.getFilesForConversion().size());
	}
}
