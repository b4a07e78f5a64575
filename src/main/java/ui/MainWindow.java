/*
 * Builds the program's main window and hands each of its parts to the shared FileConverterModel,
 * through which the other windows reach them. Files arrive by drop or file chooser and pass
 * through addFiles, which keeps only supported names in the model. The convert button checks the
 * output path for this OS, then that files are queued. A route file goes through
 * RouteParamsWindow, which calls convertFiles back once the route's name and days are set; every
 * other case runs convertFiles at once.
 */
package main.java.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;

import main.java.execute.ConvertionDelegator;
import main.java.io.xml.PropertiesHandler;
import main.java.model.FileConverterModel;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's main window: the logo, the drop field listing the files for conversion and the open,
 * settings, reset and convert buttons.
 */
public class MainWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	/** Package-private so that the tests reach the model that the window joins. */
	FileConverterModel converterModel = new FileConverterModel();
	private AppIcons appIcons = new AppIcons();
	/**
	 * Field initializers run in order, so the model above already exists when this notifier is
	 * given it.
	 */
	private AppNotifications appNotifications = new AppNotifications(converterModel);
	private JTextPane fileDropField = new JTextPane();

	/**
	 * Without properties.xml the program names the path it looked at and ends.
	 */
	public MainWindow() throws Exception {
		try {
			// The handler must be in the model before anything else, since every text and setting
			// below is read through getProperty. Parse failures other than a missing file leave
			// the constructor as exceptions.
			converterModel.setPropertiesHandler(new PropertiesHandler());
		} catch (FileNotFoundException e) {
			// The model has no texts yet, so the notifier is built without it; returning here
			// leaves the frame unbuilt and never shown.
			new AppNotifications().notifyNoPropertiesFiles(e.getMessage());
			return;
		}
		// RouteParamsWindow and SettingsWindow take the main window from the model as their owner,
		// and the route dialog calls convertFiles on it.
		converterModel.setMainWindow(this);
		converterModel.setFileDropField(fileDropField);
		setTitle(converterModel.getProperty("mainWindowTitle"));
		setIconImage(appIcons.getSmallLogoIcon().getImage());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		fileDropField.setEditable(false);
		converterModel.setFileDropFieldStyle(fileDropField,
				converterModel.getProperty("fileDropFieldDefaultMessage"));
		fileDropField.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferSupport support) {
				// Only lists of files are accepted, so dropped text is refused before importData
				// runs.
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			@SuppressWarnings("unchecked")
			public boolean importData(TransferSupport support) {
				try {
					// Any failure while reading the drop, including one from addFiles, is shown
					// and reported back to Swing as a failed import.
					addFiles((List<File>) support.getTransferable()
							.getTransferData(DataFlavor.javaFileListFlavor));
					return true;
				} catch (Exception e) {
					appNotifications.notifyReadWriteError(MainWindow.this, e);
					return false;
				}
			}
		});

		JPanel buttonsPanel = new JPanel();
		converterModel.setOpenFileButton(createButton(buttonsPanel, "openButton", appIcons.getFileOpenIcon()));
		converterModel.setSettingsButton(createButton(buttonsPanel, "settingsButton", appIcons.getSettingsIcon()));
		converterModel.setResetButton(createButton(buttonsPanel, "resetButton", appIcons.getResetIcon()));
		converterModel.setConvertButton(createButton(buttonsPanel, "convertButton", appIcons.getConvertIcon()));
		converterModel.getOpenFileButton().addActionListener(e -> openFiles());
		converterModel.getSettingsButton().addActionListener(e -> new SettingsWindow(converterModel));
		converterModel.getResetButton().addActionListener(e -> resetFiles());
		converterModel.getConvertButton().addActionListener(e -> convert());

		add(new JLabel(appIcons.getLogoIcon()), BorderLayout.NORTH);
		JScrollPane fileDropFieldScrollPane = new JScrollPane(fileDropField);
		fileDropFieldScrollPane.setPreferredSize(new Dimension(600, 250));
		add(fileDropFieldScrollPane, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private JButton createButton(JPanel buttonsPanel, String property, Icon icon) {
		JButton button = new JButton(converterModel.getProperty(property), icon);
		buttonsPanel.add(button);
		return button;
	}

	private void addFiles(List<File> files) {
		for (File file : files) {
			// Only the name is checked here; an unsupported file gets its own notice and the rest
			// of the list is still added.
			if (converterModel.isSupportedFile(file.getName())) {
				converterModel.setFileForConversion(file);
			} else {
				appNotifications.notifyFileNotSupported(this, file.getName());
			}
		}
	}

	private void openFiles() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			addFiles(Arrays.asList(fileChooser.getSelectedFiles()));
		}
	}

	private void resetFiles() {
		converterModel.resetFilesForConversion();
		converterModel.setFileDropFieldStyle(fileDropField,
				converterModel.getProperty("fileDropFieldDefaultMessage"));
	}

	/**
	 * A route file asks for the route's name and days first; its window converts on confirm.
	 */
	private void convert() {
		try {
			// The checks run in this order, so with no output path set for this OS the user hears
			// only about that, even when no files are queued.
			if (StringUtils.isBlank(converterModel.getProperty("outputPath", converterModel.getOs()))) {
				appNotifications.notifyOutputPathNotSet(this);
			} else if (!converterModel.isFileForConversionPresent()) {
				appNotifications.notifyNoSourceFiles(this);
			} else if (converterModel.isRouteFilePresent()) {
				new RouteParamsWindow(converterModel);
			} else {
				convertFiles();
			}
		} catch (Exception e) {
			appNotifications.notifyReadWriteError(this, e);
		}
	}

	/**
	 * Package-private so that RouteParamsWindow can start the run after confirm. On failure the
	 * cursor goes back to default before the error shows.
	 */
	void convertFiles() {
		try {
			new ConvertionDelegator(converterModel).delegate(this);
		} catch (Exception e) {
			setCursor(Cursor.getDefaultCursor());
			appNotifications.notifyReadWriteError(this, e);
		}
	}
}
