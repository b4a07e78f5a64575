/*
 * Dialog for the output folder of the current OS and for the language, prefilled from
 * properties.xml through the model. The folder field is read-only and changes only through a
 * directory chooser; confirm saves through the model's setProperty, and cancel discards
 * everything.
 */
package main.java.ui;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.transform.TransformerException;

import main.java.model.FileConverterModel;

/**
 * Changes the two settings kept in properties.xml: the output path for this system and the
 * language of the texts.
 */
public class SettingsWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	/** The language attributes of properties.xml, in the order of the languageNames text. */
	private static final String[] LANGUAGES = {"de", "en"};
	private FileConverterModel converterModel;
	private AppNotifications appNotifications;
	private JTextField outputPathField = new JTextField(30);
	private JComboBox<String> languageBox;

	public SettingsWindow(FileConverterModel converterModel) {
		super(converterModel.getMainWindow(), converterModel.getProperty("settingsWindowTitle"));
		this.converterModel = converterModel;
		this.appNotifications = new AppNotifications(converterModel);
		converterModel.setSettingsWindow(this);
		AppIcons appIcons = new AppIcons();

		outputPathField.setEditable(false);
		// The output path is stored per OS attribute, so each system keeps its own folder.
		outputPathField.setText(converterModel.getProperty("outputPath", converterModel.getOs()));
		JButton editButton = new JButton(converterModel.getProperty("editButton"), appIcons.getEditIcon());
		editButton.addActionListener(e -> chooseOutputPath());
		languageBox = new JComboBox<>(converterModel.getProperty("languageNames").split(","));
		// The languageNames text and LANGUAGES must list languages in the same order, since the
		// box index picks the language code both here and in save.
		languageBox.setSelectedIndex(
				Arrays.asList(LANGUAGES).indexOf(converterModel.getProperty("language", "value")));
		JButton confirmButton = new JButton(converterModel.getProperty("confirmButton"),
				appIcons.getConfirmButtonIcon());
		confirmButton.addActionListener(e -> save());
		JButton cancelButton = new JButton(converterModel.getProperty("cancelButton"),
				appIcons.getCancelButtonIcon());
		cancelButton.addActionListener(e -> dispose());

		// Three rows of three cells: path label, field and edit button; language label, box and a
		// blank; a blank, confirm and cancel. The empty labels fill the unused cells.
		JPanel panel = new JPanel(new GridLayout(3, 3, 5, 5));
		panel.add(new JLabel(converterModel.getProperty("outputPathLabel")));
		panel.add(outputPathField);
		panel.add(editButton);
		panel.add(new JLabel(converterModel.getProperty("languageLabel")));
		panel.add(languageBox);
		panel.add(new JLabel());
		panel.add(new JLabel());
		panel.add(confirmButton);
		panel.add(cancelButton);
		add(panel);
		pack();
		setLocationRelativeTo(converterModel.getMainWindow());
		setVisible(true);
	}

	private void chooseOutputPath() {
		// The chooser opens at the current path; the field changes only on approve, and nothing is
		// written until confirm.
		JFileChooser fileChooser = new JFileChooser(outputPathField.getText());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			outputPathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * A changed language is saved only when the user confirms notifyLanguageChanged.
	 */
	private void save() {
		String language = LANGUAGES[languageBox.getSelectedIndex()];
		// The && skips the question when the picked language equals the saved one, so only a real
		// change asks.
		boolean isLanguageSaved = !language.equals(converterModel.getProperty("language", "value"))
				&& appNotifications.notifyLanguageChanged(this) == JOptionPane.OK_OPTION;
		try {
			// The output path is saved even when the language change is declined; if writing
			// fails, the dialog stays open and the language is not saved.
			converterModel.setProperty("outputPath", converterModel.getOs(), outputPathField.getText());
			if (isLanguageSaved) {
				converterModel.setProperty("language", "value", language);
			}
			dispose();
		} catch (TransformerException e) {
			appNotifications.notifyReadWriteError(this, e);
		}
	}
}
