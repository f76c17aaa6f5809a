package id.co.zenlabex.btn.utils;

/**
 * One file of a step: its expanded name (folder/name) and the dates and loop code it was made for.
 */
public class LoopFile {

	private String fileName;
	/**
	 * The dates are text, in whatever form the caller formatted them.
	 */
	private String startDate;
	private String endDate;
	private String fileDate;
	private String code;

	public LoopFile(String fileName, String startDate, String endDate, String fileDate, String code) {
		this.fileName = fileName;
		this.startDate = startDate;
		this.endDate = endDate;
		this.fileDate = fileDate;
		this.code = code;
	}

	public String getFileName() {
		return fileName;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getFileDate() {
		return fileDate;
	}

	public String getCode() {
		return code;
	}

	/** The part of the file name before its last '/', "" when it has no folder. */
	public String getFolder() {
		// "in/day1/x.txt" gives "in/day1"; "x.txt" and null both give "".
		int pos = fileName == null ? -1 : fileName.lastIndexOf('/');
		return pos < 0 ? "" : fileName.substring(0, pos);
	}

	/** The part of the file name after its last '/', "" when it has no folder. */
	public String getDataFileName() {
		int pos = fileName == null ? -1 : fileName.lastIndexOf('/');
		// "in/x.txt" gives "x.txt". A name without '/' gives "", not the name itself.
		return pos < 0 ? "" : fileName.substring(pos + 1);
	}
}
