package id.co.zenlabex.btn.report;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.shared.Util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prima Settlement Memo
 *
 */
public class PrimaMemoImpl implements ReportInt {

	protected Log log = LogFactory.getLog(getClass());
	private List result = new LinkedList();
	private List appSettingList = new LinkedList();
	private String startDate;
	private String endDate;
	
	/**
	 * Builds one PrimaMemo from the rows. Each pass overwrites the three amounts, so only the last
	 * row's values survive. With no rows all three stay zero.
	 */
	public void generateListContent(ResultSet rs) {
		log.info("ACTION:: generateListContent");
		PrimaMemo primaMemo = new PrimaMemo();
  		BigDecimal amountTotal = new BigDecimal(0);
  		BigDecimal totalTagihan = new BigDecimal(0);
  		BigDecimal nettingSettlement = new BigDecimal(0);
  		try {
			while(rs.next()){
				// The ATM and FEE detail rows are skipped: the totals are on the other rows.
				if(rs.getString("A03").trim().equalsIgnoreCase("ATM") || 
						rs.getString("A03").trim().equalsIgnoreCase("FEE")){
					continue;
				}
				log.info("TRUE MASUK !!!");
				// Amounts are parsed with English number format, so "1,234.50" reads as 1234.5.
				// They pass through a double before becoming a BigDecimal.
				amountTotal = new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).
						parse(rs.getString("A08")).doubleValue());
				
				
				totalTagihan = new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).
						parse(rs.getString("A09")).doubleValue());
					
				nettingSettlement = new BigDecimal(NumberFormat.getNumberInstance(new Locale("en")).
						parse(rs.getString("A10")).doubleValue());	
				
			}
			
			log.info("AMOUNT KEWAJIBAN ::"+amountTotal);
			log.info("AMOUNT TAGIHAN ::"+totalTagihan);
			log.info("NETTING SETTLEMENT ::"+nettingSettlement);
			
			primaMemo.addTotalKewajiban(amountTotal);
			primaMemo.addTotalTagihan(totalTagihan);
			primaMemo.addNettingSettlement(nettingSettlement);
		}catch (Exception e) {
			log.error(e);
			// The memo is only added to result if parsing succeeds; a failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		result.add(primaMemo);
		
	}

	/**
	 * result grows on every generateListContent call, so the totals sum across calls on the same
	 * instance.
	 */
	public List getListContent() {
		return result;
	}

	public Map getReportParam() {
		Map map = new LinkedHashMap();
		map.put("headerDate", new Date());
		map.put("totalKewajiban", getTotalKewajiban()); 
		map.put("totalPelunasan", getTotalTagihan());
		map.put("totalBatalSetoranAwal", getNettingSettlement());
		map.put("start_date",getStartDate());
		map.put("end_date",getEndDate());
		map.put("currentDate", new Date());
		// Uses the start date and the day after it, both formatted as "dd MMMMM yyyy".
		map.put("text","tanggal "+getStartDate()+" (tanggal laporan "+getTommorowDate()+" ) dengan ini kami mohon agar dapat dilakukan");
		
		// Every call appends another settings memo to appSettingList. The loop writes the same
		// keys each time, so the last entry wins.
		appSettingList = getSettingList();
		
		for (int i = 0; i < appSettingList.size(); i++) {
			PrimaMemo primaMemo = (PrimaMemo) appSettingList.get(i);
			map.put("fromDivision",primaMemo.getFromDivision());
			map.put("toDivision", primaMemo.getToDivision());
			map.put("memoNo", primaMemo.getMemoNo());
			map.put("depHead1", primaMemo.getDeptHead1());
			map.put("depHead2", primaMemo.getDeptHead2());
			map.put("kodeBank", primaMemo.getKodeBank());
			map.put("noRek", primaMemo.getNoRek());
			map.put("giro", primaMemo.getGiroNonCustomer());
		}
		return map;
	}
	
	/**
	 * Method Util untuk melakukan penyesuaian terhadap total keseluruhan kewajiban bank BTN dari yang lainnya
	 * @return
	 */
	private BigDecimal getTotalKewajiban(){
		BigDecimal bd = new BigDecimal(0);
		Iterator iterator = result.iterator();
		while(iterator.hasNext()){
			PrimaMemo type = (PrimaMemo)iterator.next();
			bd = bd.add(type.getTotalKewajiban());
		}
		return bd;
	}
	
	/**
	 * Method Util untuk melakukan penyesuaian terhadap total keseluruhan penerimaan bank BTN dari yang lainnya
	 * @return
	 */
	private BigDecimal getTotalTagihan(){
		BigDecimal bd = new BigDecimal(0);
		Iterator iterator = result.iterator();
		while(iterator.hasNext()){
			PrimaMemo type = (PrimaMemo)iterator.next();
			bd = bd.add(type.getTotalTagihan());
		}
		return bd;
	}
	
	/**
	 * Method Util untuk mendapatkan nilai netting settlement yang memberikan kolektif oleh bank &
	 * dijadikan setoran/bersifat pengurang saat menerima untuk bank BTN
	 * @return
	 */
	private BigDecimal getNettingSettlement(){
		BigDecimal bd = new BigDecimal(0);
		Iterator iterator = result.iterator();
		while(iterator.hasNext()){
			PrimaMemo type = (PrimaMemo)iterator.next();
			bd = bd.add(type.getNettingSettlement());
		}
		return bd;
	}
	
	/**
	 * Method untuk mendapatkan nilai setting PRIMA MEMO agar dapat
	 * disajikan secara satu halaman
	 * List.
	 */
	private List getSettingList(){
		// queryAppSetting assigns only its own copies of the parameters: the statement and the
		// connection are taken back from rs, so the finally block closes all three.
		Connection xconn = null;
		Statement stmtg = null;
		ResultSet rs = null;
		String fromDivision = null;
		String toDivision = null;
		String memoNo = null;
		String deptHead1 = null;
		String deptHead2 = null;
		String kodeBank = null;
		String noRek = null;
		String giro = null;
		
		try{
			PrimaMemo primaMemo = new PrimaMemo();
			rs = queryAppSetting(xconn,stmtg,rs);
			stmtg = rs.getStatement();
			xconn = stmtg.getConnection();
			
			while(rs.next()){
				// Each recognised CODE fills one memo field. Unknown codes are ignored, and a
				// repeated code keeps its last value.
				if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_FROM_DIVISION")){
					fromDivision = rs.getString("SETTING_VALUE");
					primaMemo.setFromDivision(fromDivision);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_TO_DIVISION")){
					toDivision = rs.getString("SETTING_VALUE");
					primaMemo.setToDivision(toDivision);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_NUMBER")){
					memoNo = rs.getString("SETTING_VALUE");
					primaMemo.setMemoNo(memoNo);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_DEPT_HEAD1")){
					deptHead1 = rs.getString("SETTING_VALUE");
					primaMemo.setDeptHead1(deptHead1);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_DEPT_HEAD2")){
					deptHead2 = rs.getString("SETTING_VALUE");
					primaMemo.setDeptHead2(deptHead2);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_KODE_BANK")){
					kodeBank = rs.getString("SETTING_VALUE");
					primaMemo.setKodeBank(kodeBank);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_NO_REK")){
					noRek = rs.getString("SETTING_VALUE");
					primaMemo.setNoRek(noRek);
				}else if(rs.getString("CODE").equalsIgnoreCase("PRIMA_MEMO_GIRO")){
					giro = rs.getString("SETTING_VALUE");
					primaMemo.setGiroNonCustomer(giro);
				}
			 }
			// The memo is added only after every row has been read; on an error it is logged and
			// the list is returned without it.
			appSettingList.add(primaMemo);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}finally{
			//close all resources
			if(rs != null){
				try{
			        rs.close();
			        }catch (Exception e) {
			        	log.error(e.getMessage());
			        }
			}
			
			if(xconn != null){
				try{
			        xconn.close();
			        }catch (Exception e) {
			        	log.error(e.getMessage());
			        }
			 	}
        
			if(stmtg != null){
				try{
					stmtg.close();
			        }catch (Exception e) {
			        	log.error(e.getMessage());
			        }
			 	}	
		}
		return appSettingList;
	}
	
	/**
	 * Method untuk melakukan proses interaksi terhadap sql agar mendapatkan setting PRIMA MEMO
	 * @param xconn
	 * @param stmtg
	 * @param rsg
	 * @return
	 */
	private ResultSet queryAppSetting(Connection xconn,Statement stmtg,ResultSet rsg){		
		try{		
			xconn = initialConnection(xconn);
			stmtg = xconn.createStatement();
			String sql = "SELECT * FROM MWBP.APP_SETTING";
			log.info("SQL STATEMENT::"+sql);
			rsg = stmtg.executeQuery(sql);
		}catch(Exception e){
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
		return rsg;
	}
	
	/**untuk melakukan initial koneksi dengan db
	*
	* @return Connection
	* @throw <tt>RuntimeException.</tt> When an error occurred
	*/
   private Connection initialConnection(Connection conn) {
       try {
		SQLConnection ds = new SQLConnection();
		conn = ds.getConnApp();		
		log.info("connected");
       } catch(Exception e) {
    	   log.error(e.getMessage(), e);
           throw new RuntimeException(e.getMessage(), e);
       }
       return conn;
}
/**
 * Method untuk melakukan setting terhadap tanggal dari form search di view
 */
	public void setDefaultParam(String startDate, String endDate) {
		log.info("ACTION:: setDefaultParam");
		this.startDate = startDate;
		this.endDate = endDate;
		
	}
	
	/**
	 * Util untuk dapatan start date dari report tanggal
	 * @return
	 */
	private String getStartDate(){
		Date date = null;
		String dateStr = null;
		if(!Util.isNullOrEmpty(startDate)){
			try{
				date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
				dateStr = new SimpleDateFormat("dd MMMMM yyyy").format(date);
				
			}catch (Exception e) {
				log.error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
	return dateStr;	
	}
	
	/**
	 * Util untuk dapatan date dari tommorow date untuk max date dari report
	 * @return
	 */
	private String getTommorowDate(){
		Date date = null;
		Date tommorow = null;
		String dateStr = null;
		Calendar cal = Calendar.getInstance();
		if(!Util.isNullOrEmpty(startDate)){
			try{
				date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
				cal.setTime(date);
				
				cal.add(Calendar.DAY_OF_YEAR, 1);
				tommorow = cal.getTime();
				dateStr = new SimpleDateFormat("dd MMMMM yyyy").format(tommorow);
				
			}catch (Exception e) {
				log.error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
	return dateStr;	
	}
	
	/**
	 * Util untuk dapatan date dari end date dari tanggal report
	 * @return
	 */
	private String getEndDate(){
		Date date = null;
		String dateStr = null;
		if(!Util.isNullOrEmpty(endDate)){
			try{
				date = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
				dateStr = new SimpleDateFormat("dd MMMMM yyyy").format(date);
				
			}catch (Exception e) {
				log.error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
	return dateStr;	
	}
}
