/*
 * Like the detail report, but its setReportParam overload stores the period under START_DATE and
 * END_DATE, together with the account number and account owner.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Date;
import java.util.HashMap;

public class PrepaidMemoReport extends RekonReport {
	public PrepaidMemoReport(){
	}
	/**
	 * Gives this report its own new parameter map rather than the inherited one.
	 */
	public PrepaidMemoReport(final String jrxml, final String reportName){
		reportParam=new HashMap();
		this.jrxml=jrxml;
		this.reportName=reportName;
	}
	
	public void setReportParam(Date periodeStart, Date periodeEnd, String rekeningNo, String rekeningOwner){
		reportParam.put("START_DATE", periodeStart);
		reportParam.put("END_DATE", periodeEnd);
		reportParam.put("REKENING_NO", rekeningNo);
		reportParam.put("REKENING_OWNER", rekeningOwner);
	}
}
