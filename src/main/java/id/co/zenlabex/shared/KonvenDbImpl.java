/*
 * Copies rows from one database to another. A query opened through dsn1, with its <SD> and <ED>
 * placeholders filled from two yyyy-MM-dd dates, is read into one map per row, keyed by the
 * V-names in AS400_MAPPING plus fixed V2, V8 and SOURCE values. Each row map is reshaped in a
 * fixed order: field split, code and currency conversion, date reformatting, Util.sqlEscapeQuote
 * on V14 and V18, and branch padding. After closeConnection is called for the source, queryLine2
 * is compiled once as a Velocity template and merged with each row. Each result is passed to
 * setExecuteInsert with dsn2, and any exception makes updateDb return false.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class KonvenDbImpl implements UpdateDbInt {
	
	protected Log log = LogFactory.getLog(getClass());
	
	private static final String BPS_CODE = "200";
	private static final String MERCHANT_ID = "6010";
	private static final String SOURCE = "KONVEN";
	private static final String FORMAT_DATE_IN = "yyyyMMdd";
	private static final String FORMAT_DATE_OUT = "yyyy-MM-dd";
	private static final int BRANCH_LENGTH = 6;
	
	/**
	 * Lookups use the exact column name the driver reports, so every column not listed here lands
	 * under the null key, each overwriting the previous one.
	 */
	private static Map<String, String> AS400_MAPPING = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	static {
		AS400_MAPPING.put("TRANSCODE", "V1");
		AS400_MAPPING.put("SETTLEDATE", "V3");
		AS400_MAPPING.put("TRANSDATE", "V4");
		AS400_MAPPING.put("TIMETRANS", "V5");
		AS400_MAPPING.put("NOREFF", "V6");
		AS400_MAPPING.put("TELLERID", "V7");
		AS400_MAPPING.put("ACC", "V9");
		AS400_MAPPING.put("CODEKURS", "V10");
		AS400_MAPPING.put("CODEBRANCH", "V11");
		AS400_MAPPING.put("NOREG", "V12");
		AS400_MAPPING.put("NOPORSI", "V13");
		AS400_MAPPING.put("NAMECALHAJ", "V14");
		AS400_MAPPING.put("NOMINAL", "V15");
		AS400_MAPPING.put("FLAG", "V16");
		AS400_MAPPING.put("TLBDS1", "V17");
		AS400_MAPPING.put("REASONCANCEL", "V18");
		AS400_MAPPING.put("NOCANCEL", "V19");
		AS400_MAPPING.put("OPERATIONCOST", "V20");
	}
	
	/* (non-Javadoc)
	 * @see id.co.zenlabex.shared.UpdateDbInt#updateDb(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean updateDb(String dateVariableSD,String dateVariableED, String dsn1, String queryLine1,
			String dsn2, String queryLine2) {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
        try {
            conn = sqlConn.getConnection(dsn1);
            stmt = conn.createStatement();
            // Both dates are turned from yyyy-MM-dd into dMMyy before substitution, so a day below
            // 10 gives five characters and any later day six; input not in yyyy-MM-dd throws
            // ParseException and the run returns false.
            String sql = replaceStartAndEndDateAS400(queryLine1, getAS400StringFormat(dateVariableSD), getAS400StringFormat(dateVariableED));
            log.info("sql :: " + sql);
            rs = stmt.executeQuery(sql);
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int numberOfColumns = rsMetaData.getColumnCount();
            List<Map<String, String>> list = new LinkedList<Map<String, String>>();
            String column;
            String data;
            log.info("iterate");
            while (rs.next()) {
            	Map<String, String> map = new LinkedHashMap<String, String>();
            	setInitValue(map);
                for (int i = 1; i <= numberOfColumns; i++) {
                    column   = rsMetaData.getColumnName(i);
                    data = rs.getString(i);
                    map.put(AS400_MAPPING.get(column), data);
                }
                // handleAS400 must run before convertValue because it tests the original codes in
                // V1, which convertValue overwrites with 0100 to 0400; the later steps touch other
                // keys.
                handleAS400(map);
                convertValue(map);
                convertDateIn(map);
                escapeSQL(map);
                formatterBranch(map, BRANCH_LENGTH);
                list.add(map);
            }
            log.trace("list " + BeanUtil.dumpBean(list));
            // The source is closed before any insert, so the whole result set is held in the list
            // and inserts start only after every row was read and reshaped.
            sqlConn.closeConnection(conn, stmt, rs);
            VelocityWrapper vw = new VelocityWrapper();
            vw.setType(VelocityFactory.DATABASE_TYPE);
            vw.setTemplatePath("DEPAG-"+System.currentTimeMillis());
            vw.setTemplate(queryLine2);
            log.trace("vw " + BeanUtil.dumpBean(vw));
            VelocityFactory vf = new VelocityFactory(vw);
            Template t = vf.getTemplate();
            Iterator<Map<String, String>> i = list.iterator();
            while (i.hasNext()) {
            	Map<String, String> map = i.next();
            	VelocityContext ctx = new VelocityContext(map);
            	setDefaultValue(ctx);
                StringWriter sw = new StringWriter();
                t.merge(ctx, sw);
                log.trace("sw " + sw);
                sqlConn.setExecuteInsert(dsn2, sw.toString());
            }
            return true;
        } catch (Exception e) {
            log.error(e);
            sqlConn.closeConnection(conn, stmt, rs);
            return false;
        }
	}

	private void escapeSQL(Map<String, String> map) {
		map.put("V14", Util.sqlEscapeQuote(map.get("V14")));
		map.put("V18", Util.sqlEscapeQuote(map.get("V18")));
	}

	/**
	 * For 9059 and 9062, V17 must hold at least 39 characters, or substring throws and the run
	 * returns false. V1 must be non-null for the trim, and codes outside the six listed leave V17
	 * and V20 as read.
	 */
	private void handleAS400(Map<String, String> map) {
		if ("9058".equals(map.get("V1").trim()) || "9061".equals(map.get("V1").trim())) {
			// Isi "0" di tagreg V17 dan V20
			map.put("V17", "0");
			map.put("V20", "0");
		} else if ("9059".equals(map.get("V1").trim()) || "9062".equals(map.get("V1").trim())) {
			// V20 diambil dari index 26 sampai 39, V17 sisanya mulai index 39
			String tlbds1 = map.get("V17");
			// Example: a 45-character V17 keeps characters 39 to 44 in V17, while V20 gets
			// characters 26 to 38 of the saved original; the first 26 characters are dropped.
			map.put("V17", tlbds1.substring(39, tlbds1.length()));
			map.put("V20", tlbds1.substring(26, 39));
		} else if ("9060".equals(map.get("V1").trim()) || "9063".equals(map.get("V1").trim())) {
			// Isi "0" di tagreg V17 dan V20
			map.put("V17", "0");
			map.put("V20", "0");
		}
	}
	
	/**
	 * Runs per row after the row map is wrapped, so the template can use these helpers next to the
	 * row values: date2 parses yyyyMMdd, date1 formats yyyy-MM-dd, and formatter prints 1500.5 as
	 * 1500.50.
	 */
	private void setDefaultValue(VelocityContext ctx) {
		ctx.put("date2", new SimpleDateFormat(FORMAT_DATE_IN));
		ctx.put("date1", new SimpleDateFormat((FORMAT_DATE_OUT)));
		ctx.put("amount", new Double(0D));
		ctx.put("formatter", new DecimalFormat("#0.00"));
		
	}

	/**
	 * V3 format yyMMdd, V4 format ddMMyy atau dMMyy, keduanya diubah ke yyyyMMdd
	 * @param map
	 * @throws ParseException 
	 */
	private void convertDateIn(Map<String, String> map) throws ParseException {
		Date d = new SimpleDateFormat("yyMMdd").parse(map.get("V3"));
		map.put("V3", new SimpleDateFormat(FORMAT_DATE_IN).format(d));
		// Exactly six characters selects ddMMyy and any other length dMMyy, so a five-character
		// value with a one-digit day still parses. Two-digit years follow SimpleDateFormat's
		// default century window, and null or unparsable input fails the run.
		if (map.get("V4").length() == 6) {
			d = new SimpleDateFormat("ddMMyy").parse(map.get("V4"));
		} else {
			d = new SimpleDateFormat("dMMyy").parse(map.get("V4"));
		}
		map.put("V4", new SimpleDateFormat(FORMAT_DATE_IN).format(d));
	}

	/**
	 * The gap is measured once before padding, so "12" becomes "000012" and a code of six or more
	 * characters is kept unchanged.
	 */
	private void formatterBranch(Map<String, String> map, int length) {
		StringBuffer sb = new StringBuffer(map.get("V11").trim());
		int sbLen = sb.length();
		for(int i=0; i < length-sbLen; i++)
			sb.insert(0, "0");
		map.put("V11", sb.toString());
	}
	
	/**
	 * The column loop runs after this, so adding V2, V8 or SOURCE to AS400_MAPPING would overwrite
	 * these constants.
	 */
	private void setInitValue(Map<String, String> map) {
		// bps code
		map.put("V2", BPS_CODE);
		// merchant id
		map.put("V8", MERCHANT_ID);
		map.put("SOURCE", SOURCE);
	}

	/**
	 * Kode kurs IDR diubah ke 360.
	 * Kode transaksi (V1) diubah, kode asli disimpan di V23:
	 * 9058, 9061 = 0100
	 * 9059, 9062 = 0200
	 * 9060, 9063 = 0300 (flag A) atau 0400 (flag P)
	 * @param map
	 */
	private void convertValue(Map<String, String> map) {
		// Comparisons use trimmed values, but V23 keeps the untrimmed original code. For 9060 and
		// 9063, V16 must be non-null, and a flag other than A or P leaves V1 at its original code.
		if ("IDR".equalsIgnoreCase(map.get("V10").trim()))
			map.put("V10", "360");
		if ("9058".equals(map.get("V1").trim()) || "9061".equals(map.get("V1").trim())) {
			map.put("V23", map.get("V1"));
			map.put("V1", "0100");
		} else if ("9059".equals(map.get("V1").trim()) || "9062".equals(map.get("V1").trim())) {
			map.put("V23", map.get("V1"));
			map.put("V1", "0200");
		} else if ("9060".equals(map.get("V1").trim()) || "9063".equals(map.get("V1").trim())) {
			map.put("V23", map.get("V1"));
			if ("A".equals(map.get("V16").trim()))
				map.put("V1", "0300");
			else if ("P".equals(map.get("V16").trim()))
				map.put("V1", "0400");
		}
	}
	

	private String replaceStartAndEndDateAS400(String query
			, String sd, String ed) {
		// replaceAll treats <SD> as a pattern and the dates as replacement text; neither holds
		// special characters here, so every occurrence is replaced literally.
		query = query.replaceAll("<SD>",sd);
		query = query.replaceAll("<ED>",ed );
		return query;
	}

	
	private String getAS400StringFormat(String str) throws ParseException {
		Date d = new SimpleDateFormat(FORMAT_DATE_OUT).parse(str);
		return new SimpleDateFormat("dMMyy").format(d);
	}
	
	/* (non-Javadoc)
	 * @see id.co.zenlabex.shared.UpdateDbInt#updateDb(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	public boolean updateDb(String dateVariableSD, String dateVariableED,
			String dsn1, String queryLine1, String dsn2, String queryLine2,
			Map paramMetermap) {
		// This overload does no work and always reports failure.
		return false;
	}

}
