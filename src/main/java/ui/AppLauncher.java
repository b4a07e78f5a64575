/*
 * Starts the application by constructing the main window.
 */
package main.java.ui;

public class AppLauncher {

	public static void main(String[] args) throws Exception {
		new MainWindow();
	}
	
}
