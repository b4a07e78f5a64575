/*
 * Loads the app's images from the classpath under /resources/img, building a new ImageIcon on
 * every call instead of caching one.
 */
package main.java.ui;

import javax.swing.ImageIcon;

public class AppIcons {
	
	public ImageIcon getLogoIcon() {
		// getResource returns null for a missing resource, and ImageIcon(URL) then throws
		// NullPointerException, so each image must be packaged on the classpath.
		return new ImageIcon(getClass().getResource("/resources/img/logo.png"));
	}
	
	public ImageIcon getSmallLogoIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/logo_small.png"));
	}
	
	public ImageIcon getFileOpenIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/open.png"));
	}
	
	public ImageIcon getSettingsIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/settings.png"));
	}
	
	public ImageIcon getResetIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/reset.png"));
	}
	
	public ImageIcon getConvertIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/convert.png"));
	}
	
	/**
	 * The success, error and warning icons are the ones AppNotifications shows in its dialogs.
	 */
	public ImageIcon getSuccessMessageIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/message_success.png"));
	}
	
	public ImageIcon getErrorMessageIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/message_error.png"));
	}
	
	public ImageIcon getWarningMessageIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/message_warning.png"));
	}
	
	public ImageIcon getCancelButtonIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/button_cancel.png"));
	}
	
	public ImageIcon getConfirmButtonIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/button_confirm.png"));
	}
	
	public ImageIcon getEditIcon() {
		return new ImageIcon(getClass().getResource("/resources/img/edit.png"));
	}
}
