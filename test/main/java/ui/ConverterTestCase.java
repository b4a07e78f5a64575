package main.java.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import main.java.model.FileConverterModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jopendocument.dom.spreadsheet.SpreadSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as AppLauncher does, on a fresh copy of properties.xml in the working
 * directory, with its output path set to a temporary folder. Dialogs are answered by the test.
 */
public abstract class ConverterTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File outputFolder;
	protected MainWindow mainWindow;
	protected FileConverterModel model;
	/** Title and text of each option dialog that was answered. */
	protected List<String> dialogs = new ArrayList<>();
	/** What a file chooser that opens picks. */
	protected File[] chosenFiles;

	@Before
	public void startProgram() throws Exception {
		Files.copy(Paths.get(System.getProperty("basedir"), "properties.xml"), Paths.get("properties.xml"),
				StandardCopyOption.REPLACE_EXISTING);
		outputFolder = folder.newFolder("out");
		mainWindow = new MainWindow();
		model = mainWindow.converterModel;
		model.setProperty("outputPath", model.getOs(), outputFolder.getPath());
	}

	@After
	public void closeProgram() {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/**
	 * Runs the action on the event thread and answers each option dialog it opens with the given
	 * option, and each file chooser with chosenFiles.
	 */
	protected void run(ThrowingRunnable action, int answer) throws Exception {
		Thread thread = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						action.run();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
			} catch (Exception e) {
				dialogs.add("exception: " + e);
			}
		});
		thread.start();
		Set<Window> seen = new HashSet<>();
		while (thread.isAlive()) {
			SwingUtilities.invokeAndWait(() -> answerDialogs(seen, answer));
			thread.join(50);
		}
	}

	/**
	 * A dialog is answered the second time it is seen showing, once it has been shown in full.
	 */
	private void answerDialogs(Set<Window> seen, int answer) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog && !seen.add(window)) {
				Component content = ((JDialog) window).getContentPane().getComponent(0);
				if (content instanceof JOptionPane) {
					JOptionPane optionPane = (JOptionPane) content;
					dialogs.add(((JDialog) window).getTitle() + ": " + describe(optionPane.getMessage()));
					optionPane.setValue(answer);
				} else if (content instanceof JFileChooser) {
					((JFileChooser) content).setSelectedFiles(chosenFiles);
					((JFileChooser) content).approveSelection();
				}
			}
		}
	}

	protected void run(ThrowingRunnable action) throws Exception {
		run(action, JOptionPane.OK_OPTION);
	}

	/** The text of a message, or the entries of the lists that it shows. */
	private static String describe(Object message) {
		if (message instanceof JList) {
			List<Object> entries = new ArrayList<>();
			for (int i = 0; i < ((JList<?>) message).getModel().getSize(); i++) {
				entries.add(((JList<?>) message).getModel().getElementAt(i));
			}
			return entries.toString();
		} else if (!(message instanceof Container)) {
			return String.valueOf(message);
		}
		String text = "";
		for (Component component : ((Container) message).getComponents()) {
			text += describe(component);
		}
		return text;
	}

	/** The components of the given type in the container, in their order. */
	protected static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	protected static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText()))
				.findFirst().get();
	}

	/**
	 * Writes an .xls, .xlsx or .ods file from sheet names, each followed by its rows: four header
	 * rows, then the given rows (null leaves a cell, or in Excel files a row, unwritten).
	 */
	protected File makeWorkbook(String fileName, Object... namesAndRows) throws Exception {
		File file = new File(folder.getRoot(), fileName);
		if (fileName.endsWith(".ods")) {
			SpreadSheet spreadSheet = SpreadSheet.create(namesAndRows.length / 2, 4, 10);
			for (int i = 0; i < namesAndRows.length; i += 2) {
				org.jopendocument.dom.spreadsheet.Sheet sheet = spreadSheet.getSheet(i / 2);
				sheet.setName((String) namesAndRows[i]);
				Object[][] rows = withHeader((Object[][]) namesAndRows[i + 1]);
				sheet.ensureRowCount(rows.length);
				for (int r = 0; r < rows.length; r++) {
					for (int c = 0; c < rows[r].length; c++) {
						if (rows[r][c] != null) {
							sheet.setValueAt(rows[r][c], c, r);
						}
					}
				}
			}
			spreadSheet.saveAs(file);
			return file;
		}
		Workbook workbook = fileName.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		for (int i = 0; i < namesAndRows.length; i += 2) {
			Sheet sheet = workbook.createSheet((String) namesAndRows[i]);
			Object[][] rows = withHeader((Object[][]) namesAndRows[i + 1]);
			for (int r = 0; r < rows.length; r++) {
				Row row = rows[r] == null ? null : sheet.createRow(r);
				for (int c = 0; row != null && c < rows[r].length; c++) {
					if (rows[r][c] instanceof String) {
						row.createCell(c).setCellValue((String) rows[r][c]);
					} else if (rows[r][c] != null) {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					}
				}
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	private static Object[][] withHeader(Object[][] rows) {
		List<Object[]> allRows = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			allRows.add(new Object[] {"Kopfzeile " + i});
		}
		allRows.addAll(Arrays.asList(rows));
		return allRows.toArray(new Object[0][]);
	}

	protected String readCsv(String fileName) throws Exception {
		return new String(Files.readAllBytes(new File(outputFolder, fileName).toPath()), "UTF-8");
	}

	protected interface ThrowingRunnable {
		void run() throws Exception;
	}
}
