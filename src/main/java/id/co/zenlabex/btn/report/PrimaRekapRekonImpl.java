/*
 * Builds a daily reconciliation summary for Prima transactions by comparing core-banking rows with
 * Prima network rows, all read from the same temp table. getListContent builds a core query and
 * one or two Prima queries for each of four transaction groups. processData runs them, merges the
 * Prima lists, and fills a PrimaDailyRekonRekap with counts and amount totals for each match
 * category. setDefaultParam must be called first, since the queries and getReportParam both read
 * the stored start and end strings. The resulting list and parameter map feed a Jasper report, as
 * main shows.
 */
package id.co.zenlabex.btn.report;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.shared.PrimaDailyRekonRekap;
import id.co.zenlabex.shared.ReconData;
import id.co.zenlabex.shared.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PrimaRekapRekonImpl implements ReportInt {

	protected static Log log = LogFactory.getLog(PrimaRekapRekonImpl.class);

	/**
	 * Raw yyyy-MM-dd strings set by setDefaultParam; while unset they are null, and toSqlDate
	 * passes null through, so the query text would contain the word null.
	 */
	private String startDate;
	private String endDate;

	@Override
	public void generateListContent(ResultSet rs) {

	}

	@Override
	public List getListContent() {
		List result = new LinkedList();
		try {
			// Normalising through toSqlDate zero-pads a leniently parsed value, such as a
			// single-digit month, before it is spliced into the SQL text.
			String startDate = toSqlDate(this.startDate);
			String endDate = toSqlDate(this.endDate);
			// Every query below uses the same window: rows dated the day before startDate whose
			// A02 hour prefix is 23 or later, or rows dated endDate whose hour is before 23. For a
			// start and end of the same day D, that covers D-1 23:00 through D 22:59. Core queries
			// select rows by A03 codes with A22 = 'BTN_PRIMA'; Prima queries select rows by an A22
			// value built from startDate plus a suffix.
			String sql1 = "";
			String sql2 = "";
			String sql3 = "";

			/*Prima | Withdrawal*/
			//CORE
			sql1 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A06, A14 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A03 IN ('5130','5131') AND A22 = 'BTN_PRIMA' AND ((A01 = char(DATE('"
					+ startDate + "')-1 days,ISO) and substr(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') and substr(A02,1,2) < '23')) ORDER BY A02";
			//PRIMA PRIMARY
			sql2 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_R1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) and substr(A02,1,2) >= '23') OR (A01 = DATE('"+endDate+"') and substr(A02,1,2) < '23')) "
					+ "AND A03 = '10'";

			// Withdrawal passes no sql3, so only the primary Prima rows are compared against core.
			result.add(processData("Prima | Withdrawal", sql1, sql2, null, false));

			/*Prima | Transfer Issuer Only*/
			//CORE
			sql1 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A06, A14 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A03 IN ('5136','5137') AND A22 = 'BTN_PRIMA' AND ((A01 = char(DATE('"
					+ startDate + "')-1 days,ISO) and substr(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') and substr(A02,1,2) < '23')) ORDER BY A02";
			//PRIMA PRIMARY
			sql2 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_X1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";
			//PRIMA ADVICE
			sql3 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_B1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";

			// With isIssueBene false, the advice set (B1) is removed from the primary set (X1);
			// the beneficiary-only group below swaps the two suffixes.
			result.add(processData("Prima | Transfer Issuer Only", sql1, sql2, sql3, false));

			/*Prima | Transfer Beneficiary Only*/
			//CORE
			sql1 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A06, A14 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A03 IN ('5138','5139') AND A22 = 'BTN_PRIMA' AND ((A01 = char(DATE('"
					+ startDate + "')-1 days,ISO) and substr(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') and substr(A02,1,2) < '23')) ORDER BY A02";
			//PRIMA PRIMARY
			sql2 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_B1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";
			//PRIMA ADVICE
			sql3 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_X1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";

			result.add(processData("Prima | Transfer Beneficiary Only", sql1, sql2, sql3, false));

			/*Prima | Transfer Issuer-Beneficiary*/
			//CORE
			sql1 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A06, A14 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A03 IN ('5146','5147','5148','5149') AND A22 = 'BTN_PRIMA' AND ((A01 = char(DATE('"
					+ startDate + "')-1 days,ISO) and substr(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') and substr(A02,1,2) < '23')) ORDER BY A02";
			//PRIMA PRIMARY
			sql2 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_B1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";
			//PRIMA ADVICE
			sql3 = "SELECT (TEMPTABLE_PK)ID, A01, A02, A03, A06, A11, A14, A17, A19, A22 FROM MWTEMP.TEMPTABLE "
					+ "WHERE A22 = '" + startDate + "_PRIMA_X1' AND A22 <> '" + startDate + "_PRIMA_ST' AND "
					+ "((A01 = char(DATE('" + startDate + "')-1 days,ISO) AND SUBSTR(A02,1,2) >= '23') "
					+ "OR (A01 = DATE('" + endDate + "') AND SUBSTR(A02,1,2) < '23'))";
			
			// Uses the same B1 and X1 queries as beneficiary-only but passes true, so rows present
			// in both sets are kept instead of removed.
			result.add(processData("Prima | Transfer Issuer-Beneficiary", sql1, sql2, sql3, true));

			log.info("data size >>>>>>>>>>>>>>>>>>>>> " + result.size());
			log.info(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Map getReportParam() {
		Map map = new LinkedHashMap();
		try {
			map.put("START_DATE", getStartDate());
			map.put("END_DATE", getEndDate());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return map;
	}

	/**
	 * Core rows are loaded once, and the Prima list may be narrowed by sql3. Counts are list sizes
	 * and totals are A06 sums. Matching uses ReconData.equals through List.contains. Example: core
	 * {a,b} and Prima {b APP, c APP} give core-not-Prima {a}, Prima-not-core {c}, approved in both
	 * {b}, failed {}.
	 */
	private PrimaDailyRekonRekap processData(String title, String sql1, String sql2, String sql3, boolean isIssueBene) throws Exception {
		PrimaDailyRekonRekap pdrr = new PrimaDailyRekonRekap();
		pdrr.setTitle(title);

		log.info("sql1 :: " + sql1);
		List corelist = retrieveDataCore(sql1);
		log.info("sql2 :: " + sql2);
		List primaList = retrieveDataPrima(sql2);
		// A null or empty sql3 skips the merge step entirely.
		if (sql3 != null && !"".equals(sql3)) {
			List list = retrieveDataPrima(sql3);
			if (!isIssueBene)
				primaList = checkListIssueBene(primaList, list);
			else
				primaList = issueBeneList(primaList, list);
		}
		log.info("final size " + primaList.size());
		pdrr.setBtnFrek(corelist.size());
		pdrr.setBtnTotal(calculateRekonTotalFromCore(corelist));

		pdrr.setPrimaFrek(primaList.size());
		pdrr.setPrimaTotal(calculateRekonTotalFromPrima(primaList));

		//approve in core and not approve in prima
		List list = approveInCoreAndNotApproveInPrima(corelist, primaList);
		pdrr.setApproveInCoreAndNotApproveInPrimaFrek(list.size());
		pdrr.setApproveInCoreAndNotApproveInPrimaTotal(calculateRekonTotalFromCore(list));

		//approve in prima and not approve in core
		list = approveInPrimaAndNotApproveInCore(primaList, corelist);
		pdrr.setApproveInPrimaAndNotApproveInCoreFrek(list.size());
		pdrr.setApproveInPrimaAndNotApproveInCoreTotal(calculateRekonTotalFromPrima(list));

		//approve in core and failed in prima
		list = approveInCoreAndFailedInPrima(primaList, corelist);
		pdrr.setApproveInCoreAndFailedInPrimaFrek(list.size());
		pdrr.setApproveInCoreAndFailedInPrimaTotal(calculateRekonTotalFromPrima(list));

		//approve in core and approve in prima
		list = approveInCoreAndApproveInPrima(primaList, corelist);
		pdrr.setApproveInCoreAndApproveInPrimaFrek(list.size());
		pdrr.setApproveInCoreAndApproveInPrimaTotal(calculateRekonTotalFromPrima(list));

		return pdrr;
	}

	/**
	 * Removes in place every list1 entry that list2 contains; going through the iterator makes
	 * removal during traversal legal. The returned list is list1 itself.
	 */
	private List checkListIssueBene(List list1, List list2) {
		Iterator iterator = list1.iterator();

		while (iterator.hasNext()) {
			ReconData rd = (ReconData) iterator.next();
			if (list2.contains(rd))
				iterator.remove();
		}

		return list1;
	}

	/**
	 * Builds a new list of the list1 entries that list2 also contains, keeping list1 order; list1
	 * itself is untouched.
	 */
	private List issueBeneList(List list1, List list2) {
		List l = new LinkedList();
		Iterator iterator = list1.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			if (list2.contains(rd))
				l.add(rd);
		}
		return l;
	}

	/**
	 * Core amounts are parsed directly as BigDecimal, so A06 must be a plain numeric string. A
	 * grouping comma or a null value throws, which aborts the whole getListContent pass.
	 */
	private BigDecimal calculateRekonTotalFromCore(List list) {
		BigDecimal bd = new BigDecimal(0);
		Iterator iterator = list.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			bd = bd.add(new BigDecimal((String) rd.getMap().get("A06")));
		}
		return bd;
	}

	/**
	 * Prima amounts are parsed with English grouping, so "1,250.50" gives 1250.5. The value passes
	 * through a double on the way to BigDecimal, which can carry binary rounding digits into the
	 * total.
	 */
	private BigDecimal calculateRekonTotalFromPrima(List list) throws Exception {
		BigDecimal bd = new BigDecimal(0);
		Iterator iterator = list.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			bd = bd.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse((String) rd.getMap().get("A06")).doubleValue()));
		}
		return bd;
	}

	/**
	 * Keeps core entries with no equal in the Prima list; A11 is not checked, so a Prima entry in
	 * any status counts as a match.
	 */
	private List approveInCoreAndNotApproveInPrima(List list1, List list2) {
		List list = new LinkedList();
		Iterator iterator = list1.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			if (!list2.contains(rd))
				list.add(rd);
		}
		// Logs the whole mismatch list, expanded by BeanUtil, at info level.
		log.info("Dumb " + BeanUtil.dumpBean(list));
		log.info("size is approveInCoreAndNotApproveInPrima " + list.size());
		return list;
	}

	/**
	 * Called with the Prima list first, so it returns Prima entries also found in core whose A11
	 * is anything other than APP, including null.
	 */
	private List approveInCoreAndFailedInPrima(List list1, List list2) {
		List list = new LinkedList();
		Iterator iteratorCore = list1.iterator();
		ReconData rdCore;
		while (iteratorCore.hasNext()) {
			rdCore = (ReconData) iteratorCore.next();
			if (list2.contains(rdCore) && !"APP".equals(rdCore.getMap().get("A11")))
				list.add(rdCore);
		}
		log.info("size is approveInCoreAndFailedInPrima " + list.size());
		return list;
	}

	/**
	 * Same pairing as the failed check, but keeps only entries whose A11 is APP; together the two
	 * split every Prima entry found in core.
	 */
	private List approveInCoreAndApproveInPrima(List list1, List list2) {
		List list = new LinkedList();
		Iterator iterator = list1.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			if (list2.contains(rd) && "APP".equals(rd.getMap().get("A11")))
				list.add(rd);
		}
		log.info("size is approveInCoreAndApproveInPrima " + list.size());
		return list;
	}

	/**
	 * Keeps Prima entries with status APP that no core entry equals; non-approved Prima-only
	 * entries fall into no category.
	 */
	private List approveInPrimaAndNotApproveInCore(List list1, List list2) {
		List list = new LinkedList();
		Iterator iterator = list1.iterator();
		ReconData rd;
		while (iterator.hasNext()) {
			rd = (ReconData) iterator.next();
			if ("APP".equals(rd.getMap().get("A11")) && !list2.contains(rd))
				list.add(rd);
		}
		log.info("size is approveInPrimaAndNotApproveInCore " + list.size());
		return list;
	}

	/**
	 * Returns the compareList1 entries that compareList2 does not contain, in compareList1 order.
	 */
	private List checkList(List compareList1, List compareList2) {
		List unmatchList = new LinkedList();
		Iterator iterator = compareList1.iterator();
		while (iterator.hasNext()) {
			ReconData rd = (ReconData) iterator.next();
			if (!compareList2.contains(rd))
				unmatchList.add(rd);
		}
		return unmatchList;
	}

	/**
	 * Round-trips the value through yyyy-MM-dd. Null or empty input is returned unchanged, and
	 * unparseable text throws ParseException.
	 */
	private String toSqlDate(String value) throws ParseException {
		if (Util.isNullOrEmpty(value))
			return value;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(sdf.parse(value));
	}

	@Override
	public void setDefaultParam(String startDate, String endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Returns null for a null or empty start date; a parse failure is logged and rethrown
	 * unchecked.
	 */
	private Date getStartDate() {
		Date date = null;
		if (!Util.isNullOrEmpty(startDate)) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		return date;
	}

	/**
	 * Opens a fresh connection for each query and closes the connection, statement and result set
	 * in finally, even when reading fails. Each row becomes a ReconData built from ID, A01, A02
	 * and A14, with status, amount and other columns stored in its map for the category checks.
	 */
	private List retrieveDataPrima(String sql) throws Exception {
		log.info(sql);
		List list = new LinkedList();
		SQLConnection sqlConn = new SQLConnection();
		Connection con = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReconData rd = new ReconData(rs.getInt("ID"), new String[] { rs.getString("A01"), rs.getString("A02"), rs.getString("A14") });
				rd.setMap("A03", rs.getString("A03"));
				rd.setMap("A06", rs.getString("A06"));
				rd.setMap("A11", rs.getString("A11"));
				rd.setMap("A14", rs.getString("A14"));
				rd.setMap("A17", rs.getString("A17"));
				rd.setMap("A19", rs.getString("A19"));
				rd.setMap("A22", rs.getString("A22"));
				list.add(rd);
			}
		} finally {
			sqlConn.closeConnection(con, ps, null, rs);
		}
		log.info("size is retrieveDataPrima " + list.size());
		return list;
	}

	/**
	 * Same pattern as retrieveDataPrima, but the core query selects fewer columns, so only A06 is
	 * stored in the map.
	 */
	private List retrieveDataCore(String sql) throws Exception {
		log.info(sql);
		List list = new LinkedList();
		SQLConnection sqlConn = new SQLConnection();
		Connection con = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReconData rd = new ReconData(rs.getInt("ID"), new String[] { rs.getString("A01"), rs.getString("A02"), rs.getString("A14") });
				rd.setMap("A06", rs.getString("A06"));
				list.add(rd);
			}
		} finally {
			sqlConn.closeConnection(con, ps, null, rs);
		}
		log.info("size is retrieveDataCore " + list.size());
		return list;
	}

	/**
	 * Mirrors getStartDate for the end date.
	 */
	private Date getEndDate() {
		Date date = null;
		if (!Util.isNullOrEmpty(endDate)) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
			} catch (Exception e) {
				log.error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		return date;
	}

	/**
	 * Runs the report standalone: it configures log4j at INFO, compiles a template from a local
	 * file, fills it from this class and opens it in the Jasper viewer. getReportParam is built
	 * twice, once for the log and once for the fill.
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);

		ReportInt ri = new PrimaRekapRekonImpl();
		try {
			InputStream in = new FileInputStream("C:/Temp/recon/report/PrimaRekonDailyRekap.jrxml");
			ri.setDefaultParam("2011-09-10", "2011-09-10");
			CustomResultDataSource crds = new CustomResultDataSource(ri.getListContent());

			JasperReport jr = JasperCompileManager.compileReport(in);
			log.info(ri.getReportParam());
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, ri.getReportParam(), crds);
			JasperViewer.viewReport(jasperPrint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
