/*
 * Spreadsheet formats told apart by file extension.
 */
package main.java.model;

public enum InputFileType {
    XLS,
    XLSX,
    ODS;
}
