/*
 * Carries the settings for one reconciliation source in four groups. The first is a print file
 * with its column layout and row range. The second is a database source name with its query and a
 * class name. The third and fourth are the loop files and a reader, both supplied later. It holds
 * values only, so the code that reads these settings does all the work.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.btn.utils.LoopFile;

import java.io.BufferedReader;
import java.util.ArrayList;

public class FileDbRekon {
    // 1. Print
    private String printFileName;
    private int columnType;
    private String columns;
    /**
     * Row bounds are stored as given; nothing here checks that startRow is not above endRow.
     */
    private int startRow;
    private int endRow;
    // 2. db command
    private String dsn;
    private String query;
    private String customClass;
    // 3. loop files
    private ArrayList<LoopFile> loopFiles;
    // 4. bufferedReader
    private BufferedReader bufferedReader;

    /**
     * Fills the print and database settings only; loopFiles and bufferedReader stay null until
     * their setters run, so readers of those getters must expect null.
     */
    public FileDbRekon(String printFileName,
                       int columnType,
                       String columns,
                       int startRow,
                       int endRow,
                       String dsn,
                       String query,
                       String customClass) {
        this.printFileName = printFileName;
        this.columnType = columnType;
        this.columns = columns;
        this.startRow = startRow;
        this.endRow = endRow;
        this.dsn = dsn;
        this.query = query;
        this.customClass = customClass;
    }

    public void setPrintFileName(String printFileName) {
        this.printFileName = printFileName;
    }

    public String getPrintFileName() {
        return printFileName;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getColumns() {
        return columns;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getDsn() {
        return dsn;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setCustomClass(String customClass) {
        this.customClass = customClass;
    }

    public String getCustomClass() {
        return customClass;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes afterwards show through
     * getLoopFiles.
     */
    public void setLoopFiles(ArrayList<LoopFile> loopFiles) {
        this.loopFiles = loopFiles;
    }

    public ArrayList<LoopFile> getLoopFiles() {
        return loopFiles;
    }

    /**
     * Only stores the reference; nothing in this class reads from or closes the reader, so closing
     * it is up to the code that opened it.
     */
    public void setBufferedReader(BufferedReader bufferedReader) {
        this.bufferedReader = bufferedReader;
    }

    public BufferedReader getBufferedReader() {
        return bufferedReader;
    }
}
