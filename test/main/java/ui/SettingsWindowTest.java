/*
 * Checks that the settings window saves changes only on OK and that saved values take effect. A
 * new output folder is used by the next conversion. A new language shows up once the main window
 * is rebuilt, while cancelling the confirmation keeps the old one.
 */
package main.java.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

public class SettingsWindowTest extends ConverterTestCase {

	private SettingsWindow settingsWindow;

	@Before
	public void openSettingsWindow() throws Exception {
		run(() -> model.getSettingsButton().doClick());
		settingsWindow = model.getSettingsWindow();
	}

	@Test
	public void savedOutputPathIsWhereConversionWrites() throws Exception {
		File otherFolder = folder.newFolder("other");
		// Set before the click, so the chooser behind Ändern answers with otherFolder.
		chosenFiles = new File[] {otherFolder};
		run(() -> button(settingsWindow, "Ändern").doClick());
		run(() -> button(settingsWindow, "OK").doClick());
		model.setFileForConversion(makeWorkbook("stops.xls", "stops", new Object[][] {{"Markt"}}));
		run(() -> model.getConvertButton().doClick());

		assertEquals(List.of("stops.csv"), List.of(otherFolder.list()));
		// Once another folder is saved, nothing may land in the default output folder.
		assertEquals(0, outputFolder.list().length);
	}

	@Test
	public void changedLanguageIsSavedOnlyWhenConfirmed() throws Exception {
		find(settingsWindow, JComboBox.class).get(0).setSelectedIndex(1);
		// The extra argument answers the confirmation with cancel, so the stored language must
		// stay de.
		run(() -> button(settingsWindow, "OK").doClick(), JOptionPane.CANCEL_OPTION);
		assertEquals("de", model.getProperty("language", "value"));

		run(() -> model.getSettingsButton().doClick());
		find(model.getSettingsWindow(), JComboBox.class).get(0).setSelectedIndex(1);
		run(() -> button(model.getSettingsWindow(), "OK").doClick());
		// The test disposes the window and builds a new one before checking the strings, because
		// the new language takes effect only at the next start.
		mainWindow.dispose();
		run(() -> mainWindow = new MainWindow());

		assertEquals("Error", mainWindow.converterModel.getProperty("notifyTitleError"));
		// The same notice appears after both OK clicks, whether the change was then kept or not.
		assertEquals(List.of("Änderungen speichern: Die neue Sprache gilt ab dem nächsten Start des Programms.",
				"Änderungen speichern: Die neue Sprache gilt ab dem nächsten Start des Programms."), dialogs);
	}
}
