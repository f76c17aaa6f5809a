/*
 * Carries the connection settings for fetching reconciliation files over FTP, plus what the
 * transfer produced: the server's response text and the downloaded content of each loop file. The
 * constructor sets the connection fields, while ftpResponse, loopFiles and ftpBiller stay null
 * until their setters run. Content is collected in order through setFileInputStream and read back
 * by position. Keeping positions paired with loop files depends on adding exactly one stream, null
 * included, per loop file in list order.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.btn.utils.LoopFile;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class FtpRekon {

    /**
     * Type, passive and binary options are plain int codes stored as given; nothing here checks
     * their range.
     */
    private int ftpType;
    private String ftpIP;
    /**
     * The port is kept as text, so any conversion to a number is up to the caller.
     */
    private String ftpPort;
    private String ftpFolder;
    private String ftpLocalFolder;
    private String ftpFileName;
    private String ftpUserId;
    private String ftpPassword;
    private int ftpPassive;
    private int ftpBinary;
    /**
     * Null until setFtpResponse is called, since the constructor does not set it.
     */
    private String ftpResponse;
    private ArrayList<LoopFile> loopFiles;

    /**
     * Created empty with the object and only ever appended to, never cleared or replaced, so
     * entries from every transfer done with this instance build up in one sequence.
     */
    private ArrayList<ByteArrayInputStream> fileInputStreams = new ArrayList<ByteArrayInputStream>();

    private String ftpBiller;

    public FtpRekon(int ftpType,
                    String ftpIP,
                    String ftpPort,
                    String ftpFolder,
                    String ftpLocalFolder,
                    String ftpFileName,
                    String ftpUserId,
                    String ftpPassword,
                    int ftpPassive,
                    int ftpBinary) {
        this.ftpType = ftpType;
        this.ftpIP = ftpIP;
        this.ftpPort = ftpPort;
        this.ftpFolder = ftpFolder;
        this.ftpLocalFolder = ftpLocalFolder;
        this.ftpFileName = ftpFileName;
        this.ftpUserId = ftpUserId;
        this.ftpPassword = ftpPassword;
        this.ftpPassive = ftpPassive;
        this.ftpBinary = ftpBinary;
    }

    public void setFtpType(int ftpType) {
        this.ftpType = ftpType;
    }

    public int getFtpType() {
        return ftpType;
    }

    public void setFtpIP(String ftpIP) {
        this.ftpIP = ftpIP;
    }

    public String getFtpIP() {
        return ftpIP;
    }

    public void setFtpPort(String ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public void setFtpFolder(String ftpFolder) {
        this.ftpFolder = ftpFolder;
    }

    public String getFtpFolder() {
        return ftpFolder;
    }

    public void setFtpLocalFolder(String ftpLocalFolder) {
        this.ftpLocalFolder = ftpLocalFolder;
    }

    public String getFtpLocalFolder() {
        return ftpLocalFolder;
    }

    public void setFtpFileName(String ftpFileName) {
        this.ftpFileName = ftpFileName;
    }

    public String getFtpFileName() {
        return ftpFileName;
    }

    public void setFtpUserId(String ftpUserId) {
        this.ftpUserId = ftpUserId;
    }

    public String getFtpUserId() {
        return ftpUserId;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassive(int ftpPassive) {
        this.ftpPassive = ftpPassive;
    }

    public int getFtpPassive() {
        return ftpPassive;
    }

    public void setFtpResponse(String ftpResponse) {
        this.ftpResponse = ftpResponse;
    }

    public String getFtpResponse() {
        return ftpResponse;
    }

    /** Adds the content of the next loop file (null when it was not found). */
    public void setFileInputStream(ByteArrayInputStream fileInputStream) {
        // A null argument still takes a slot, which keeps later positions in step with the loop
        // file list.
        this.fileInputStreams.add(fileInputStream);
    }

    /** The content of loop file i. */
    public ByteArrayInputStream getFileInputStream(int i) {
        // Throws IndexOutOfBoundsException when i is negative or not below the number of streams
        // added.
        return fileInputStreams.get(i);
    }

    public void setLoopFiles(ArrayList<LoopFile> loopFiles) {
        this.loopFiles = loopFiles;
    }

    public ArrayList<LoopFile> getLoopFiles() {
        return loopFiles;
    }

    public void setFtpBinary(int ftpBinary) {
        this.ftpBinary = ftpBinary;
    }

    public int getFtpBinary() {
        return ftpBinary;
    }

    public void setFtpBiller(String ftpBiller) {
        this.ftpBiller = ftpBiller;
    }

    public String getFtpBiller() {
        return ftpBiller;
    }
}
