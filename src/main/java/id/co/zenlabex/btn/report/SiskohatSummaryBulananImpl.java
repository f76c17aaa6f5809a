/*
 * Builds a monthly summary for a JasperReports template from JDBC rows. generateListContent folds
 * the rows into one SiskohatSummaryBulanan per run of equal A03 dates, getListContent hands that
 * list to the report as detail rows, and getReportParam sums the list into grand totals. Each
 * row's A01 code and A16 mark decide which daily total, if any, receives its A15 amount. The list
 * is the only shared state, so generateListContent must run before either getter.
 */
package id.co.zenlabex.btn.report;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;

public class SiskohatSummaryBulananImpl implements ReportInt {

	/**
	 * Kind codes that addBatal puts in a Batal; generateListContent compares against them to
	 * choose which cancel total to grow.
	 */
	private static final String BATAL_SETORAN_AWAL = "1";
	private static final String BATAL_PELUNASAN = "2";
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Daily entries in the order their dates first appear; nothing clears it, so a second
	 * generateListContent call appends.
	 */
	private List result;
	
	public SiskohatSummaryBulananImpl() {
		result = new LinkedList();
	}
	
	@Override
	public void generateListContent(ResultSet rs) {
		SiskohatSummaryBulanan ssb = null;		
		try{
			// Each row's A03 is compared with the previous row's, so rows must arrive sorted by
			// A03; unsorted input yields several entries for one date.
			String date = "";
		while(rs.next()){
			
			// Same date as the previous row, so the amounts go into the open entry. Example: three
			// rows dated D with A01 codes 0100, 0100 and 0200, amounts 100.00, 50.00 and 30.00 and
			// blank A16 give one entry with SetoranAwal 150 and Pelunasan 30.
			if(date.equals(rs.getString("A03"))){
				ssb.addSetoranAwalDay(addSetoranAwal(rs.getString("A01"), rs.getString("A06"), rs.getString("A15") , rs.getString("A16")));
				ssb.addPelunasanDay(addPelunasan(rs.getString("A01"), rs.getString("A06"), rs.getString("A15"), rs.getString("A16")));
				
				// At most one cancel total grows per row; a Batal with an empty kind matches
				// neither constant and adds nothing.
				Batal b = addBatal(rs.getString("A16"), rs.getString("A01"), rs.getString("A06"), rs.getString("A15"));
				if(BATAL_SETORAN_AWAL.equals(b.getJenis())){					
					ssb.addBatalSetoranAwalDay(b.getBd());
				}else if(BATAL_PELUNASAN.equals(b.getJenis())){
					ssb.addBatalPelunasanDay(b.getBd());
				}								
			}else{
				// A new date opens a fresh entry. A03 must be in yyyy-MM-dd form, or the
				// ParseException is rethrown as a RuntimeException.
				date = rs.getString("A03");
				ssb = new SiskohatSummaryBulanan();
				ssb.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
				ssb.addSetoranAwalDay(addSetoranAwal(rs.getString("A01"), rs.getString("A06"), rs.getString("A15") , rs.getString("A16")));
				ssb.addPelunasanDay(addPelunasan(rs.getString("A01"), rs.getString("A06"), rs.getString("A15"), rs.getString("A16")));
				
				Batal b = addBatal(rs.getString("A16"), rs.getString("A01"), rs.getString("A06"), rs.getString("A15"));
				if(BATAL_SETORAN_AWAL.equals(b.getJenis())){
					ssb.addBatalSetoranAwalDay(b.getBd());					
				}else if(BATAL_PELUNASAN.equals(b.getJenis())){
					ssb.addBatalPelunasanDay(b.getBd());
				}							
				
				// The entry is added once, when it is opened; later rows for the same date update
				// it in place through ssb.
				result.add(ssb);				
			}
		}
		log.info("SiskohatSummaryBulanan >>> " + BeanUtil.dumpBean(result));
		}catch(Exception e){
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List getListContent() {		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map getReportParam() {
		Map map = new LinkedHashMap();
		// headerDate is the time of generation, not a date from the data. The totals are
		// recomputed from result on every call, so they are zero before generateListContent has
		// run.
		map.put("headerDate", new Date());
		map.put("totalSetoranAwal",getTotalSetoranAwal());
		map.put("totalPelunasan",getTotalPelunasan());
		map.put("totalBatalSetoranAwal",getTotalBatalSetoranAwal());
		map.put("totalBatalPelunasan",getTotalBatalPelunasan());
		return map;
	}

	/**
	 * Does nothing: the date range comes from the query that produced the ResultSet.
	 */
	@Override
	public void setDefaultParam(String startDate, String endDate) {
		//dummy
	}
	
	/**
	 * Sums one field across all daily entries; the other three total getters use the same loop on
	 * their own field.
	 */
	@SuppressWarnings("unchecked")
	private BigDecimal getTotalSetoranAwal(){
		BigDecimal bd = new BigDecimal(0);
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {						
			SiskohatSummaryBulanan type = (SiskohatSummaryBulanan) iterator.next();			
			bd = bd.add(type.getTotalSetoranAwalDay());
		}
		return bd;
	}
	
	@SuppressWarnings("unchecked")
	private BigDecimal getTotalPelunasan(){
		BigDecimal bd = new BigDecimal(0);
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {						
			SiskohatSummaryBulanan type = (SiskohatSummaryBulanan) iterator.next();			
			bd = bd.add(type.getTotalPelunasanDay());
		}
		return bd;
	}

	@SuppressWarnings("unchecked")
	private BigDecimal getTotalBatalSetoranAwal(){
		BigDecimal bd = new BigDecimal(0);
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {						
			SiskohatSummaryBulanan type = (SiskohatSummaryBulanan) iterator.next();			
			bd = bd.add(type.getTotalBatalSetoranAwalDay());
		}
		return bd;
	}

	@SuppressWarnings("unchecked")
	private BigDecimal getTotalBatalPelunasan(){
		BigDecimal bd = new BigDecimal(0);
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {						
			SiskohatSummaryBulanan type = (SiskohatSummaryBulanan) iterator.next();			
			bd = bd.add(type.getTotalBataPelunasanDay());
		}
		return bd;
	}
	
	/**
	 * Classifies a row as a cancellation. A non-blank A16 makes code 0100 a BATAL_SETORAN_AWAL and
	 * 0200 a BATAL_PELUNASAN; codes 0300 and 0400 map to those kinds whether or not A16 is set.
	 * Any other case returns an empty kind with zero.
	 */
	private Batal addBatal(String val, String jenisTransaksi, String reff, String amt){
		try{
		if(val != null && !"".equals(val.trim())){
			if("0100".equals(jenisTransaksi.trim())){
				// DecimalFormat.parse returns a Long or a Double, and its toString feeds
				// BigDecimal; for example "250000.00" gives Long 250000 and "1500.75" gives Double
				// 1500.75.
				return new Batal(BATAL_SETORAN_AWAL, new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString()));				
			}else if("0200".equals(jenisTransaksi.trim())){
				return new Batal(BATAL_PELUNASAN, new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString()));
			}
		}
		
			if("0300".equals(jenisTransaksi.trim())){
				return new Batal(BATAL_SETORAN_AWAL, new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString()));
			}else if("0400".equals(jenisTransaksi.trim())){
				return new Batal(BATAL_PELUNASAN, new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString()));
			}
		}catch(Exception e){
			log.error(e);
			// Parse failures surface as a RuntimeException carrying only the original message
			// text.
			throw new RuntimeException("Invalid number parse " + e.getMessage());
		}
		return new Batal("",new BigDecimal(0));
	}
	
	public class Batal{
		private String jenis;
		private BigDecimal bd;
		
		public Batal(String jenis,BigDecimal bd){
			this.jenis = jenis;
			this.bd = bd;
		}

		public String getJenis() {
			return jenis;
		}

		public void setJenis(String jenis) {
			this.jenis = jenis;
		}
		
		public BigDecimal getBd() {

			return bd;
		}

		public void setBd(BigDecimal bd) {
			this.bd = bd;
		}

	}
	
	private BigDecimal addSetoranAwal(String jenisTransaksi, String reff, String amt, String batal){

		// A16 counts as set only when it is non-null and non-blank after trim. Such rows are left
		// to addBatal, so a 0100 amount is never counted in both SetoranAwal and a cancel total.
		boolean isBatal = (batal == null || "".equals(batal.trim()))? false : true;		
		
        if("0100".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal){
        	try{
        	return new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString());
        	}catch(Exception e){
        		log.error(e);
        		throw new RuntimeException("Invalid number parse " + e.getMessage());
        	}
        }        
		return new BigDecimal(0);
	}
	
	private BigDecimal addPelunasan(String jenisTransaksi, String reff, String amt, String batal){
		
		boolean isBatal = (batal == null || "".equals(batal.trim()))? false : true;		
		
        if("0200".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal){
        	try{
        	return new BigDecimal(new DecimalFormat("#0.00").parse(amt).toString());
        	}catch(Exception e){
        		log.error(e);
        		throw new RuntimeException("Invalid number parse " + e.getMessage());
        	}
        }        
		return new BigDecimal(0);
	}
	
	public static void main(String[] args) {
		BasicConfigurator.configure();
		try{
			SQLConnection sqlConn = new SQLConnection();

			Connection conn = sqlConn.getConnTemp();
			// The result set must be scrollable because beforeFirst below moves the cursor back.
			Statement stmt = conn.createStatement(
					                              ResultSet.TYPE_SCROLL_INSENSITIVE, 
					                              ResultSet.CONCUR_READ_ONLY
					                             );	
			String startDate = "2011-05-01";
			String endDate = "2011-05-30";
			// Grouping by every selected column collapses identical rows, and ordering by A03
			// gives generateListContent the sorted input its grouping needs.
			String sql = "SELECT  A01, A03, A05, A06, A15, A16 FROM MWTEMP.TEMPTABLE " +
			           "WHERE CHANNEL_FK = 'HAJI_SISKOHAT' " +
			           "AND A22 IN ('DEPAG-KONVEN','KONVEN') " +
			           "AND A21 = '1' " +
		               "AND (A03 BETWEEN '"+startDate+"' AND '"+endDate+"') " +
		               "GROUP BY  A01, A03, A05, A06, A15, A16 ORDER BY A03";
			System.out.println("sql :: " + sql);
		    ResultSet rs = stmt.executeQuery(sql);                    
		    
		    // Stepping forward and then back leaves the cursor before the first row, so the first
		    // rs.next() in generateListContent reads row one.
		    rs.next();
		    rs.beforeFirst();
		    
			ReportInt ri = new SiskohatSummaryBulananImpl();
			ri.generateListContent(rs);
			
			InputStream in= new FileInputStream("D:/workspace/iReport/siskohatBulananHibernateSummary.jrxml");
			CustomResultDataSource crds = new CustomResultDataSource(ri.getListContent());    
		    JasperReport jr = JasperCompileManager.compileReport(in);
		    
    	    JasperPrint jasperPrint = JasperFillManager.fillReport(jr, ri.getReportParam(), crds);

    	    File fileTXT = new File( "C:/Temp/ireport/ireport.txt" );
    	    
    	    JRTextExporter exporter = new JRTextExporter();			
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

    	    exporter.setParameter(JRExporterParameter.OUTPUT_FILE, fileTXT);    	    
    	    exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, new Integer(5));
			exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Integer(10));	    	    
    	    exporter.exportReport();
			
		}catch (Exception e){
			e.printStackTrace();
		}	
		
	}
}
