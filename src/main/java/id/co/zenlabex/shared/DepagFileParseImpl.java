/*
 * Splits each non-blank line of fixed-width text into fields and returns one VelocityContext per
 * line, with fields stored as V1, V2 and so on, using the widths given in cols. Each context then
 * has V15 rescaled, quotes escaped in V14 and V18, date and number formatters added, and a SOURCE
 * label chosen from V9. Any read or parse failure is logged and rethrown as a RuntimeException, so
 * callers get either every line or none.
 */
package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;

public class DepagFileParseImpl implements ReconFileParseInt {
	protected Log log = LogFactory.getLog(getClass());

	private static final String FORMAT_DATE_IN = "yyMMdd";
	private static final String FORMAT_DATE_OUT = "yyyy-MM-dd";

	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols) {

		String line = null;
		List<VelocityContext> result = new LinkedList<VelocityContext>();

		try {

			while ((line = reader.readLine()) != null) {

				if (line != null && !line.trim().equals("")) {
					log.info("line is :: " + line);

					int startIndex = 0;
					int endIndex = 0;

					VelocityContext ctx = new VelocityContext();
					// Widths are cumulative offsets: cols {"3","5"} gives V1 = substring(0,3) and
					// V2 = substring(3,8). A line shorter than the total width throws and aborts
					// the whole file.
					for (int i = 0; i < cols.length; i++) {
						int j = i + 1;

						if (i == 0) {
							endIndex = new Integer(cols[i]);
						} else {
							startIndex = endIndex;
							endIndex += new Integer(cols[i]);
						}
						ctx.put("V" + j, line.substring(startIndex, endIndex));
					}
					// Needs at least 15 columns and a numeric V15, since a null or non-numeric
					// value throws. Treats V15 as hundredths: "12345" becomes "123.45".
					updateAmountDepag(ctx);
					escapeSQL(ctx);

					ctx.put("date2", new SimpleDateFormat("yyMMdd"));
					ctx.put("date1", new SimpleDateFormat("yyyy-MM-dd"));
					ctx.put("amount", new Double(0));
					ctx.put("formatter", new DecimalFormat("#0.00"));
					// Runs after escaping, but it reads only V9, which escaping does not touch.
					ctx.put("SOURCE", checkIsSyariah(ctx));

					result.add(ctx);
				}
			}
			return result;
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	public void updateAmountDepag(VelocityContext ctx) {
		BigDecimal bd = new BigDecimal((String) ctx.get("V15"));
		bd = bd.divide(new BigDecimal(100));
		ctx.put("V15", bd.toString());
	}

	/*
	 * escape quote for fields V14, V18
	 */
	private void escapeSQL(VelocityContext ctx) {

		String v14 = (String) ctx.get("V14");
		if (v14 != null && !"".equals(v14.trim())) {
			ctx.put("V14", Util.sqlEscapeQuote(v14));
		}

		String v18 = (String) ctx.get("V18");
		if (v18 != null && !"".equals(v18.trim())) {
			ctx.put("V18", Util.sqlEscapeQuote(v18));
		}
	}

	public String checkIsSyariah(VelocityContext ctx) {

		String acc = (String) ctx.get("V9");

		if (acc != null && !"".equals(acc.trim())) {

			acc = acc.trim();

			// Only a trimmed account of exactly ten characters counts as SYARIAH. Blank, missing
			// or any other length falls through to KONVEN.
			if (acc.length() == 10) {
				return "DEPAG-SYARIAH";
			}
		}
		return "DEPAG-KONVEN";
	}

	@Override
	public List<VelocityContext> updateSource(List<VelocityContext> list,
			String fileDate) {
		// Returns the given list unchanged; fileDate is not read.
		return list;

	}

}
