package id.co.zenlabex.shared;

import id.co.zenlabex.btn.utils.LoopFile;

import java.util.ArrayList;

/**
 * Holds the settings of one print job: identifiers, file names, the template and its path, the
 * print type, the data file and a list of LoopFile entries. Each field has a plain getter and
 * setter. The constructor fills six fields, so dataFileName and loopFiles stay null until their
 * setters run. Callers must check for null before use.
 */
public class PrintTextRekon {
	
	private String printTextId;
	private String printFileName;
	private String template;
	private String classTemplate;
	private String printType;
	private String templatePath;
	private String dataFileName;
	private ArrayList<LoopFile> loopFiles;
	
	
	public PrintTextRekon(String printTextId, String printFileName,
			String template, String classTemplate, String printType,
			String templatePath) {
		super();
		this.printTextId = printTextId;
		this.printFileName = printFileName;
		this.template = template;
		this.classTemplate = classTemplate;
		this.printType = printType;
		this.templatePath = templatePath;
	}


	public String getPrintTextId() {
		return printTextId;
	}


	public void setPrintTextId(String printTextId) {
		this.printTextId = printTextId;
	}


	public String getPrintFileName() {
		return printFileName;
	}


	public void setPrintFileName(String printFileName) {
		this.printFileName = printFileName;
	}


	public String getTemplate() {
		return template;
	}


	public void setTemplate(String template) {
		this.template = template;
	}


	public String getClassTemplate() {
		return classTemplate;
	}


	public void setClassTemplate(String classTemplate) {
		this.classTemplate = classTemplate;
	}


	public String getPrintType() {
		return printType;
	}


	public void setPrintType(String printType) {
		this.printType = printType;
	}


	public String getTemplatePath() {
		return templatePath;
	}


	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}


	public String getDataFileName() {
		return dataFileName;
	}


	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}


	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public ArrayList<LoopFile> getLoopFiles() {
		return loopFiles;
	}


	public void setLoopFiles(ArrayList<LoopFile> loopFiles) {
		this.loopFiles = loopFiles;
	}

}
