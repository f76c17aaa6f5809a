/*
 * Gathers the input of one recon request as a mutable bean: start, end and file dates, the step to
 * run, the channel, one file name and folder, two action strings, a raw Map and a growing list of
 * file names.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The request of a recon screen: the dates, the process (step) and the files it names. */
public class RekonCommand {

	private Date startDate;
	private Date endDate;
	private Date fileDate;
	private String step;
	private String channel;
	private String fileName;
	private String folder;
	/**
	 * A raw Map with no type parameters, so its keys and values are unchecked and readers must
	 * cast them.
	 */
	private Map map;
	private String action1;
	private String action2;
	/**
	 * Starts as an empty ArrayList and is never null; with no setter, names enter only through
	 * addFileName.
	 */
	private List<String> fileNames = new ArrayList<String>();

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public String getAction1() {
		return action1;
	}

	public void setAction1(String action1) {
		this.action1 = action1;
	}

	public String getAction2() {
		return action2;
	}

	public void setAction2(String action2) {
		this.action2 = action2;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this command.
	 */
	public List<String> getFileNames() {
		return fileNames;
	}

	/**
	 * Appends without checking for null or duplicates, so the same name can appear more than once.
	 */
	public void addFileName(String fileName) {
		fileNames.add(fileName);
	}
}
