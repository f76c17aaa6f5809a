/*
 * Holds one day's four running money totals for the monthly summary: SetoranAwal, Pelunasan,
 * BatalSetoranAwal and BataPelunasan. Each total starts at zero and changes only through its add
 * method, which replaces the field with a new BigDecimal sum. The getters feed the report's detail
 * rows and the grand totals.
 */
package id.co.zenlabex.btn.report;

import java.math.BigDecimal;
import java.util.Date;

public class SiskohatSummaryBulanan{

	/**
	 * The day shared by every row folded into this object.
	 */
	private Date date;
	private BigDecimal totalSetoranAwalDay = new BigDecimal(0);
	private BigDecimal totalPelunasanDay = new BigDecimal(0);	
	private BigDecimal totalBatalSetoranAwalDay = new BigDecimal(0);
	private BigDecimal totalBataPelunasanDay = new BigDecimal(0);
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	public BigDecimal getTotalSetoranAwalDay() {
		return totalSetoranAwalDay;		
	}
	/**
	 * A null argument would make BigDecimal.add throw, so callers pass zero when a row does not
	 * count toward this total.
	 */
	public void addSetoranAwalDay(BigDecimal totalSetoranAwal) {
		this.totalSetoranAwalDay = totalSetoranAwalDay.add(totalSetoranAwal);
	}
	public BigDecimal getTotalPelunasanDay() {
		return totalPelunasanDay;
	}
	public void addPelunasanDay(BigDecimal totalPelunasan) {
		this.totalPelunasanDay = this.totalPelunasanDay.add(totalPelunasan);		
	}	
	public BigDecimal getTotalBatalSetoranAwalDay() {
		return totalBatalSetoranAwalDay;
	}
	public void addBatalSetoranAwalDay(BigDecimal totalBatalSetoranAwal) {
		this.totalBatalSetoranAwalDay = totalBatalSetoranAwalDay.add(totalBatalSetoranAwal);
	}
	public BigDecimal getTotalBataPelunasanDay() {
		return totalBataPelunasanDay;
	}
	public void addBatalPelunasanDay(BigDecimal totalBataPelunasan) {
		this.totalBataPelunasanDay = totalBataPelunasanDay.add(totalBataPelunasan);
	}
}
