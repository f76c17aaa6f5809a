/*
 * Describes one report: a template path, a report name and a parameter map. Its setReportParam
 * overload fills the map under fixed keys for the period, image path, printer name and print date.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Date;
import java.util.HashMap;

public class PrepaidDatailReport extends RekonReport {
	public PrepaidDatailReport(){
	}
	/**
	 * Swaps in a fresh map here. The no-argument constructor keeps the map inherited from
	 * RekonReport instead.
	 */
	public PrepaidDatailReport(final String jrxml, final String reportName){
		reportParam=new HashMap();
		this.jrxml=jrxml;
		this.reportName=reportName;
	}
	
	/**
	 * Each call overwrites the same five keys, so the last call's values win.
	 */
	public void setReportParam(Date periodeStart, Date periodeEnd, String imagePath,String printBy, Date printDate){
		reportParam.put("PERIODE_START", periodeStart);
		reportParam.put("PERIODE_END", periodeEnd);
		reportParam.put("PATH_IMAGE", imagePath);
		reportParam.put("PRINT_BY", printBy);
		reportParam.put("PRINT_DATE", printDate);
	}
}
