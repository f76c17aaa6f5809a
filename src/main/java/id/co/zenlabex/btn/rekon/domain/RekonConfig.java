package id.co.zenlabex.btn.rekon.domain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RekonConfig {
	private String uploadedDir;
	private String uploadedFileExtension;
	private String downloadedDir;
	private String downloadedFileExtension;
	private String tempFileFormat;
	private String regionCode;
	private Date fileDate;
	private String billerId;
	private String fileName;
	
	/**
	 * Stores every value as given; nothing is checked for null here.
	 */
	public RekonConfig(String uploadedDir, String uploadedFileExtension,
			String downloadedDir, String downloadedFileExtension,
			String tempFileFormat, String regionCode, Date fileDate,
			String billerId, String fileName){
		this.uploadedDir = uploadedDir;
		this.uploadedFileExtension = uploadedFileExtension;
		this.downloadedDir = downloadedDir;
		this.downloadedFileExtension = downloadedFileExtension;
		this.tempFileFormat = tempFileFormat;
		this.regionCode = regionCode;
		this.fileDate = fileDate;
		this.billerId = billerId;
		this.fileName = fileName;
	}

	/**
	 * Leaves fileDate and fileName null, so fileDate must be set before either generated name is
	 * asked for.
	 */
	public RekonConfig(){
		uploadedDir = "/PLN/COREBP";
		uploadedFileExtension = ".TXT";
		downloadedDir = "/PLN/SYB";
		downloadedFileExtension = ".RPT";
		tempFileFormat = "yyyyMMdd";
		regionCode = "01";
		billerId = "200301422";
	}
	
	/**
	 * @return the uploadedDir
	 */
	public String getUploadedDir() {
		return uploadedDir;
	}

	/**
	 * @param uploadedDir the uploadedDir to set
	 */
	public void setUploadedDir(String uploadedDir) {
		this.uploadedDir = uploadedDir;
	}

	/**
	 * @return the uploadedFileExtension
	 */
	public String getUploadedFileExtension() {
		return uploadedFileExtension;
	}

	/**
	 * @param uploadedFileExtension the uploadedFileExtension to set
	 */
	public void setUploadedFileExtension(String uploadedFileExtension) {
		this.uploadedFileExtension = uploadedFileExtension;
	}

	
	/**
	 * @return the downloadedDir
	 */
	public String getDownloadedDir() {
		return downloadedDir;
	}

	/**
	 * @param downloadedDir the downloadedDir to set
	 */
	public void setDownloadedDir(String downloadedDir) {
		this.downloadedDir = downloadedDir;
	}

	/**
	 * @return the downloadedFileExtension
	 */
	public String getDownloadedFileExtension() {
		return downloadedFileExtension;
	}

	/**
	 * @param downloadedFileExtension the downloadedFileExtension to set
	 */
	public void setDownloadedFileExtension(String downloadedFileExtension) {
		this.downloadedFileExtension = downloadedFileExtension;
	}

	
	/**
	 * @return the tempFileFormat
	 */
	public String getTempFileFormat() {
		return tempFileFormat;
	}

	/**
	 * @param tempFileFormat the tempFileFormat to set
	 */
	public void setTempFileFormat(String tempFileFormat) {
		this.tempFileFormat = tempFileFormat;
	}

	
	/**
	 * @return the regionCode
	 */
	public String getRegionCode() {
		return regionCode;
	}

	/**
	 * @param regionCode the regionCode to set
	 */
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	/**
	 * @return the fileDate
	 */
	public Date getFileDate() {
		return fileDate;
	}
	
	/**
	 * @param fileDate the fileDate to set
	 */
	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	/**
	 * @return the billerId
	 */
	public String getBillerId() {
		return billerId;
	}


	/**
	 * @param billerId the billerId to set
	 */
	public void setBillerId(String billerId) {
		this.billerId = billerId;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Builds biller-date-region plus the upload extension. With the defaults and a file date of 2
	 * March 2015 this gives "200301422-2015030201.TXT". Throws if fileDate is null.
	 */
	public String getGeneratedTempFileName(){
		// A new formatter on each call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(this.tempFileFormat);
		String dateStr = sdf.format(this.fileDate);
		String fileName = this.billerId+"-"+dateStr+this.regionCode+this.uploadedFileExtension;
		return fileName;
	}
	
	/**
	 * Same layout as the upload name but with the download extension, e.g.
	 * "200301422-2015030201.RPT".
	 */
	public String getDownloadTempFileName(){
		SimpleDateFormat sdf = new SimpleDateFormat(this.tempFileFormat);
		String dateStr = sdf.format(this.fileDate);
		String fileName = this.billerId+"-"+dateStr+this.regionCode+this.downloadedFileExtension;
		return fileName;
	}
}
