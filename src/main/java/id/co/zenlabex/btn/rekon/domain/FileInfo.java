/*
 * Describes one stored file as a bean: its name, directory, size, creation date, a timestamp and a
 * date-time already written as text.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Date;

/** A stored file, answered to the browser as JSON. */
public class FileInfo {

	private String fileName;
	private Date created;
	/**
	 * An int, so a size above Integer.MAX_VALUE (about 2 GB) cannot be held.
	 */
	private int fileSize;
	private String directory;
	private Date timestamp;
	/**
	 * A text form of a date kept beside the Date fields; nothing here derives it from created or
	 * timestamp, so whoever fills one must fill the other.
	 */
	private String dateTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
