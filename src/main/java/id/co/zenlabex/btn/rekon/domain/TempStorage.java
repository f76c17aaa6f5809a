/*
 * Describes one file of temporary storage, picked out by folder and name, with its deletion date,
 * status, two times, the data length and the data itself as a stream.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.io.InputStream;
import java.util.Date;

/** A file of MWTEMP.TEMP_STORAGE; timestamp is the day it was stored, timeStamp the full time. */
public class TempStorage {

	private String folder;
	private String name;
	private Date deletionDate;
	private Date timestamp;
	private Date timeStamp;
	/**
	 * TempStorageDao.queryByFolder fills this from LENGTH(DATAFILE), so a listing knows the size
	 * without loading the data.
	 */
	private int dataLength;
	/**
	 * The content as a stream, null for a file with no data; TempStorageDao reads it to its end
	 * when saving, so the stream is used up after one save.
	 */
	private InputStream dataFile;
	/**
	 * TempStorageDao stores and reads this as the STATUS column; its values have no meaning in
	 * this class.
	 */
	private int status;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDeletionDate() {
		return deletionDate;
	}

	public void setDeletionDate(Date deletionDate) {
		this.deletionDate = deletionDate;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public InputStream getDataFile() {
		return dataFile;
	}

	public void setDataFile(InputStream dataFile) {
		this.dataFile = dataFile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
