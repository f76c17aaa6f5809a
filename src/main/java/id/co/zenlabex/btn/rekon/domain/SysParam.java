/*
 * Holds one system parameter: a code and name that pick it out, its value as text, a description,
 * and who changed it last and when.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Date;

/** A row of MWAPP.SYS_PARAM. */
public class SysParam {

	private String code;
	private String name;
	/**
	 * Always a String whatever the parameter holds, so callers parse it into the type they need.
	 */
	private String paramValue;
	private String description;
	private String modifiedBy;
	/**
	 * Note the capital S: this field and its accessors are timeStamp, not timestamp.
	 */
	private Date timeStamp;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
