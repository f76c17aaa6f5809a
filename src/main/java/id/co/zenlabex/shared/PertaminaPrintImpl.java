/*
 * Turns a configured SQL query into statement data. contentSet binds the start date, end date and
 * the input map's param_ entries as positional JDBC parameters through bindPlaceholders, then runs
 * the query. It walks the rows to collect entry lines and a running credit-minus-debit total. The
 * generateField methods format the opening, entry and closing lines from those values, reading
 * dates as year plus day-of-year text through julianDateParse. Results return in an
 * insertion-ordered map keyed by tag numbers, plus a linkedList of entries.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.btn.utils.Utils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PertaminaPrintImpl implements ReconPrintInt {
	
//	A01 TGL_TRANSAKSI
//	A02	FLAG_TRANSAKSI
//	A03	D_C_MARK
//	A04	BEG_BAL_AMOUNT
//	A05	TRX_AMOUNT
//	A06	ACCOUNT_NUMBER
//	A07	TRX_DATE
//	A08	TRX_REMARK
//	A09	CURRENCY_CODE
//	A10	FTSTRXCODE
	
	protected Log log = LogFactory.getLog(getClass());
	
	@Override
	public Map contentSet(Object object, String startDate, String endDate) {
		log.info("Object\n ["+BeanUtil.dumpBean(object)+"]");
		Map result = new LinkedHashMap();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = null;
		String trctyp = "";
		try {
			if (object instanceof Map) {
				Map m = (Map) object;
				query = (String) m.get("QUERY");
				// Insertion order puts <SD> and <ED> ahead of the param_ keys, which only matters
				// in bindPlaceholders when two tokens start at the same index.
				Map<String, Object> placeholders = new LinkedHashMap<String, Object>();
				placeholders.put("<SD>", startDate);
				placeholders.put("<ED>", endDate);
				Iterator iter = m.keySet().iterator();
				while(iter.hasNext()) {
					String key = (String) iter.next();
					if(key.contains("param_")) {
						Object obj = m.get(key);
						if(obj instanceof String || obj instanceof Integer) {
							placeholders.put("[" +key+ "]", obj);
						}
						if(obj instanceof Date) {
							// bound as text in the engine's date form, like <SD> and <ED>
							placeholders.put("[" +key+ "]", new SimpleDateFormat("yyyy-MM-dd").format((Date) obj));
						}
					}
				}
				List<Object> params = new LinkedList<Object>();
				// Each token occurrence becomes ? and appends its value to params, so params order
				// matches the ? order in the rewritten query.
				query = bindPlaceholders(query, placeholders, params);
				log.info("query ["+query+"]");
				SQLConnection sqlConn = new SQLConnection();
				conn = sqlConn.getConnTemp();
				stmt = conn.prepareStatement(query);
				for (int i = 0; i < params.size(); i++) {
					Object value = params.get(i);
					if (value instanceof Integer) {
						stmt.setInt(i + 1, ((Integer) value).intValue());
					} else {
						stmt.setString(i + 1, (String) value);
					}
				}
				rs = stmt.executeQuery();
				List<PertaminaMTU940> list = new LinkedList<PertaminaMTU940>();
				String openingBalance = "0"; // no rows: a statement of no entries
				BigDecimal amount = new BigDecimal(0);
				String date = "";
				String dc = "";
				// Opening balance, date and currency are overwritten on every row, so the last row
				// read supplies them to tags 20, 28, 60 and 62.
				while (rs.next()) {
					trctyp = rs.getString(("A09"));
					trctyp = trctyp == null ? "" : trctyp.trim();
					if(Util.isNullOrEmpty(trctyp)) {
						trctyp = "IDR";
					}
					openingBalance = rs.getString("A04");
					date = rs.getString("A07");
					dc = rs.getString("A03");
					// A row with a null or empty mark only supplies balance and date and adds no
					// entry; C adds A05 to the running total and any other mark subtracts it, so C
					// 500.00 then D 200.00 nets 300.00.
					if(!Util.isNullOrEmpty(dc)) {
						if(rs.getString("A03").equalsIgnoreCase("C")) {
							amount = amount.add(new BigDecimal(rs.getString("A05")));
						} else {
							amount = amount.subtract(new BigDecimal(rs.getString("A05")));
						}
						list.add(new PertaminaMTU940(generateField61(parseDecimal(rs.getString("A05")), date, dc, rs.getString("A10")),rs.getString("A08").trim()));
					} else {
						log.info("Saldo Awal saja!!");
					}
				}
				log.info("List "+BeanUtil.dumpBean(list));
				// With A07 of 2012105, tag 20 becomes 20120414000000 and tag 28 becomes 00105.
				// With no rows, date stays empty, so the date falls back to the current time and
				// the counter is empty.
				result.put("param_20", julianDateParse("yyyyMMddHHmmss", date));
				result.put("param_25", Utils.zeroLeftPad((m.get("param_account")).toString(), 16));
				result.put("param_28", Utils.zeroLeftPad(getCounter(date), 5));
				result.put("param_60", generateField60(parseDecimal(openingBalance), date, trctyp));
				result.put("param_62", generateField62(parseDecimal(openingBalance), date, new BigDecimal(parseDecimal(amount.toString())), trctyp));
				result.put("linkedList", list);
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e);
		}  finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage(),e);
			}
		} 
		return result;
	}

	/**
	 * DecimalFormat.parse yields a Long or Double, so 1500.00 comes back as 1500 and 1500.50 as
	 * 1500.5; unparseable text is logged and returned unchanged.
	 */
	private String parseDecimal(String amt) {
		try {
			return new DecimalFormat("#0.00").parse(amt).toString();
		} catch (ParseException e) {
			log.error(e.getMessage(),e);
		}
		return amt;
	}
	
	/**
	 * One statement entry: the line built by generateField61 and the trimmed remark. Being
	 * non-static, it needs an enclosing instance.
	 */
	public class PertaminaMTU940 {
		private String param_61;
		private String param_86;
		public PertaminaMTU940(String param_61, String param_86) {
			this.param_61 = param_61;
			this.param_86 = param_86;
		}
		public String getParam_61() {
			return param_61;
		}
		public String getParam_86() {
			return param_86;
		}
	}
	
	/**
	 * The ending balance is opening plus net, rounded half-up to whole units; negative gets D,
	 * otherwise C. Opening 1000.00 plus 250.40 on 2012105 in IDR gives C120414IDR1250.
	 */
	private String generateField62(String openingBalance, String date, BigDecimal amount, String trctyp) {
		StringBuffer sb = new StringBuffer();
		BigDecimal endingBalance = new BigDecimal(openingBalance).add(amount).setScale(0, BigDecimal.ROUND_HALF_UP);
		if(endingBalance.signum() == -1)
			sb.append("D");
		else
			sb.append("C");
		sb.append(julianDateParse("yyMMdd", date)).append(trctyp).append(endingBalance);
		return sb.toString();
	}
	
	/**
	 * yyMMdd date, the row's mark, amount rounded half-up and the transaction code: 249.50
	 * credited on 2012105 gives 120414C250 followed by the code.
	 */
	private String generateField61(String amount, String date, String trdorc, String ftstrxcode) {
		StringBuffer sb = new StringBuffer();
		sb.append(julianDateParse("yyMMdd", date)).append(trdorc).append(new BigDecimal(amount).setScale(0, BigDecimal.ROUND_HALF_UP)).append(ftstrxcode);
		return sb.toString();
	}
	
	/**
	 * Marks the opening balance C whatever its sign.
	 */
	private String generateField60(String openingBalance, String date, String trctyp) {
		StringBuffer sb = new StringBuffer();
		sb.append("C").append(julianDateParse("yyMMdd", date)).append(trctyp).append(new BigDecimal(openingBalance).setScale(0, BigDecimal.ROUND_HALF_UP));
		return sb.toString();
	}
	
	/**
	 * Each pass finds the earliest occurrence of any key at or after pos, copies the text before
	 * it, writes ? and records that key's value. A01 BETWEEN <SD> AND <ED> becomes A01 BETWEEN ?
	 * AND ? with params start, end; a repeated key adds its value again.
	 */
	private String bindPlaceholders(String query, Map<String, Object> values, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int next = -1;
			String token = null;
			for (String key : values.keySet()) {
				int idx = query.indexOf(key, pos);
				if (idx >= 0 && (next < 0 || idx < next)) {
					next = idx;
					token = key;
				}
			}
			if (token == null)
				break;
			sb.append(query, pos, next).append('?');
			params.add(values.get(token));
			pos = next + token.length();
		}
		sb.append(query.substring(pos));
		return sb.toString();
	}
	
	private String replaceStartAndEndDate(String query, String startDate, String endDate) {
		query = query.replaceAll("<SD>", "'"+startDate+"'");
		query = query.replaceAll("<ED>", "'"+endDate+"'");
		return query;
	}
	
	private String paramReplace(Map m, String query) {
		Iterator iter = m.keySet().iterator();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			if(key.contains("param_")) {
				Object obj = m.get(key);
				if(obj instanceof String) {
					query = query.replace("[" +key+ "]" , "'" + (String) obj + "'");
				}
				if(obj instanceof Integer) {
					query = query.replace("[" +key+ "]" , String.valueOf(obj));
				}
				if(obj instanceof Date) {
					query = query.replace("[" +key+ "]" , (String) obj);
				}
			}
		}
		return query;
	}
	
	/**
	 * Reads value as four-digit year plus day-of-year, so 2012105 is 14 April 2012, and formats it
	 * with the given pattern; on a parse failure it logs and formats the current date and time.
	 */
	public String julianDateParse(String format, String value) {
		Date parse = new Date();
		try {
			parse = new SimpleDateFormat("yyyyDDD").parse(value);
		} catch (ParseException e) {
			log.error(e.getMessage(),e);
		}
	    return new SimpleDateFormat(format).format(parse);
	}
	
	/**
	 * Returns the day of year without leading zeros, 105 for 2012105, or an empty string when the
	 * date cannot be parsed.
	 */
	private String getCounter(String transactionDate)  {
        DateFormat df = new SimpleDateFormat("yyyyDDD");
        Date date = null;
        Calendar cal = new GregorianCalendar();
        try {
            date = df.parse(transactionDate);
            cal.setTime(date);
            return  String.valueOf(cal.get(java.util.Calendar.DAY_OF_YEAR));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

	public static void main(String[] args) {
		PertaminaPrintImpl test = new PertaminaPrintImpl();
		Map m = new HashMap();
		m.put("QUERY","SELECT * FROM MWTEMP.TEMPTABLE WHERE Channel_FK='PERTAMINA' AND A06 = [param_account] AND A01 BETWEEN <SD> AND <ED>" );
		m.put("param_account","2,001,390,000,495");
		test.contentSet(m, "2012-04-14", "2012-04-14");		
	}

}
