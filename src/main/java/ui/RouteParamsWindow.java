/*
 * Dialog that collects a route's name and days before a route file is converted, owned by the main
 * window taken from the model. Confirm checks both, stores them in the model for the route CSV's
 * header row and starts the main window's convertFiles; cancel only closes it, so nothing is
 * converted.
 */
package main.java.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import main.java.model.FileConverterModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks for the route's name and days, which the route CSV file's header holds, and converts on
 * confirm.
 */
public class RouteParamsWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	private FileConverterModel converterModel;
	private JTextField routeNameField = new JTextField(20);
	private List<JCheckBox> dayCheckBoxes = new ArrayList<JCheckBox>();

	public RouteParamsWindow(FileConverterModel converterModel) {
		super(converterModel.getMainWindow(), converterModel.getProperty("routeParamsWindowTitle"));
		this.converterModel = converterModel;
		// Registering here lets the model reach this dialog, whose buttons are also stored in the
		// model below.
		converterModel.setRouteParamsUIRenderer(this);
		AppIcons appIcons = new AppIcons();

		JPanel namePanel = new JPanel();
		namePanel.add(new JLabel(converterModel.getProperty("routeNameLabel")));
		namePanel.add(routeNameField);
		JPanel daysPanel = new JPanel();
		daysPanel.add(new JLabel(converterModel.getProperty("routeDaysLabel")));
		// One check box per comma-separated entry of the routeDays text, so a text of "Mo,Di"
		// gives two boxes in that order.
		for (String day : converterModel.getProperty("routeDays").split(",")) {
			JCheckBox dayCheckBox = new JCheckBox(day);
			dayCheckBoxes.add(dayCheckBox);
			daysPanel.add(dayCheckBox);
		}
		JPanel buttonsPanel = new JPanel();
		converterModel.setRouteParamsConfirmButton(new JButton(converterModel.getProperty("confirmButton"),
				appIcons.getConfirmButtonIcon()));
		converterModel.setRouteParamsCancelButton(new JButton(converterModel.getProperty("cancelButton"),
				appIcons.getCancelButtonIcon()));
		converterModel.getRouteParamsConfirmButton().addActionListener(e -> confirm());
		converterModel.getRouteParamsCancelButton().addActionListener(e -> dispose());
		buttonsPanel.add(converterModel.getRouteParamsConfirmButton());
		buttonsPanel.add(converterModel.getRouteParamsCancelButton());

		add(namePanel, BorderLayout.NORTH);
		add(daysPanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(converterModel.getMainWindow());
		setVisible(true);
	}

	/**
	 * The picked days are joined with ',', since ';' separates the CSV fields.
	 */
	private void confirm() {
		List<String> selectedDays = new ArrayList<String>();
		for (JCheckBox dayCheckBox : dayCheckBoxes) {
			if (dayCheckBox.isSelected()) {
				selectedDays.add(dayCheckBox.getText());
			}
		}
		// A name of only spaces counts as blank; on a missing name or day the dialog stays open
		// with its input kept.
		if (StringUtils.isBlank(routeNameField.getText()) || selectedDays.isEmpty()) {
			new AppNotifications(converterModel).notifyNoRouteNameOrDays(this);
			return;
		}
		converterModel.setRouteName(routeNameField.getText());
		converterModel.setRouteSelectedDays(String.join(",", selectedDays));
		// The dialog closes before the run starts, so it is gone while conversion and its notices
		// run.
		dispose();
		converterModel.getMainWindow().convertFiles();
	}
}
