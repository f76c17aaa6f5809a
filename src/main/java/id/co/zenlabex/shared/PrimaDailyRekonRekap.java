/*
 * Holds one titled row of counts and amount totals as a plain bean with getters and setters and no
 * logic or checks. Each int Frek field pairs with the BigDecimal Total field of the same prefix;
 * counts start at 0 and totals at null until set.
 */
package id.co.zenlabex.shared;

import java.math.BigDecimal;

public class PrimaDailyRekonRekap {
	
	private String title;
	/**
	 * btnFrek with btnTotal and primaFrek with primaTotal are the count and total pairs for the
	 * two sides named in the fields.
	 */
	private int btnFrek;
	private BigDecimal btnTotal;
	private int primaFrek;
	private BigDecimal primaTotal;
	/**
	 * The remaining four pairs split transactions by approval state on each side, as their names
	 * say; nothing here checks that they add up to either side's count or total.
	 */
	private int approveInCoreAndNotApproveInPrimaFrek;
	private BigDecimal approveInCoreAndNotApproveInPrimaTotal;
	private int approveInPrimaAndNotApproveInCoreFrek;
	private BigDecimal approveInPrimaAndNotApproveInCoreTotal;
	private int approveInCoreAndFailedInPrimaFrek;
	private BigDecimal approveInCoreAndFailedInPrimaTotal;
	private int approveInCoreAndApproveInPrimaFrek;
	private BigDecimal approveInCoreAndApproveInPrimaTotal;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getBtnFrek() {
		return btnFrek;
	}
	public void setBtnFrek(int btnFrek) {
		this.btnFrek = btnFrek;
	}
	public BigDecimal getBtnTotal() {
		return btnTotal;
	}
	public void setBtnTotal(BigDecimal btnTotal) {
		this.btnTotal = btnTotal;
	}
	public int getPrimaFrek() {
		return primaFrek;
	}
	public void setPrimaFrek(int primaFrek) {
		this.primaFrek = primaFrek;
	}
	public BigDecimal getPrimaTotal() {
		return primaTotal;
	}
	public void setPrimaTotal(BigDecimal primaTotal) {
		this.primaTotal = primaTotal;
	}
	public int getApproveInCoreAndNotApproveInPrimaFrek() {
		return approveInCoreAndNotApproveInPrimaFrek;
	}
	/**
	 * Setter parameter names are shorter than the fields, but each setter writes the field read by
	 * its matching getter.
	 */
	public void setApproveInCoreAndNotApproveInPrimaFrek(int notApproveInPrimaFrek) {
		this.approveInCoreAndNotApproveInPrimaFrek = notApproveInPrimaFrek;
	}
	public BigDecimal getApproveInCoreAndNotApproveInPrimaTotal() {
		return approveInCoreAndNotApproveInPrimaTotal;
	}
	public void setApproveInCoreAndNotApproveInPrimaTotal(BigDecimal notApproveInPrimaTotal) {
		this.approveInCoreAndNotApproveInPrimaTotal = notApproveInPrimaTotal;
	}
	public int getApproveInPrimaAndNotApproveInCoreFrek() {
		return approveInPrimaAndNotApproveInCoreFrek;
	}
	public void setApproveInPrimaAndNotApproveInCoreFrek(int extraInPrimaFrek) {
		this.approveInPrimaAndNotApproveInCoreFrek = extraInPrimaFrek;
	}
	public BigDecimal getApproveInPrimaAndNotApproveInCoreTotal() {
		return approveInPrimaAndNotApproveInCoreTotal;
	}
	public void setApproveInPrimaAndNotApproveInCoreTotal(BigDecimal extraInPrimaTotal) {
		this.approveInPrimaAndNotApproveInCoreTotal = extraInPrimaTotal;
	}
	public int getApproveInCoreAndFailedInPrimaFrek() {
		return approveInCoreAndFailedInPrimaFrek;
	}
	public void setApproveInCoreAndFailedInPrimaFrek(int failedInPrimaFrek) {
		this.approveInCoreAndFailedInPrimaFrek = failedInPrimaFrek;
	}
	public BigDecimal getApproveInCoreAndFailedInPrimaTotal() {
		return approveInCoreAndFailedInPrimaTotal;
	}
	public void setApproveInCoreAndFailedInPrimaTotal(BigDecimal failedInPrimaTotal) {
		this.approveInCoreAndFailedInPrimaTotal = failedInPrimaTotal;
	}
	public int getApproveInCoreAndApproveInPrimaFrek() {
		return approveInCoreAndApproveInPrimaFrek;
	}
	public void setApproveInCoreAndApproveInPrimaFrek(int approveFrek) {
		this.approveInCoreAndApproveInPrimaFrek = approveFrek;
	}
	public BigDecimal getApproveInCoreAndApproveInPrimaTotal() {
		return approveInCoreAndApproveInPrimaTotal;
	}
	public void setApproveInCoreAndApproveInPrimaTotal(BigDecimal approveTotal) {
		this.approveInCoreAndApproveInPrimaTotal = approveTotal;
	}
}
