/*
 * Base holder for a report: a template path, a report name and a raw parameter map. It is the
 * input type for IReportGenerator.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.HashMap;
import java.util.Map;

public class RekonReport {
	protected String jrxml;
	/**
	 * Starts empty. setReportParam(Map) swaps in the caller's map rather than merging into this
	 * one.
	 */
	protected Map reportParam =new HashMap();

	protected String reportName;

	public String getJrxml() {
		return jrxml;
	}

	public void setJrxml(String jrxml) {
		this.jrxml = jrxml;
	}

	public Map getReportParam() {
		return reportParam;
	}

	public void setReportParam(Map reportParam) {
		this.reportParam = reportParam;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
}
