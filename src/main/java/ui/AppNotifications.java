/*
 * Shows modal JOptionPane dialogs for conversion results, input problems and settings changes.
 * Texts come from the model's getProperty in the default language, and icons come from AppIcons.
 * Every method except notifyNoPropertiesFiles reads texts through the model, so the no-argument
 * constructor suits only that method, whose text is fixed because the properties could not be
 * loaded. Each dialog blocks until it is dismissed, and only notifyLanguageChanged returns the
 * user's choice.
 */
package main.java.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.ParserConfigurationException;

import main.java.model.FileConverterModel;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Used for sending user's app notifications
 */
public class AppNotifications {

	private AppIcons appIcons;
	/**
	 * Stays null with the no-argument constructor; any text lookup then throws
	 * NullPointerException.
	 */
	private FileConverterModel converterModel;
	
	public AppNotifications() {
		this.appIcons = new AppIcons();
	}
	
	public AppNotifications(FileConverterModel converterModel) {
		this.appIcons = new AppIcons();
		this.converterModel = converterModel;
	}
	
	public void notifySuccessfulConvertion(Component component) {
	
		String convertionSuccessfullProperty = getProperty("notifyConvertionSuccess");
		String notifyTitleDoneProperty = getProperty("notifyTitleDone");
				
		// DEFAULT_OPTION shows a single OK button, and the result is discarded.
		JOptionPane.showConfirmDialog(
				component,
				convertionSuccessfullProperty,
				notifyTitleDoneProperty,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getSuccessMessageIcon());
		
	}
	
	public void notifyFileNotSupported(Component component, String filename) {
		
		String fileProperty = getProperty("file");
		String fileNotSupportedProperty = getProperty("notifyNotSupported");
		String notSupportedNotification = new StringBuilder(String.valueOf(fileProperty)).append(" \"")
																		.append(filename)
																		.append("\" ")
																		.append(fileNotSupportedProperty)
																		.toString();
		
		// The custom warning icon replaces the icon the information message type would select.
		JOptionPane.showConfirmDialog(
				component,
				notSupportedNotification,
				getErrorTitleProperty(),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getWarningMessageIcon());
	}
	
	public int notifyLanguageChanged(Component component) {
		
		String languageChangedProperty = getProperty("notifyLanguageChanged");
		String saveChangesProperty = getProperty("notifySaveChangesTitle");
		
		// Returns JOptionPane.OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION if the dialog is closed
		// without a choice.
		return JOptionPane.showConfirmDialog(
				component,
				languageChangedProperty,
				saveChangesProperty,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getWarningMessageIcon());
		
	}
	
	public void notifyOutputPathNotSet(Component component) {
		
		String outputpathNotSetProperty = getProperty("notifyOutputPathNotSet"); 
				
		JOptionPane.showMessageDialog(
				component,
				outputpathNotSetProperty,
				getErrorTitleProperty(),
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
	
	public void notifyReadWriteError(Component component, Exception e) {
		
		// Uses the exception's own message when it is non-empty, and otherwise shows the cause
		// object instead.
		Object message = StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() : e.getCause();
		
		JOptionPane.showMessageDialog(
				component,
				message,
				getErrorTitleProperty(),
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
	
	public void notifyNoSourceFiles(Component component) {
		
		String noSourceFilesProperty = getProperty("notifyNoSourceFiles");
		
		JOptionPane.showMessageDialog(
				component,
				noSourceFilesProperty,
				getErrorTitleProperty(),
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getErrorMessageIcon());
		
	}
	
	public void notifyNoRouteNameOrDays(Component component) {
		
		String noRouteNameOrDaysProperty = getProperty("notifyNoRouteNameOrDays");
		
		JOptionPane.showMessageDialog(
				component,
				noRouteNameOrDaysProperty,
				getErrorTitleProperty(),
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
	
	public void notifyFileAlreadyAdded(Component component, String filename) {
		
		String fileProperty = getProperty("file");
		String fileAlreadyAddedProperty = getProperty("notifyFileAlreadyAdded");
		String fileAlreadyAddedNotification = new StringBuilder(String.valueOf(fileProperty)).append(" \"")
																		.append(filename)
																		.append("\" ")
																		.append(fileAlreadyAddedProperty)
																		.toString();
		
		JOptionPane.showMessageDialog(
				component,
				fileAlreadyAddedNotification,
				getErrorTitleProperty(),
				JOptionPane.INFORMATION_MESSAGE,
				appIcons.getWarningMessageIcon());
	}
	
	/**
	 * Needs no model, so it works before any properties are loaded; the null parent centres the
	 * dialog on the screen.
	 */
	public void notifyNoPropertiesFiles(String pathToXml) throws ParserConfigurationException, SAXException {
		
		JOptionPane.showMessageDialog(null,
			    new StringBuilder("Datei properties.xml konnte nicht gefunden werden:")
			    		.append("\n")
			    		.append(pathToXml)
			    		.toString(),
			    	    "Fehler",
			    	    JOptionPane.INFORMATION_MESSAGE,
			    	    appIcons.getErrorMessageIcon());
		
	}
	
	/**
	 * Requires the model passed to the second constructor.
	 */
	private String getProperty(String property) {
		return converterModel.getProperty(property);
	}
	
	private String getErrorTitleProperty() {
		return getProperty("notifyTitleError");
	}
	
	public void notifyUnsyncedStations(Object[] stations) {
		JPanel panel = new JPanel();
		String unsyncedStationsProperty = getProperty("notifyUnsyncedStations");
		// The list scrolls inside a 500 by 250 pixel area, so a long station list does not stretch
		// the dialog.
		JScrollPane scrollPane = new JScrollPane(new JList(stations));
		scrollPane.setPreferredSize(new Dimension(500, 250));
		panel.add(scrollPane);
		// The property text is the dialog title here, and the panel with the list is the message.
		JOptionPane.showMessageDialog(
				null, 
				panel, 
				unsyncedStationsProperty, 
				JOptionPane.ERROR_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
	
	public void notifyUnsyncedRouteAndStations(Set<String> stations) {
		
		String unsyncedRouteAndStationsProperty = getProperty("notifyUnsyncedRouteAndStations");
		// Copying the set gives the JList an array; entries keep the set's iteration order.
		List<String> list = new ArrayList<String>(stations);
		JScrollPane scrollPane = new JScrollPane(new JList(list.toArray()));
		scrollPane.setPreferredSize(new Dimension(400, 300));
		
		JOptionPane.showMessageDialog(
				null, 
				scrollPane, 
				unsyncedRouteAndStationsProperty, 
				JOptionPane.ERROR_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
	
	/**
	 * The property text is followed directly by the file name with no separator, giving
	 * "<text>data.ods".
	 */
	public void notifyConversionAborted(MainWindow converterWindow, String filename) {
		
		String conversionAbortedProperty = getProperty("notifyConversionAborted");
		
		JOptionPane.showMessageDialog(
				converterWindow, 
				new StringBuilder(String.valueOf(conversionAbortedProperty)).append(filename).toString(),
				getErrorTitleProperty(), 
				JOptionPane.ERROR_MESSAGE,
				appIcons.getErrorMessageIcon());
	}
}
