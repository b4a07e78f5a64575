/*
 * Holds the shared state of the converter's Swing UI: the windows, their buttons, the drop-field
 * text pane, the chosen route name and days, and the list of files queued for conversion. Texts
 * and settings are read and written through a PropertiesHandler, which must be set before any
 * getProperty, setProperty or output-path call. Files enter through setFileForConversion, which
 * keeps the drop-field text and the list in step. isRouteFilePresent then scans the queued files,
 * and the two path builders place CSV output under the output path stored for this system.
 */
package main.java.model;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import main.java.io.excel.ExcelFileRenderer;
import main.java.io.excel.ExcelWorkbookHandler;
import main.java.io.openoffice.OpenOfficeFileRenderer;
import main.java.io.xml.PropertiesHandler;
import main.java.ui.AppNotifications;
import main.java.ui.MainWindow;
import main.java.ui.RouteParamsWindow;
import main.java.ui.SettingsWindow;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.jopendocument.dom.spreadsheet.Sheet;

/*
* The main app's model
*/
public class FileConverterModel {

	private JTextPane fileDropField;
	private JButton openFileButton;
	private JButton settingsButton;
	private JButton resetButton;
	private JButton convertButton;
	private JButton routeParamsCancelButton;
	private JButton routeParamsConfirmButton;
	private RouteParamsWindow routeParamsUIRenderer;
	private String routeSelectedDays;
	private String routeName;
	private SettingsWindow settingsWindow;
	private MainWindow mainWindow;
	private PropertiesHandler propertiesHandler;
	/**
	 * Queued files in the order they were added; the list is empty after construction and after
	 * resetFilesForConversion.
	 */
	private List<File> filesForConvertion;
	/**
	 * Search attribute for the outputPath property, fixed at construction.
	 */
	private String os;
		
	public FileConverterModel() {
		filesForConvertion = new ArrayList<File>();
		// Every system that is not macOS, Linux included, is treated as "windows".
		os = SystemUtils.IS_OS_MAC ? "mac" : "windows";
	}
	
	/**
	 * The key of the output path setting for this system: "mac" or "windows".
	 */
	public String getOs() {
		return this.os;
	}
	
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	
	public MainWindow getMainWindow() {
		return this.mainWindow;
	}
	
	public void setPropertiesHandler(PropertiesHandler propertiesHandler) {
		this.propertiesHandler = propertiesHandler;
	}
	
	public PropertiesHandler getPropertiesHandler() {
		return this.propertiesHandler;
	}
	
	public void setProperty(String property, String searchAttribute, String value)
			throws TransformerFactoryConfigurationError, TransformerException {
		// Delegates to the properties handler; the declared transformer exceptions reach the
		// caller unchanged.
		propertiesHandler.setAttributeValue(property, searchAttribute, value);
	}

	public String getProperty(String property) {
		// Uses the default-language attribute, which is how AppNotifications fetches its dialog
		// texts.
		return getProperty(property, PropertiesHandler.DEFAULT_LANGUAGE);
	}
	
	public String getProperty(String property, String searchAttribute) {
		return propertiesHandler.getAttributeValue(property, searchAttribute);
	}
	
	public void setFileDropField(JTextPane fileDropField) {
		this.fileDropField = fileDropField;
	}
	
	public void setOpenFileButton(JButton openFileButton) {
		this.openFileButton = openFileButton;
	}
	
	public void setSettingsButton(JButton settingsButton) {
		this.settingsButton = settingsButton;
	}
	
	public void setResetButton(JButton resetButton) {
		this.resetButton = resetButton;
	}
	
	public void setConvertButton(JButton convertButton) {
		this.convertButton = convertButton;
	}
	
	public void setRouteParamsCancelButton(JButton routeParamsCancelButton) {
		this.routeParamsCancelButton = routeParamsCancelButton;
	}
	
	public void setRouteParamsConfirmButton(JButton routeParamsConfirmButton) {
		this.routeParamsConfirmButton = routeParamsConfirmButton;
	}
	
	public void setRouteParamsUIRenderer(RouteParamsWindow routeParamsUIRenderer) {
		this.routeParamsUIRenderer = routeParamsUIRenderer;
	}
	
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	public void setRouteSelectedDays(String routeSelectedDays) {
		this.routeSelectedDays = routeSelectedDays;
	}
	
	public void setSettingsWindow(SettingsWindow settingsWindow) {
		this.settingsWindow = settingsWindow;
	}
	
	public JButton getOpenFileButton() {
		return this.openFileButton;
	}
	
	public JButton getSettingsButton() {
		return this.settingsButton;
	}
	
	public JButton getResetButton() {
		return this.resetButton;
	}
	
	public JButton getConvertButton() {
		return this.convertButton;
	}
	
	public JTextPane getFileDropField() {
		return this.fileDropField;
	}
	
	public JButton getRouteParamsCancelButton() {
		return this.routeParamsCancelButton;
	}
	
	public JButton getRouteParamsConfirmButton() {
		return this.routeParamsConfirmButton;
	}
	
	public String getRouteName() {
		return this.routeName;
	}
	
	public String getRouteSelectedDays() {
		return this.routeSelectedDays;
	}
	
	public RouteParamsWindow getRouteParamsUIRenderer() {
		return this.routeParamsUIRenderer;
	}
	
	public SettingsWindow getSettingsWindow() {
		return this.settingsWindow;
	}
	
	/**
	 * The match ignores case, and any name not ending in ".xlsx" or ".xls" counts as ODS:
	 * "Plan.XLSX" gives XLSX, but "notes.txt" gives ODS, so callers should check isSupportedFile
	 * first.
	 */
	public InputFileType getInputFileType(String fileName) {
		if (fileName.toLowerCase().endsWith(".xlsx")) {
			return InputFileType.XLSX;
		} else if (fileName.toLowerCase().endsWith(".xls")) {
			return InputFileType.XLS;
		} else {
			return InputFileType.ODS;
		}
	}
	
	/**
	 * The caller owns the returned stream and must close it.
	 */
	public InputStream openFile(String fileName) throws IOException {
		return new FileInputStream(new File(fileName));
	}
	
	/**
	 * Creates the file or truncates an existing one; the caller must close the stream.
	 */
	public OutputStream writeWorkbook(String filename) throws FileNotFoundException {
		return new FileOutputStream(new File(filename));
	}
	
	public boolean isFileForConversionPresent() {
		return !getFilesForConversion().isEmpty();
	}
	
	/**
	 * Replaces the whole pane content with the given text in gray; null or empty text leaves the
	 * pane blank.
	 */
	public void setFileDropFieldStyle(JTextPane fileDropField, String dropFieldText) {
		
		// Clearing first makes the insert at doc.getLength() a replacement rather than an append.
		fileDropField.setText("");
		StyledDocument doc = fileDropField.getStyledDocument();
        Style style = fileDropField.addStyle("", null);
        StyleConstants.setForeground(style, Color.GRAY);
        try {
			if (StringUtils.isNotEmpty(dropFieldText)) {
				doc.insertString(doc.getLength(), dropFieldText, style);
			} else {
				doc.insertString(doc.getLength(), "", style);
			}
		} catch (Exception e) {
			// On failure the error is only logged, and the pane stays cleared.
			Logger.getLogger("Logger").log(Level.INFO, "Error writing style to style document.", e);
		}
	}
	
	/**
	 * Unlike getInputFileType this check is case-sensitive, so "DATA.XLS" is rejected here.
	 */
	public boolean isSupportedFile(String filename) {
		if (!filename.endsWith(".xls") && 
			!filename.endsWith(".xlsx") && 
			!filename.endsWith(".ods")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Needs fileDropField to be set. With field "a.xls", adding "b.ods" gives "a.xls\nb.ods" and
	 * queues the file; adding "a.xls" again shows notifyFileAlreadyAdded and leaves the list
	 * unchanged.
	 */
	public void setFileForConversion(File file) {
		
		final boolean isAnyFileForConversionPresent = !getFilesForConversion().isEmpty();
		final String filename = file.getName();
		final String fileDropFieldText= fileDropField.getText();
		
		if (isAnyFileForConversionPresent) {
			// the drop field lists one added file name per line
			if (!Arrays.asList(fileDropFieldText.split("\n")).contains(filename)) {
				setFileDropFieldStyle(fileDropField, fileDropFieldText.concat(new StringBuilder("\n").append(filename).toString()));
				filesForConvertion.add(file);
			} else {
				new AppNotifications(this).notifyFileAlreadyAdded(mainWindow, filename);
			}
		} else {
			// With nothing queued, any text already in the drop field is overwritten by this name.
			setFileDropFieldStyle(fileDropField, filename);
			filesForConvertion.add(file);
		}
	}
	
	/**
	 * Returns the live list, so changes made by callers change the model's queue.
	 */
	public List<File> getFilesForConversion() {
		return this.filesForConvertion;
	}
	
	/**
	 * Builds outputPath + "/" + the name without its last extension + ".csv": with "/out" and
	 * "route.v2.xlsx" it gives "/out/route.v2.csv". A name without a dot makes substring(-1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getFileLocationAfterConversion(File file)  {
		String outputPath = getProperty("outputPath", os);
		String filename = file.getName();
		String fileExtension = filename.substring(filename.lastIndexOf('.'));
		// If the property comes back null, String.valueOf makes the path start with "null".
		return new StringBuilder(String.valueOf(outputPath))
							.append("/")
							.append(filename.substring(0, filename.length() - fileExtension.length()))
							.append(".csv")
							.toString();
	}
	
	/**
	 * With output path "/out" and sheet "Mon" it gives "/out/Mon.csv"; the sheet name is used
	 * unchanged as the file name.
	 */
	public String getSheetNameAsFileAfterConversion(String sheetName) {
		
		String outputPath = getProperty("outputPath", os);
		
		return new StringBuilder(String.valueOf(outputPath))
							.append("/")
							.append(sheetName)
							.append(".csv")
							.toString();
	}
	
	/*
	* A route file is recognised by its file name or by a sheet named after it
	* that has content in its fifth row.
	*/
	public boolean isRouteFilePresent() throws IOException {
		// Returns on the first matching file, so later files are not opened once one matches.
		for (File file : getFilesForConversion()) {
			
			String fileName = file.getName();
			
			InputFileType fileType = getInputFileType(fileName);
			final String routeFileName = "buerger_bus_route";
			
			// The name test comes first, so a matching name returns true without opening the file,
			// whatever its extension.
			if (fileName.contains(routeFileName)) {
				return Boolean.TRUE;
			} else if (fileType == InputFileType.XLS || fileType == InputFileType.XLSX) {
					Workbook workbook = ExcelFileRenderer.checkWorkbook(file, fileType, new ExcelWorkbookHandler(), openFile(file.getAbsolutePath()));
					List<org.apache.poi.ss.usermodel.Sheet> sheets = ExcelFileRenderer.getSheets(workbook);
					for (org.apache.poi.ss.usermodel.Sheet sheet : sheets) {
						// getRow is zero-based, so 4 is the fifth row; any existing row counts,
						// even one whose cells are blank.
						if (sheet.getSheetName().contains(routeFileName) && sheet.getRow(4) != null) {
								return Boolean.TRUE;
						}
					}
			
			} else if (fileType == InputFileType.ODS) {
					// Every name not ending in .xls or .xlsx lands here, because getInputFileType
					// classes it as ODS.
					List<Sheet> sheets = OpenOfficeFileRenderer.getSheets(file);
					for(Sheet currentSheet : sheets) {
						if (currentSheet.getName().contains(routeFileName)) {
							// Indices 0 and 4 address the first cell of the fifth row; unlike the
							// Excel branch, blank text here does not count as content.
							if (StringUtils.isNotBlank(currentSheet.getValueAt(0, 4).toString())) {
								return Boolean.TRUE;
							}
						}
					}
			} 
		}
		return Boolean.FALSE;
	}
	
	public void resetFilesForConversion() {
		// Only the list is cleared; the drop-field text stays until the next setFileForConversion
		// overwrites it, since the list is then empty.
		filesForConvertion.clear();
	}
}
