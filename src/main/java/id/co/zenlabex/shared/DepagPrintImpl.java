/*
 * Turns a ResultSet of reconciliation rows, with columns A01 to A22, into the data map for a
 * printed report. The first row seen for each reference gets a fixed-width display map, while
 * every row feeds counters by source and candidate lists of initial deposits (0100), settlements
 * (0200) and cancellations. After the loop these lists are summed into counts and amounts, and the
 * display maps are sorted by time and then reference. The counters and lists are instance fields
 * that are set only at construction, so a second contentSet call on the same instance adds to the
 * first call's totals.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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

public class DepagPrintImpl implements ReconPrintInt {

	/**
	 * Values of the A21 state column; only "1" rows are counted in the amount totals.
	 */
	private static final String FAILED = "2";
	private static final String SUCCESS = "1";
	private static final String STATUS = "status";

	private static final String BATAL = "batal";
	private static final String JENIS = "jenis";
	private static final String SETORAN = "setoran";
	private static final String PORSI = "porsi";
	private static final String PENDAFTARAN = "pendaftaran";
	private static final String ACCT = "acct";
	private static final String CHANNEL = "channel";
	private static final String TELLER = "teller";
	private static final String CABS = "cabs";
	private static final String REFF = "reff";

	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Column widths used by getFixLength; a key missing here makes the unboxing throw.
	 */
	private Map<String, Integer> mapLength = new LinkedHashMap<String, Integer>();
	/**
	 * Maps a type code to a display letter. An unknown code maps to null, which getFixLength
	 * prints as blanks.
	 */
	private Map<String, String> valConvert = new LinkedHashMap<String, String>();
	private int totalDataDepag;
	private int totalDataBPS;
	private int totalGagalRekon;
	private int totalSetoranAwal;
	private int totalPelunasan;
	private int totalBatalSetoranAwal;
	private int totalBatalPelunasan;

	private BigDecimal totalAmountSetoranAwal = new BigDecimal(0);
	private BigDecimal totalAmountPelunasan = new BigDecimal(0);
	private BigDecimal totalAmountBatalSetoranAwal = new BigDecimal(0);
	private BigDecimal totalAmountBatalPelunasan = new BigDecimal(0);

	/**
	 * Entries are added only when contains finds no equal DepagData, so duplicate rows are summed
	 * once.
	 */
	private List listSetoranAwal = new LinkedList();
	private List listPelunasan = new LinkedList();
	private List listBatal = new LinkedList();

	public DepagPrintImpl() {

		mapLength.put(REFF, new Integer(12));
		mapLength.put(CABS, new Integer(6));
		mapLength.put(TELLER, new Integer(10));
		mapLength.put(CHANNEL, new Integer(4));
		mapLength.put(ACCT, new Integer(20));
		mapLength.put(PENDAFTARAN, new Integer(16));
		mapLength.put(PORSI, new Integer(10));
		mapLength.put(SETORAN, new Integer(16));
		mapLength.put(JENIS, new Integer(4));
		mapLength.put(BATAL, new Integer(4));
		mapLength.put(STATUS, new Integer(15));

		valConvert.put("0100", "A");
		valConvert.put("0200", "P");
		valConvert.put("0300", "A");
		valConvert.put("0400", "P");
	}

	/**
	 * For anything other than a ResultSet, only the clock fields, the current totals and an empty
	 * linkedList are returned.
	 */
	public Map contentSet(Object object, String startDate, String endDate) {

		Map result = new LinkedHashMap();
		Date cur_date = new Date();
		result.put("current_date", new SimpleDateFormat("yy/MM/dd").format(cur_date));
		result.put("current_time", new SimpleDateFormat("HH:mm:ss").format(cur_date));

		List results = new LinkedList();
		if (object instanceof ResultSet) {

			List list = new LinkedList();
			ResultSet rs = (ResultSet) object;
			String source = null;

			try {
				while(rs.next()) {

					source = rs.getString("A22");
					DepagPrintKeyValue dfkv = new DepagPrintKeyValue(rs
							.getString("A06"), rs.getString("A05"));
					// Equality is on the trimmed reference only, so later rows with the same
					// reference get no display map. They are still counted in the calls below.
					if (!list.contains(dfkv)) {
						setContentMap(rs, source, dfkv);
						list.add(dfkv);
					}

					sumDataReconSiskohat(source);
					addSetoranAwal(rs.getString("A01"), rs.getString("A06"),
							rs.getString("A15"), rs.getString("A16"), rs
									.getString("A21"));
					addPelunasan(rs.getString("A01"), rs.getString("A06"), rs
							.getString("A15"), rs.getString("A16"), rs
							.getString("A21"));
				}

				log.debug("list is " + BeanUtil.dumpBean(list));
			} catch (Exception e) {
				// A failure fails the print: no report of part of the rows.
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			// Orders rows by the raw A05 time string and then by reference.
			Collections.sort(list);

			// These sums must follow the loop, because the lists are filled during it. listBatal
			// is filled only inside setContentMap, so only the first row of each reference can
			// produce a cancellation.
			sumSetoranAwal();
			sumPelunasan();
			sumBatal();

			Iterator i = list.iterator();
			while (i.hasNext()) {
				DepagPrintKeyValue dpkv = (DepagPrintKeyValue) i.next();
				results.add(dpkv.getContent());
			}
		}

		result.put("total_depag", totalDataDepag);
		result.put("total_bps", totalDataBPS);
		// totalGagalRekon is raised by getStatus while the display maps are built.
		result.put("total_gagal", totalGagalRekon);

		result.put("total_setoran_awal", totalSetoranAwal);

		// Uses grouping with up to three decimals in the default locale: 1234567.5 is shown as
		// "1,234,567.5".
		result.put("amount_total_setoran_awal", new DecimalFormat("#,##0.###")
				.format(totalAmountSetoranAwal.doubleValue()));

		result.put("total_pelunasan", totalPelunasan);

		result.put("amount_total_pelunasan", new DecimalFormat("#,##0.###")
				.format(totalAmountPelunasan.doubleValue()));

		result.put("total_batal_setoran_awal", totalBatalSetoranAwal);

		result.put("amount_total_batal_setoran_awal",
				new DecimalFormat("#,##0.###")
						.format(totalAmountBatalSetoranAwal.doubleValue()));

		result.put("amount_total_batal_pelunasan", new DecimalFormat(
				"#,##0.###").format(totalAmountBatalPelunasan.doubleValue()));

		result.put("total_batal_pelunasan", totalBatalPelunasan);

		// Net amount: initial deposits plus settlements, minus both kinds of cancellation.
		result.put("amount_total_all", new DecimalFormat("#,##0.###")
				.format(getTotalAmountAll()));
		result.put("linkedList", results);

		return result;
	}

	/**
	 * Sums exactly in BigDecimal, but the double return value can lose precision on very large
	 * totals.
	 */
	private double getTotalAmountAll() {

		BigDecimal total = new BigDecimal(0);
		total = total.add(totalAmountSetoranAwal).add(totalAmountPelunasan)
				.subtract(totalAmountBatalSetoranAwal)
				.subtract(totalAmountBatalPelunasan);
		return total.doubleValue();
	}

	private void sumDataReconSiskohat(String src) {

		log.debug("source " + src);
		// Sources other than these four names are counted in neither total.
		if ("DEPAG-KONVEN".equalsIgnoreCase(src)
				|| "DEPAG-SYARIAH".equalsIgnoreCase(src)) {
			totalDataDepag++;
		} else if ("SYARIAH".equalsIgnoreCase(src)
				|| "KONVEN".equalsIgnoreCase(src)) {
			totalDataBPS++;
		}
	}

	private void sumSetoranAwal() {

		log.info("listSetoranAwal " + listSetoranAwal.size());
		log.info("listSetoranAwal >>> " + BeanUtil.dumpBean(listSetoranAwal));
		Iterator iterator = listSetoranAwal.iterator();
		while (iterator.hasNext()) {
			DepagData dd = (DepagData) iterator.next();
			try {
				if (SUCCESS.equals(dd.getState())) {
					totalSetoranAwal++;
					// The parse result is rebuilt from Number.toString: "150000.00" parses to a
					// Long and gives 150000, and "123.45" gives 123.45. A bad amount aborts the
					// whole report.
					totalAmountSetoranAwal = totalAmountSetoranAwal
							.add(new BigDecimal(new DecimalFormat("#0.00")
									.parse(dd.getAmount()).toString()));
				}
			} catch (ParseException e) {
				log.error(e);
				throw new RuntimeException("Invalid number parse " + e.getMessage());
			}
		}
	}

	/**
	 * Keeps only type 0100 rows with a blank or null cancel flag (A16). A null type throws.
	 */
	private void addSetoranAwal(String jenisTransaksi, String reff,
			String amt, String batal, String status) {

		boolean isBatal = false;
		if (batal != null && !"".equals(batal.trim())) {
			isBatal = true;
		}
		DepagData db = new DepagData(reff, amt, jenisTransaksi, status);

		if ("0100".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal
				&& !listSetoranAwal.contains(db)) {
			listSetoranAwal.add(db);
		}
	}

	private void sumPelunasan() {

		Iterator iterator = listPelunasan.iterator();
		while (iterator.hasNext()) {
			DepagData dd = (DepagData) iterator.next();
			try {
				if (SUCCESS.equals(dd.getState())) {
					totalPelunasan++;
					totalAmountPelunasan = totalAmountPelunasan
							.add(new BigDecimal(new DecimalFormat("#0.00")
									.parse(dd.getAmount()).toString()));
				}
			} catch (ParseException e) {
				log.error(e);
				throw new RuntimeException("Invalid number parse " + e.getMessage());
			}
		}
	}

	/**
	 * Same rule as addSetoranAwal but for type 0200.
	 */
	private void addPelunasan(String jenisTransaksi, String reff, String amt,
			String batal, String status) {

		boolean isBatal = false;
		if (batal != null && !"".equals(batal.trim())) {
			isBatal = true;
		}
		DepagData db = new DepagData(reff, amt, jenisTransaksi, status);

		if ("0200".equalsIgnoreCase(jenisTransaksi.trim()) && !isBatal
				&& !listPelunasan.contains(db)) {

			listPelunasan.add(db);
		}
	}

	private void sumBatal() {

		Iterator i = listBatal.iterator();
		while (i.hasNext()) {
			DepagData db = (DepagData) i.next();
			// Types 0100 and 0300 go to cancelled initial deposits, and 0200 and 0400 go to
			// cancelled settlements. Any other code is skipped, and only state "1" rows count.
			if (!"0100".equals(db.getJenis()) && !"0300".equals(db.getJenis())) {
				if ("0200".equals(db.getJenis()) || "0400".equals(db.getJenis())) {
					try {
						if (SUCCESS.equals(db.getState())) {
							totalBatalPelunasan++;
							totalAmountBatalPelunasan = totalAmountBatalPelunasan
									.add(new BigDecimal(new DecimalFormat(
											"#0.00").parse(db.getAmount())
											.toString()));
						}
					} catch (ParseException e) {
						log.error(e);
						throw new RuntimeException("Invalid number parse " + e.getMessage());
					}
				}
			} else {
				try {
					if (SUCCESS.equals(db.getState())) {
						totalBatalSetoranAwal++;
						totalAmountBatalSetoranAwal = totalAmountBatalSetoranAwal
								.add(new BigDecimal(new DecimalFormat("#0.00")
										.parse(db.getAmount()).toString()));
					}
				} catch (ParseException e) {
					log.error(e);
					throw new RuntimeException("Invalid number parse " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The insertion order of the LinkedHashMap fixes the column order. getBatal and getStatus
	 * change shared totals, which is why this runs once per reference.
	 */
	private void setContentMap(ResultSet rs, String source,
			DepagPrintKeyValue dfkv) throws ParseException, SQLException {

		Map m = new LinkedHashMap();

		// Rewrites A03 from yyyy-MM-dd to yy/MM/dd; an unparsable date throws.
		m.put(
				"date",
				new SimpleDateFormat("yy/MM/dd")
						.format(new SimpleDateFormat("yyyy-MM-dd").parse(rs
								.getString("A03"))));
		// A05 is read as HHmmss, so "093015" becomes "09:30:15".
		m.put("time", new SimpleDateFormat("HH:mm:ss")
				.format(new SimpleDateFormat("HHmmss")
						.parse(rs.getString("A05"))));
		m.put(REFF, getFixLength(REFF, rs.getString("A06")));
		m.put(CABS, getFixLength(CABS, rs.getString("A11")));
		m.put(TELLER, getFixLength(TELLER, getTellerID(rs
				.getString("A07"), source)));
		m.put(CHANNEL, "6010");
		m.put(ACCT, getFixLength(ACCT, rs.getString("A09")));
		m.put(PENDAFTARAN, getFixLength(PENDAFTARAN, rs.getString("A12")));
		m.put(PORSI, getFixLength(PORSI, rs.getString("A13")));
		m.put(SETORAN, getFixLength(SETORAN,
				getFormatSetoran(rs.getString("A15"))));
		m.put(JENIS, getFixLength(JENIS, valConvert.get(rs.getString("A01"))));
		m.put(BATAL, getFixLength(BATAL, getBatal(rs.getString("A16"), rs
				.getString("A01"), rs.getString("A06"), rs.getString("A15"), rs
				.getString("A21"))));
		m.put(STATUS,
				getFixLength(STATUS, getStatus(rs.getString("A21"), source)));
		dfkv.setContent(m);
		log.debug("content " + BeanUtil.dumpBean(m));
	}

	/**
	 * Reads the amount and regroups it: "150000.00" becomes "150,000". On a parse failure it
	 * returns "", which is later padded to blanks.
	 */
	private String getFormatSetoran(String amt) {

		String format = "";
		try {

			NumberFormat nf = new DecimalFormat("#0.00");
			Number n = nf.parse(amt);
			format = new DecimalFormat("#,##0.###").format(n.doubleValue());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return format;
	}

	/**
	 * Each failed row is labelled by its source. Any other value, or a null one, gives "" and is
	 * not counted as a failure.
	 */
	private String getStatus(String val, String src) {

		if (val != null) {
			if (SUCCESS.equals(val)) {
				return "Berhasil";
			} else if (FAILED.equals(val)
					&& "SYARIAH".equals(src)) {
				totalGagalRekon++;
				return "Gagal(DEPAG)";
			} else if (FAILED.equals(val)
					&& "DEPAG-SYARIAH".equals(src)) {
				totalGagalRekon++;
				return "Gagal(SYARIAH)";
			} else if (FAILED.equals(val)
					&& "KONVEN".equals(src)) {
				totalGagalRekon++;
				return "Gagal(DEPAG)";
			} else if (FAILED.equals(val)
					&& "DEPAG-KONVEN".equals(src)) {
				totalGagalRekon++;
				return "Gagal(KONVEN)";
			}
		}
		return "";
	}

	private String getBatal(String val, String jenisTransaksi, String reff,
			String amt, String status) {

		DepagData db = new DepagData(reff, amt, jenisTransaksi, status);
		// A non-blank A16 marks the row as cancelled. A type of 0300 or 0400 also counts as a
		// cancellation even when A16 is blank, and both cases return "*".
		if (val != null && !"".equals(val.trim())) {

			if (!listBatal.contains(db)) {
				listBatal.add(db);
			}

			return "*";
		} else if (!"0300".equals(jenisTransaksi.trim())
				&& !"0400".equals(jenisTransaksi.trim())) {
			return "";
		} else if (!listBatal.contains(db)) {
			listBatal.add(db);
		}

		return "*";
	}

	/**
	 * Pads on the right with spaces or cuts to the width for the key. For CABS (width 6), "12"
	 * gives "12    " and "12345678" gives "123456". A null or blank value gives six spaces.
	 */
	private String getFixLength(String key, String val) {

		int len = mapLength.get(key).intValue();
		StringBuffer sb = null;

		if (val != null) {
			if ("".equals(val.trim())) {
				val = val.trim();
				sb = new StringBuffer();

				for (int i = 0; i < len; i++) {
					sb.append(" ");
				}

				val = sb.toString();
				log.info("val empty length for " + key + " is " + val.length());
			} else if (val.length() > len) {
				val = val.substring(0, len);
			} else if (val.length() < len) {
				sb = new StringBuffer(val);
				int i = len - val.length();
				for (int j = 0; j < i; j++) {
					sb.append(" ");
				}

				val = sb.toString();
			}
		} else{
			sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				sb.append(" ");
			}
			val = sb.toString();
			log.info("val empty length for " + key + " is " + val.length());
		}

		return val;
	}

	private String getTellerID(String teller, String src) {

		// Keeps only the text after the last slash for SYARIAH rows, so "ABC/1234" gives "1234". A
		// null teller throws.
		if (teller.lastIndexOf("/") > -1
				&& "SYARIAH".equals(src)) {
			return teller.substring(teller.lastIndexOf("/") + 1, teller
					.length());
		}

		return teller;
	}

	/**
	 * Sort and de-duplication key for one report row, carrying that row's display map.
	 */
	public class DepagPrintKeyValue implements Comparable {

		private String reff;
		private Map content;
		private String time;

		public DepagPrintKeyValue(String ref, String tm) {
			reff = ref;
			time = tm;
		}

		public String getReff() {
			// A null reference throws here, and equals or compareTo throw with it.
			return reff.trim();

		}

		public Map getContent() {
			return content;
		}

		public void setContent(Map content) {
			this.content = content;
		}

		public boolean equals(Object obj) {
			if (obj instanceof DepagPrintKeyValue) {
				DepagPrintKeyValue dfkv = (DepagPrintKeyValue) obj;
				if (this.getReff().equals(dfkv.getReff())) {
					return true;
				}
			}

			return false;
		}

		public String getTime() {
			return time;
		}

		public int hashCode() {
			// The constant hash keeps hash-based collections consistent with an equals that
			// compares only the trimmed reference.
			return 0;
		}

		public int compareTo(Object o) {

			int result = 0;
			if (o instanceof DepagPrintKeyValue) {
				DepagPrintKeyValue dpkv = (DepagPrintKeyValue) o;
				// Times are compared as strings, which matches clock order only for zero-padded
				// HHmmss values. Any other object compares as equal.
				result = this.getTime().compareTo(dpkv.getTime());
				if (result == 0) {
					result = this.getReff().compareTo(dpkv.getReff());
				}
			}
			return result;
		}

	}

}
