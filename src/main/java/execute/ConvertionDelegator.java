/*
 * Converts each queued input file to CSV by passing it to the renderer for its spreadsheet type,
 * and stops at the first file that fails. The model supplies the file list, the type lookup and
 * the drop field. The list and the drop field are reset after every completed run, whether or not
 * it succeeded. The window shows a wait cursor while the files are processed.
 */
package main.java.execute;

import java.awt.Cursor;
import java.io.File;

import main.java.io.excel.ExcelFileRenderer;
import main.java.io.openoffice.OpenOfficeFileRenderer;
import main.java.model.FileConverterModel;
import main.java.model.InputFileType;
import main.java.ui.AppNotifications;
import main.java.ui.MainWindow;

/**
 * Is responsible for delegating file conversion to the corresponding renderer,
 *  depending on the input file type.
 * 
 */
public class ConvertionDelegator {
	
	private ExcelFileRenderer excelFileRenderer = new ExcelFileRenderer();
	private OpenOfficeFileRenderer openOfficeFileRenderer = new OpenOfficeFileRenderer();
	private FileConverterModel converterModel;
	private AppNotifications appNotifications;
	
	public ConvertionDelegator(FileConverterModel converterModel) {
		this.converterModel = converterModel;
		this.appNotifications = new AppNotifications(converterModel);
	}
	
	public void delegate(MainWindow converterWindow) throws Exception {
		converterWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean isConversionSucceeded = false;
		for (File file : converterModel.getFilesForConversion()) {
			String filename = file.getName();
			InputFileType inputFileType = converterModel.getInputFileType(filename);
			// An unlisted type leaves the flag as the previous file set it, so an unlisted type on
			// the first file aborts the run.
			switch (inputFileType) {
				case XLS :
				case XLSX : 
					isConversionSucceeded = excelFileRenderer.convertToCSV(converterModel, file, inputFileType);
					break;
				case ODS :
					isConversionSucceeded = openOfficeFileRenderer.convertToCSV(converterModel, file);
					break;
				default : break;
			}
			if (!isConversionSucceeded) {
				appNotifications.notifyConversionAborted(converterWindow, filename);
				break;
			}
		}
		converterModel.resetFilesForConversion();
		converterModel.setFileDropFieldStyle(converterModel.getFileDropField(),
				converterModel.getProperty("fileDropFieldDefaultMessage"));
		converterWindow.setCursor(Cursor.getDefaultCursor());
		// With an empty file list the flag stays false, so no success message appears.
		if (isConversionSucceeded) {
			appNotifications.notifySuccessfulConvertion(converterWindow);
		}
	}

}
