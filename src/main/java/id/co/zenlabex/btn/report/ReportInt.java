package id.co.zenlabex.btn.report;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * untuk mengisi data dengan ambil
 * dari database oleh jdbc 
 *
 */
public interface ReportInt {

	/**
	 * Expects rows sorted by A03, since the implementation groups consecutive rows with equal A03
	 * into one daily entry.
	 */
	public void generateListContent(ResultSet rs);
	
	/**
	 * param default bisa berupa start date, 
	 * maupun end date. untuk date value gunakan
	 * format seperti ini yyyy-MM-dd
	 * 
	 * @param startDate
	 * @param endDate
	 */
	public void setDefaultParam(String startDate,String endDate);

	/**
	 * Map report punya list di class ini, akan
	 * di dispatch ke layer report yang lebih atas
	 */
	public Map getReportParam();
	
	/**
	 * The list is the same one generateListContent fills, not a copy.
	 */
	public List getListContent();
}
