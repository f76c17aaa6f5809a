/*
 * Contract for reading system parameters: the reconciliation account number, its owner and a
 * report deletion interval.
 */
package id.co.zenlabex.btn.rekon.dao;

public interface ISysParamDao {
	String REPORT_DELETION_INTERVAL = "REPORT_DELETION_INTERVAL";
	
	String getRekonRekeningNumber();
	String getRekonRekeningOwner();
	int getSattlementReportDeleteInterval();
}
