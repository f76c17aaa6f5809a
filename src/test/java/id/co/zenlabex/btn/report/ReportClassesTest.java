/*
 * Runs report classes end to end. Each test fills MWTEMP.TEMPTABLE, registers a print step through
 * report, runs it with ManualReconAction for April 2026, and reads the written file back from
 * MWTEMP.TEMP_STORAGE as text, PDF or XLS. Each test calls process for its key before report,
 * because report refers to the action process + "_A1" and the query process + "_Q". One test
 * checks ReconData equality without touching the database.
 */
package id.co.zenlabex.btn.report;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.utils.SQLConnection;

/** The Jasper print steps (types 2 and 3) with each report class, run through ManualReconAction. */
public class ReportClassesTest {

	/**
	 * Absolute path, resolved against the working directory when the class loads and stored in
	 * TEMPLATE_PATH, so the step finds the jrxml files of the source tree.
	 */
	private static final String JRXML = new File("src/main/webapp/WEB-INF/jrxml").getAbsolutePath();

	/** A print step of type printType writing file through the jrxml template; its query reads rows of TEMPTABLE. */
	private static byte[] report(String process, int printType, String reportClass, String template, String file, String queryLine) throws Exception {
		// The query is named process + "_Q". UPDATEDB ties it to action process + "_A1", PRINTTEXT
		// puts the output under the folder process, and a null reportClass is written as SQL NULL
		// rather than the text 'null'.
		query(process + "_Q", "TEMP", queryLine);
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK) VALUES ('" + process + "_A1', '" + process + "_Q')",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, TEMPLATE, CLASS_TEMPLATE, PRINTTYPE, TEMPLATE_PATH) VALUES ('"
						+ process + "_P', '" + process + "_A1', '" + process + "/" + file + "', '" + template + "', " + (reportClass == null ? "NULL" : "'" + reportClass + "'")
						+ ", " + printType + ", '" + JRXML + "')",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', '" + process + "', 'CURRENT_TIMESTAMP')");
		// The period runs from 1 to 30 April with file date 1 April, and a false return fails the
		// test before any file is looked for.
		assertTrue(new ReconSchedule().ManualReconAction(process, "2026-04-01", "2026-04-30", "2026-04-01"));
		Connection conn = new SQLConnection().getConnTemp();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT DATAFILE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = ? AND NAME = ?");
			ps.setString(1, process);
			// The stored name has [FD] replaced by the file date, so MEMO-[FD].TXT is found as
			// MEMO-2026-04-01.TXT.
			ps.setString(2, file.replace("[FD]", "2026-04-01"));
			ResultSet rs = ps.executeQuery();
			assertTrue("no " + file, rs.next());
			return rs.getBytes(1);
		} finally {
			// Closing in finally releases the connection even when the row is missing and the
			// assertion throws.
			conn.close();
		}
	}

	@Test
	public void primaMemoPrintsTheMemoSettingsAndTheLastRowsTotalsAsText() throws Exception {
		// Because the MERGE is keyed on CODE, reruns overwrite the three memo settings instead of
		// adding rows.
		exec("MERGE INTO MWBP.APP_SETTING (CODE, SETTING_VALUE) KEY (CODE) VALUES ('PRIMA_MEMO_NUMBER', 'M-07'), ('PRIMA_MEMO_FROM_DIVISION', 'OPS'), ('PRIMA_MEMO_TO_DIVISION', 'FIN')");
		process("T7MEMO", 5);
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A03, A08, A09, A10) VALUES ('T7MEMO', 'ATM', '9.00', '9.00', '9.00'), ('T7MEMO', 'NET', '1,000.00', '250.00', '4,000.00'),"
				+ " ('T7MEMO', 'FEE', '5.00', '5.00', '5.00')");
		String text = new String(report("T7MEMO", 52, "id.co.zenlabex.btn.report.PrimaMemoImpl", "PrimaMemo.jrxml", "MEMO-[FD].TXT",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T7MEMO' ORDER BY TEMPTABLE_PK"));
		assertTrue(text, text.contains("MEMO M-07 FROM OPS TO FIN"));
		// The NET row's A08, A09 and A10 are expected without separators or decimals, so
		// '1,000.00' prints as 1000 and '4,000.00' as 4000.
		assertTrue(text, text.contains("KEWAJIBAN 1000 TAGIHAN 250 NETTING 4000"));
		// The report date is expected one day after the file date, so 01 April gives 02 April.
		assertTrue(text, text.contains("tanggal 01 April 2026 (tanggal laporan 02 April 2026 )"));
	}

	@Test
	public void primaRekapTotalsApprovedAndDeclinedTransactionsAndTheSettlementAsCsv() throws Exception {
		process("T7RK", 5);
		// Settlement rows are found by A22, not by the query's channel. Old _PRIMA_ST rows are
		// deleted first so that only the FEE row (10.00 and 20.00) and the NET row added here
		// remain.
		exec("DELETE FROM MWTEMP.TEMPTABLE WHERE A22 = '2026-04-01_PRIMA_ST'",
				"INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A03, A06, A11, A22) VALUES ('T7RK', '40', '1,000.00', 'APP', '2026-04-01_PRIMA_B1'),"
						+ " ('T7RK', '40', '500.00', 'APP', '2026-04-01_PRIMA_X1'), ('T7RK', '10', '200.00', 'APP', '2026-04-01_PRIMA_R1'),"
						+ " ('T7RK', '30', '50.00', 'D/F', '2026-04-01_PRIMA_R1'), ('T7RK', '40', '70.00', 'D/C', '2026-04-01_PRIMA_B1')",
				"INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A03, A04, A05, A22) VALUES ('T7ST', 'FEE', '10.00', '20.00', '2026-04-01_PRIMA_ST'), ('T7ST', 'NET', '0', '0', '2026-04-01_PRIMA_ST')");
		String csv = new String(report("T7RK", 52, "id.co.zenlabex.btn.report.PrimaRekapImpl", "PrimaDailyRekap.jrxml", "REKAP-[FD].CSV",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T7RK'"));
		// Three APP rows and two declined rows give 3.0, 2.0 and 3 / 5 = 60.00 %. totalApp 1500 is
		// 1000 + 500, total 1570 adds only the D/C amount 70, and totalNetting 300 is totalKredit
		// 1000 minus totalDebet 700.
		for (String expected : new String[] {"REKAP PRIMA 2026-04-01", "beneOnlyAppTotal 1000", "issueOnlyAppTotal 500", "cashWithdrawalAppTotal 200",
				"balanceInquiryDecFrek 1", "totalAppFrek 3.0", "totalDecFrek 2.0", "totalPersenApp 60.00 %", "totalApp 1500", "totalDec 70", "total 1570",
				"totalKewajibanFee 10", "totalTagihanFee 20", "totalDebet 700", "totalKredit 1000", "totalNetting 300"}) {
			// Requiring a newline or comma after each value keeps total 1570, for example, from
			// matching inside a longer number.
			assertTrue(expected + " in " + csv, csv.contains(expected + "\n") || csv.contains(expected + ","));
		}
	}

	@Test
	public void primaRekapRekonPrintsItsPeriodAsPdf() throws Exception {
		process("T7RR", 5);
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01) VALUES ('T7RR', '2026-04-01')");
		byte[] pdf = report("T7RR", 52, "id.co.zenlabex.btn.report.PrimaRekapRekonImpl", "PrimaRekonDailyRekap.jrxml", "REKON-[FD].PDF",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T7RR'");
		String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		assertTrue(text, text.contains("REKON PRIMA") && text.contains("2026"));
	}

	@Test
	public void rekonRecordsOfOtherLengthsDoNotMatch() {
		id.co.zenlabex.shared.ReconData longer = new id.co.zenlabex.shared.ReconData(2, new String[] {"T1", "100", "X"});
		// A two-value record and a three-value record that share the values T1, 100 must compare
		// unequal from either side.
		assertTrue(!new id.co.zenlabex.shared.ReconData(1, new String[] {"T1", "100"}).equals(longer));
		assertTrue(!longer.equals(new id.co.zenlabex.shared.ReconData(3, new String[] {"T1", "100"})));
	}

	@Test
	public void siskohatMonthlySumsEachDayAndTheMonthAsXls() throws Exception {
		process("T7SK", 5);
		// The expected sums are traced from these rows. The 0100 row without Y gives SETORAN AWAL
		// 1000 and 0200 gives PELUNASAN 500. The flagged 0100 row (40) plus the 0300 row (200)
		// give BATAL SETORAN AWAL 240, and 0400 gives BATAL PELUNASAN 100.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A06, A15, A16) VALUES ('T7SK', '0100', '2026-04-01', 'R1', '1000.00', ''),"
						+ " ('T7SK', '0200', '2026-04-01', 'R2', '500.00', ''), ('T7SK', '0100', '2026-04-01', 'R5', '40.00', 'Y'),"
						+ " ('T7SK', '0300', '2026-04-02', 'R3', '200.00', ''), ('T7SK', '0400', '2026-04-02', 'R4', '100.00', '')");
		byte[] xls = report("T7SK", 52, "id.co.zenlabex.btn.report.SiskohatSummaryBulananImpl", "siskohatBulananHibernateSummary.jrxml", "SISKOHAT-[FD].XLS",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T7SK' ORDER BY A03, A06");
		List<String> cells = new ArrayList<String>();
		// Walks the first sheet row by row and keeps only non-empty cell text, so the list follows
		// the sheet's reading order.
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0)) {
			for (Cell cell : row) {
				if (cell.toString().length() > 0) {
					cells.add(cell.toString());
				}
			}
		}
		assertTrue(cells.toString(), cells.contains("SETORAN AWAL 1000 PELUNASAN 500 BATAL SETORAN AWAL 240 BATAL PELUNASAN 100"));
		// The cells after the Batal pelunasan header are the per-day rows: a date, then the four
		// sums in the summary's order.
		String days = cells.subList(cells.indexOf("Batal pelunasan") + 1, cells.size()).toString();
		assertEquals("[2026-04-01, 1000, 500, 40, 0, 2026-04-02, 0, 0, 200, 100]", days);
	}

	@Test
	public void defaultReportListsTheRowsOfThePeriodThroughTheTemplateQuery() throws Exception {
		process("T7DF", 5);
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A06, A15) VALUES ('T7DF', '0100', '2026-04-15', 'IN', '10'), ('T7DF', '0100', '2026-05-01', 'OUT', '20')");
		// CLASS_TEMPLATE is NULL and the step's query is a bare SELECT 1, yet the rows are
		// expected filtered to the period, so the 2026-05-01 OUT row must be absent.
		String csv = new String(report("T7DF", 53, null, "DefaultReport.jrxml", "DEFAULT-[FD].CSV", "SELECT 1 FROM MWTEMP.TEMPTABLE"));
		assertTrue(csv, csv.contains("REPORT 2026-04-01 - 2026-04-30"));
		assertTrue(csv, csv.contains("T7DF,0100,2026-04-15,IN,10"));
		assertTrue(csv, !csv.contains("OUT"));
	}
}
