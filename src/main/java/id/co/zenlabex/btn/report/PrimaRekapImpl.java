/*
 * Builds a daily summary of transaction amounts and counts for a report, from rows of a temporary
 * table tagged in column A22 with a date plus a suffix. The caller first passes a result set of
 * transaction rows to generateListContent. It sorts each row into approved and declined tallies by
 * tag suffix, status A11 and code A03, then derives totals and percentages. setDefaultParam then
 * stores the dates and reads the settlement rows, whose debit and credit sums reuse the approved
 * tallies, so that call must come second. All tallies are instance fields that accumulate, so one
 * instance serves one run, and getReportParam hands the figures to the report as named parameters.
 */
package id.co.zenlabex.btn.report;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.shared.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

/**
 * Report source for the daily summary; its state is the tally fields below, filled by the
 * calculation methods and read by getReportParam.
 */
public class PrimaRekapImpl implements ReportInt {

	protected Log log = LogFactory.getLog(getClass());
    private String startDate;
    private String endDate;
    
    /**
     * Approved amount sums and counts per category, filled row by row in calculateApproved.
     */
    private BigDecimal beneOnlyAppTotal = new BigDecimal(0);
    private Integer beneOnlyAppFrek = 0;
    private BigDecimal issueBeneAppTotal = new BigDecimal(0);
    private Integer issueBeneAppFrek = 0;
    private BigDecimal issueOnlyAppTotal = new BigDecimal(0);
    private Integer issueOnlyAppFrek = 0;
    private BigDecimal balanceInquiryAppTotal = new BigDecimal(0);
    private Integer balanceInquiryAppFrek = 0;
    private BigDecimal cashWithdrawalAppTotal = new BigDecimal(0);
    private Integer cashWithdrawalAppFrek = 0;
    
    /**
     * Declined amount sums and counts per category, filled in calculateDecline.
     */
    private BigDecimal beneOnlyDecTotal = new BigDecimal(0);
    private Integer beneOnlyDecFrek = 0;
    private BigDecimal issueBeneDecTotal = new BigDecimal(0);
    private Integer issueBeneDecFrek = 0;
    private BigDecimal issueOnlyDecTotal = new BigDecimal(0);
    private Integer issueOnlyDecFrek = 0;
    private BigDecimal balanceInquiryDecTotal = new BigDecimal(0);
    private Integer balanceInquiryDecFrek = 0;
    private BigDecimal cashWithdrawalDecTotal = new BigDecimal(0);
    private Integer cashWithdrawalDecFrek = 0;
    
    /**
     * Derived in calculateAll once all rows are read.
     */
    private BigDecimal totalApp = new BigDecimal(0);
    private BigDecimal totalPersenApp = new BigDecimal(0);
    private BigDecimal totalDec = new BigDecimal(0);
    private BigDecimal totalPersenDec = new BigDecimal(0);
    
    private float totalAppFrek = 0;
    private float totalDecFrek = 0;
    
    /**
     * Fee sums taken from the settlement rows in generateSettlement.
     */
    private BigDecimal totalKewajibanFee = new BigDecimal(0);
    private BigDecimal totalTagihanFee = new BigDecimal(0);
    
    /**
     * Debit, credit and their difference, built in generateSettlement from the approved tallies.
     */
    private BigDecimal totalDebet = new BigDecimal(0);
    private BigDecimal totalKredit = new BigDecimal(0); 
    private BigDecimal totalNetting = new BigDecimal(0); 
    
    private List<PrimaKeyValue> list = new LinkedList<PrimaKeyValue>();
    
    /**
     * Reads rs from its current position to the end, passing every row through both the approved
     * and the declined checks. Any failure, including an amount string that does not parse, is
     * logged and rethrown unchecked, which leaves the tallies partly filled.
     */
    public void generateListContent(ResultSet rs) {
    	try {
    		while(rs.next()) {
    			calculateApproved(rs);
    			calculateDecline(rs);
			}
    		calculateAll();
    	} 
    	catch (Exception e) {
    		log.error(e);
    		throw new RuntimeException(e);
		}
	}
    
    private void calculateIssueBene(ResultSet rs) throws SQLException, ParseException {
    	PrimaKeyValue pkv = new PrimaKeyValue(rs.getString("A01"), rs.getString("A14"), rs.getString("A02"), rs.getString("A15"));
		if (list.contains(pkv)) {
			if(rs.getString("A11").equals("APP")) {
				issueBeneAppTotal = issueBeneAppTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
				issueBeneAppFrek = issueBeneAppFrek + 1;
			}
			if(rs.getString("A11").equals("D/F") || rs.getString("A11").equals("D/C")) {
				issueBeneDecTotal = issueBeneDecTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
				issueBeneDecFrek = issueBeneDecFrek + 1;
			}
		}
		else {
			list.add(pkv);
		}
    }
    
    /**
     * A row counts as approved only when A11 is exactly APP, and the A22 suffix picks the
     * category. For _PRIMA_R1 rows, A03 further splits 10 from 30, so an R1 row with any other A03
     * is not counted. A06 is parsed with English grouping, so "1,250.00" adds 1250. The four
     * branches need different suffixes or codes, so a row matches at most one.
     */
    private void calculateApproved(ResultSet rs) throws SQLException, ParseException {
    	if(rs.getString("A22").endsWith("_PRIMA_B1") && rs.getString("A11").equals("APP")) {
			//beneOnly
			beneOnlyAppTotal = beneOnlyAppTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			beneOnlyAppFrek = beneOnlyAppFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_X1") && rs.getString("A11").equals("APP")) {
			//issueOnly
			issueOnlyAppTotal = issueOnlyAppTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			issueOnlyAppFrek = issueOnlyAppFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_R1") && rs.getString("A11").equals("APP") && rs.getString("A03").equals("10")) {
			//withdrawal
			cashWithdrawalAppTotal = cashWithdrawalAppTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			cashWithdrawalAppFrek = cashWithdrawalAppFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_R1") && rs.getString("A11").equals("APP") && rs.getString("A03").equals("30")) {
			//balanceinquiry
			balanceInquiryAppTotal = balanceInquiryAppTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			balanceInquiryAppFrek = balanceInquiryAppFrek + 1;
		}
    }
    
    /**
     * Same category rules as calculateApproved, but for the statuses D/F or D/C; both statuses
     * feed the same tally.
     */
    private void calculateDecline(ResultSet rs) throws SQLException, ParseException {
    	if(rs.getString("A22").endsWith("_PRIMA_B1") && (rs.getString("A11").equals("D/F") || rs.getString("A11").equals("D/C"))) {
			//beneOnly
			beneOnlyDecTotal = beneOnlyDecTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			beneOnlyDecFrek = beneOnlyDecFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_X1") && (rs.getString("A11").equals("D/F") || rs.getString("A11").equals("D/C"))) {
			//issueOnly
			issueOnlyDecTotal = issueOnlyDecTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			issueOnlyDecFrek = issueOnlyDecFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_R1") && (rs.getString("A11").equals("D/F") || rs.getString("A11").equals("D/C")) && rs.getString("A03").equals("10")) {
			//withdrawal
			cashWithdrawalDecTotal = cashWithdrawalDecTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			cashWithdrawalDecFrek = cashWithdrawalDecFrek + 1;
		}
    	if(rs.getString("A22").endsWith("_PRIMA_R1") && (rs.getString("A11").equals("D/F") || rs.getString("A11").equals("D/C")) && rs.getString("A03").equals("30")) {
			//balanceinquiry
			balanceInquiryDecTotal = balanceInquiryDecTotal.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A06")).doubleValue()));
			balanceInquiryDecFrek = balanceInquiryDecFrek + 1;
		}
    }
    
    private void calculateAll() {
    	// The int counts are summed into float fields so that the divisions below are floating
    	// point rather than integer.
    	totalAppFrek = beneOnlyAppFrek + issueOnlyAppFrek + issueBeneAppFrek + balanceInquiryAppFrek + cashWithdrawalAppFrek;
    	totalDecFrek = beneOnlyDecFrek + issueOnlyDecFrek + issueBeneDecFrek + balanceInquiryDecFrek + cashWithdrawalDecFrek;
    	
    	// no transactions at all: percentages stay zero instead of NaN
    	float totalFrek = totalAppFrek + totalDecFrek;
    	// Example: 3 approved and 1 declined give 3 / 4 * 100 = 75, stored as 75.00, and the
    	// declined share becomes 25.00.
    	float temp = totalFrek == 0 ? 0 : (totalAppFrek / totalFrek) * 100;
    	// Adds onto the current value, so a second call on the same instance would count the
    	// amounts twice. Only the bene-only, issue-bene and issue-only amounts are summed;
    	// withdrawal and balance inquiry amounts are not part of this total.
    	totalApp = totalApp.add(beneOnlyAppTotal).add(issueBeneAppTotal).add(issueOnlyAppTotal);
    	totalPersenApp = new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP);
    	
    	temp = totalFrek == 0 ? 0 : (totalDecFrek / totalFrek) * 100;
    	totalDec = totalDec.add(beneOnlyDecTotal).add(issueOnlyDecTotal).add(issueBeneDecTotal);
    	totalPersenDec = new BigDecimal(temp).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    
    /**
     * Returns a new empty list on each call, so the report's data source has no detail rows and
     * every figure comes from getReportParam.
     */
    public List getListContent() {
        return new LinkedList();
    }
    
    /**
     * Keys are the parameter names the report fill uses. The percentages go in as text such as
     * "75.00 %", the two frequency totals go in as Float, and "total" is the approved plus
     * declined amount.
     */
    public Map getReportParam() {
        Map map = new LinkedHashMap();
        map.put("date", getStartDate());
        
        map.put("beneOnlyAppTotal", beneOnlyAppTotal);
        map.put("beneOnlyAppFrek", beneOnlyAppFrek);
        map.put("issueOnlyAppTotal", issueOnlyAppTotal);
        map.put("issueOnlyAppFrek", issueOnlyAppFrek);
        map.put("cashWithdrawalAppTotal", cashWithdrawalAppTotal);
        map.put("cashWithdrawalAppFrek", cashWithdrawalAppFrek);
        map.put("balanceInquiryAppTotal", balanceInquiryAppTotal);
        map.put("balanceInquiryAppFrek", balanceInquiryAppFrek);
        map.put("issueBeneAppTotal", issueBeneAppTotal);
        map.put("issueBeneAppFrek", issueBeneAppFrek);
        
        map.put("beneOnlyDecFrek", beneOnlyDecFrek);
        map.put("issueOnlyDecFrek", issueOnlyDecFrek);
        map.put("cashWithdrawalDecFrek", cashWithdrawalDecFrek);
        map.put("balanceInquiryDecFrek", balanceInquiryDecFrek);
        map.put("issueBeneDecFrek", issueBeneDecFrek);
        
        map.put("totalApp", totalApp);
        map.put("totalAppFrek", totalAppFrek);
        map.put("totalPersenApp", totalPersenApp.toString() + " %");
        map.put("totalDec", totalDec);
        map.put("totalDecFrek", totalDecFrek);
        map.put("totalPersenDec", totalPersenDec.toString() + " %");
        map.put("total", totalDec.add(totalApp));
        
        map.put("totalKewajibanFee", totalKewajibanFee);
        map.put("totalTagihanFee", totalTagihanFee);
        
        map.put("totalDebet", totalDebet);
        map.put("totalKredit", totalKredit);
        map.put("totalNetting", totalNetting);
        return map;
    }
    
	/**
	 * @return the startDate
	 */
	private Date getStartDate() {
		// Returns null when startDate is unset, which leaves the report date empty. A string not
		// in yyyy-MM-dd form is logged and rethrown unchecked.
		Date date = null;
		if(!Util.isNullOrEmpty(startDate)) {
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
	 * @return the endDate
	 */
	private Date getEndDate() {
		Date date = null;
		if(!Util.isNullOrEmpty(endDate)) {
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
	 * Must be called after generateListContent, because generateSettlement reads the approved
	 * tallies to build debit and credit.
	 */
	public void setDefaultParam(String startDate, String endDate) {
		this.startDate = startDate;
        this.endDate = endDate;
        generateSettlement();
	}
	
	private void generateSettlement() {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Settlement rows are those whose A22 equals the start date followed by _PRIMA_ST.
			StringBuffer sb = new StringBuffer("SELECT * FROM MWTEMP.TEMPTABLE WHERE A22 = ?");
			
			conn = sqlConn.getConnTemp();
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, startDate + "_PRIMA_ST");
			log.info("sb query :: [" + sb.toString() + "]");
		    rs = stmt.executeQuery();
		    
		    while(rs.next()) {
		    	// A03 is trimmed before comparing, so padded codes such as "FEE " still match. FEE
		    	// rows add A04 to totalKewajibanFee and A05 to totalTagihanFee.
		    	if("FEE".equals(rs.getString("A03").trim())) {
		    		totalKewajibanFee = totalKewajibanFee.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A04")).doubleValue()));
		    		totalTagihanFee = totalTagihanFee.add(new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).parse(rs.getString("A05")).doubleValue()));
		    	}
		    	else if(!"FEE".equals(rs.getString("A03").trim()) && !"ATM".equals(rs.getString("A03").trim())) {
		    		
		    		// These rows' own columns are not read. Each such row adds the current
		    		// issue-only and withdrawal approved totals to the debit and the bene-only
		    		// total to the credit again, so two such rows double both sums.
		    		totalDebet = totalDebet.add(issueOnlyAppTotal).add(cashWithdrawalAppTotal);
		    		totalKredit = totalKredit.add(beneOnlyAppTotal);
		    		
		    		// Recomputed from the running sums on each row, e.g. credit 500 and debit 300
		    		// give a netting of 200.
		    		totalNetting = totalKredit.subtract(totalDebet);
		    		
		    	}
		    }

		} catch (Exception e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on failure, releasing the connection, statement and result set.
			sqlConn.closeConnection(conn, stmt, null, rs);
		}
	}
	
	/**
	 * Identifies a transaction by date, reference, time and terminal, which the calling code reads
	 * from columns A01, A14, A02 and A15.
	 */
	public class PrimaKeyValue implements Comparable {
	    private String date;
	    private String reff;
	    private String time;
	    private String terminalID;
	    
	    public PrimaKeyValue(String dt, String ref, String tm, String terminal) {
	        date = dt;
	        reff = ref;
	        time = tm;
	        terminalID = terminal;
	    }

	    public String getDate() {
	        return date;
	    }
	    
	    public String getTerminalID() {
	        return terminalID;
	    }

	    public String getReff() {
	        // Trimmed here, so references that differ only by trailing spaces compare equal in
	        // equals.
	        return reff.trim();
	    }

	    public String getTime() {
	        return time;
	    }

	    /**
	     * Two keys are equal only when all four fields match, with the reference compared after
	     * trimming.
	     */
	    public boolean equals(Object obj) {
	        if (obj instanceof PrimaKeyValue) {
	        	PrimaKeyValue pkv = (PrimaKeyValue) obj;
	            if (
	                getDate().equals(pkv.getDate()) &&
	                getTime().equals(pkv.getTime()) &&
	                getReff().equals(pkv.getReff()) &&    
	                getTerminalID().equals(pkv.getTerminalID())) {
	                
	                return true;
	            }
	        }
	        return false;
	    }

	    public int hashCode() {
	        // A constant keeps equal keys with equal hashes, but it puts every key in the same
	        // bucket of a hash collection.
	        return 0;
	    }

		public int compareTo(Object o) {
			return 0;
		}
	}
	
	/**
	 * Runs the report for one fixed date against the temporary table and shows the result in a
	 * viewer window.
	 */
	public static void main(String[] args) {
      	BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.ERROR);
	   
		try {
			Connection conn=new SQLConnection().getConnTemp();
	      	// A scroll-insensitive result set allows the rs.beforeFirst() below to rewind after
	      	// the probing rs.next().
	      	Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	      	
	      	String startDate = "2011-07-10"; 
			String endDate = "2011-07-10";
	      	
	      	// Selects the R1, B1 and X1 rows for the date, the three suffixes the calculation
	      	// methods sort on.
	      	String sql = "SELECT * FROM MWTEMP.TEMPTABLE A " +
	      			"WHERE (A22 = '" + startDate + "_PRIMA_R1' OR A22 = '" + startDate + "_PRIMA_B1' OR A22 = '" + startDate + "_PRIMA_X1')";
	         
	         ResultSet rs = stmt.executeQuery(sql);
	         rs.next();
	         rs.beforeFirst();
	         
	         ReportInt ri = new PrimaRekapImpl();
	         ri.generateListContent(rs);
	         // Called after generateListContent, as the settlement debit and credit depend on the
	         // approved tallies.
	         ri.setDefaultParam(startDate, endDate);
	         
	         InputStream in = new FileInputStream("C:/Temp/recon/report/PrimaDailyRekap.jrxml");
	
	         CustomResultDataSource crds = new CustomResultDataSource(ri.getListContent());
	         JasperReport jr = JasperCompileManager.compileReport(in);
	         
	         System.out.println("ri.getReportParam() " + BeanUtil.dumpBean(ri.getReportParam()));
	         
	         // getReportParam only reads the fields, so this call yields the same values as the
	         // one printed above.
	         JasperPrint jasperPrint = JasperFillManager.fillReport(jr, ri.getReportParam(), crds);
	         System.out.println("sql :: " + sql);
	         JasperViewer.viewReport(jasperPrint);
		} 
		catch (Exception e) {
	         e.printStackTrace();
	    }
	}
}
