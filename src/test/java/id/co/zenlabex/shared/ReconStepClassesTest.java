/*
 * Checks step classes that MWRECON rows name by running a process for one day through
 * ReconSchedule.ManualReconAction and reading back MWTEMP rows or printed files. The helpers
 * fileDb and print write those MWRECON rows. fileDb hangs a file parser with its insert template
 * on action <process>_A1, and several calls may add to the same action. print hangs a query and a
 * print class on that same action. Parser tests store an input file in the layout the class reads
 * and compare the inserted columns. Print tests insert TEMPTABLE rows and compare the lines of the
 * stored output.
 */
package id.co.zenlabex.shared;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static id.co.zenlabex.Db.rows;
import static id.co.zenlabex.Db.store;
import static id.co.zenlabex.Db.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;

/**
 * The PRIMA, Depag, Syariah and Konven step classes that MWRECON rows name, each run through
 * ManualReconAction on a file or rows in the layout its code reads.
 */
public class ReconStepClassesTest {

	/**
	 * Absolute path of the templates folder, which print stores in TEMPLATE_PATH.
	 */
	static final String TEMPLATES = new File("src/main/webapp/WEB-INF/templates").getAbsolutePath();

	private static boolean run(String process) {
		// Uses the same day for all three dates and passes no parameter map.
		return new ReconSchedule().ManualReconAction(process, "2026-03-01", "2026-03-01", "2026-03-01");
	}

	/** A FileDb row of action process_A1 that loads file with class through template into MWTEMP. */
	private static void fileDb(String process, String id, String file, String cols, String parser, String template) throws Exception {
		// The insert template is stored as query <process>_<id> on TEMP, and DATAQUERY_FK points
		// the FILEDB row at it.
		query(process + "_" + id, "TEMP", template);
		// STARTROW and ENDROW are 0 in every row. cols is the comma list written to COLS, and the
		// parser is named relative to id.co.zenlabex.shared.
		exec("INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, STARTROW, ENDROW, CUSTOMCLASS, DATAQUERY_FK, COLTYPE) VALUES ('"
				+ process + "_A1', '" + file + "', '" + cols + "', 0, 0, 'id.co.zenlabex.shared." + parser + "', '" + process + "_" + id + "', 23)");
	}

	/** A PrintText step of type 1 (action process_A1): printer over the rows of query, through template. */
	static void print(String process, String file, String printer, String template, String queryLine) throws Exception {
		// The query, step and print ids are fixed as _Q, _A1 and _P, so each process gets one
		// print step from this helper.
		query(process + "_Q", "TEMP", queryLine);
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK) VALUES ('" + process + "_A1', '" + process + "_Q')",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, TEMPLATE, CLASS_TEMPLATE, PRINTTYPE, TEMPLATE_PATH) VALUES ('"
						+ process + "_P', '" + process + "_A1', '" + file + "', '" + template + "', 'id.co.zenlabex.shared." + printer + "', 51, '" + TEMPLATES + "')",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', '" + process + "', 'CURRENT_TIMESTAMP')");
	}

	@Test
	public void primaReportsJoinTwoLineRecordsAndAlignThemToTheHeader() throws Exception {
		process("T6PRIMA", 2);
		String header = "    NO. TANGGAL JAM PROC TERM TRACE JUMLAH BANK1 BANK2 BANK3 BANK4 STS REF AUTH RESP NAMA PENERIMA REKENING CHANNEL\n";
		String records = "      1 01/03/26 10:00:00 40 T001 000123 1,250,000.00 BTN 002 003 004 APP R001 A1 00 DST \n"
				+ "BUDI SANTOSO 200-1234567 ATM\n"
				+ "      2 01/03/26 11:00:00 40 T002 000124 50,000.00 BTN 002 003 004 R002 A2 05 DST \n"
				+ "ANI 123-9876543 ATM\n";
		// The same report goes into three files, so the B1, X1 and R1 parsers are compared on
		// identical input.
		for (String type : new String[] {"B1", "X1", "R1"}) {
			store("T6PRIMA", type + ".txt", "PRIMA REPORT " + type + "\n" + header + records);
		}
		// %s becomes the report type, so each parser writes under its own CHANNEL_FK. A22 receives
		// $SOURCE, which the expected rows show as <day>_PRIMA_<type>. The expected A01 shows the
		// report's dd/MM/yy date rewritten as yyyy-MM-dd.
		String insert = "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A06, A11, A16, A17, A19, A22) VALUES ('T6PRIMA_%s', "
				+ "'$date1.format($date2.parse($V1))', '$V2', '$V6', '$V11', '$V16', '$V17', '$!V19', '$SOURCE')";
		String cols = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19";
		fileDb("T6PRIMA", "B1", "T6PRIMA/B1.txt", cols, "PrimaParseB1Impl", String.format(insert, "B1"));
		fileDb("T6PRIMA", "X1", "T6PRIMA/X1.txt", cols, "PrimaParseX1Impl", String.format(insert, "X1"));
		fileDb("T6PRIMA", "R1", "T6PRIMA/R1.txt", cols, "PrimaParseR1Impl", String.format(insert, "R1"));

		assertTrue(run("T6PRIMA"));

		// ORDER BY A02, the time, fixes the row order for the comparison.
		String select = "SELECT A01, A02, A06, A11, A16, A17, A19, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6PRIMA_%s' ORDER BY A02";
		// Each record spans two lines, and its second line supplies A16 and A17. The second record
		// has no STS value, so A11 is empty. A19 pairs RESP 00 with BERHASIL and RESP 05 with
		// GAGAL.
		assertEquals(Arrays.asList("2026-03-01|10:00:00|1,250,000.00|APP|BUDI SANTOSO|200-1234567|BERHASIL|2026-03-01_PRIMA_B1",
				"2026-03-01|11:00:00|50,000.00||ANI|123-9876543|GAGAL|2026-03-01_PRIMA_B1"), rows(String.format(select, "B1")));
		assertEquals("2026-03-01|10:00:00|1,250,000.00|APP|BUDI SANTOSO|200-1234567|BERHASIL|2026-03-01_PRIMA_X1", rows(String.format(select, "X1")).get(0));
		// Unlike B1, R1 splits the first record's two-word name across A16 and A17, while the
		// one-word name of the second record keeps its account in A17.
		assertEquals(Arrays.asList("2026-03-01|10:00:00|1,250,000.00|APP|BUDI|SANTOSO|BERHASIL|2026-03-01_PRIMA_R1",
				"2026-03-01|11:00:00|50,000.00||ANI|123-9876543|GAGAL|2026-03-01_PRIMA_R1"), rows(String.format(select, "R1")));
	}

	@Test
	public void primaMemoTakesTheDayBeforeTheMemoDateAndItsTotals() throws Exception {
		process("T6MEMO", 2);
		// Each memo line is built with fixed-width String.format fields, so the values fall at the
		// columns that PrimaMemoParseImpl reads: the date line pads its label to 134 characters,
		// and the netting line carries three totals.
		String date = String.format("%-134s%s", "TANGGAL", "10-03-26");
		String detail = String.format("%7s   %-34s%s%24s%20s%21s%s", "1", "BANK A", "ATM", "1,000.00", "0.00", "5,000.00", "SETTLEMENT ATM");
		String netting = String.format("%-56s%20s%19s%10s", "NETTING", "1,000.00", "0.00", "4,000.00");
		store("T6MEMO", "memo.txt", date + "\n" + detail + "\n" + netting + "\n");
		fileDb("T6MEMO", "M", "T6MEMO/memo.txt", "1", "PrimaMemoParseImpl", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03, A04, A05, A06, A08, A09, A10, A22)"
				+ " VALUES ('T6MEMO', '$V1', '$!V2', '$!V3', '$!V4', '$!V5', '$!V6', '$!V8', '$!V9', '$!V10', '$SOURCE')");

		assertTrue(run("T6MEMO"));

		// Both rows take A01 from the day before the memo's date. The detail row fills A02 to A06,
		// and the netting row fills only A08 to A10. ORDER BY A02 DESC puts the detail row first.
		// A22 is filtered on <run day>_PRIMA_ST, not on the file name.
		assertEquals(Arrays.asList("2026-03-09|BANK A|ATM|1,000.00|0.00|5,000.00|||", "2026-03-09||||||1,000.00|0.00|4,000.00"),
				rows("SELECT A01, A02, A03, A04, A05, A06, A08, A09, A10 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6MEMO' AND A22 = '2026-03-01_PRIMA_ST' ORDER BY A02 DESC"));
	}

	@Test
	public void depagFilesSplitIntoKonvenAndSyariahAndSyariahFilesAreTranscoded() throws Exception {
		process("T6DEPAG", 2);
		// The 18 widths in cols add up to 60, the length of each line. Field 9 is 10 characters
		// and space-padded in the first line, hence $V9.trim() in the template. Field 15 is the
		// 9-digit amount.
		String konven = "0100AABBCCDDEEFFGG12345     HHIIJJKKO'NEIL000012345 LLREASON";
		String syariah = "0200AABBCCDDEEFFGG1234567890HHIIJJKKSITI  000050000YLLREASON";
		store("T6DEPAG", "depag.txt", konven + "\n" + syariah + "\n");
		String cols = "4,2,2,2,2,2,2,2,10,2,2,2,2,6,9,1,2,6";
		String insert = "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A09, A14, A15, A16, A22) VALUES ('T6DEPAG_%s', '$V1', '$V9.trim()', '$V14', '$V15', '$V16', '$SOURCE')";
		// konven.txt and depag.txt both hold both lines, but each parser keeps one: the K parser
		// the 0100 line and the S parser the 0200 line.
		store("T6DEPAG", "konven.txt", konven + "\n" + syariah + "\n");
		fileDb("T6DEPAG", "K", "T6DEPAG/konven.txt", cols, "DepagFileKonvenParseImpl", String.format(insert, "K"));
		fileDb("T6DEPAG", "S", "T6DEPAG/depag.txt", cols, "DepagFileSyariahParseImpl", String.format(insert, "S"));
		StringBuilder bps = new StringBuilder();
		for (int i = 1; i <= 35; i++) {
			// The line has 35 three-character fields: field 2 is IDR, field 3 is "TA ", field 35
			// is "S  ", and every other field is its number zero-padded.
			bps.append(i == 2 ? "IDR" : i == 3 ? "TA " : i == 35 ? "S  " : String.format("%03d", i));
		}
		store("T6DEPAG", "bps.txt", bps + "\n");
		fileDb("T6DEPAG", "B", "T6DEPAG/bps.txt", "3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3",
				"SyariahFileParseImpl", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03, A04, A13, A22) VALUES ('T6DEPAG_B', '$V1', '$V2', '$V3', '$V4', '$V13', '$SOURCE')");

		assertTrue(run("T6DEPAG"));

		// The amount 000012345 comes out as 123.45, the last two digits taken as decimals.
		assertEquals(Arrays.asList("0100|12345|O'NEIL|123.45| |DEPAG-KONVEN"), rows("SELECT A01, A09, A14, A15, A16, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6DEPAG_K'"));
		// 000050000 comes out as 500 by the same rule. The name keeps its trailing spaces because
		// this template does not trim V14.
		assertEquals(Arrays.asList("0200|1234567890|SITI  |500|Y|DEPAG-SYARIAH"), rows("SELECT A01, A09, A14, A15, A16, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6DEPAG_S'"));
		// The values are the parser's output, not the raw fields: A01 becomes 0100, and IDR, "TA "
		// and field 4 are rewritten.
		assertEquals(Arrays.asList("0100|360|200|200|004|SYARIAH"), rows("SELECT A01, A02, A03, A04, A13, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6DEPAG_B'"));
	}

	@Test
	public void syariahParseKeepsARowWhoseFeeIsNoNumberAndFailsTheStepOnAShortLine() throws Exception {
		process("T6BPS", 2);
		StringBuilder bps = new StringBuilder();
		for (int i = 1; i <= 35; i++) {
			// Field 13 is set to ABC, the non-numeric fee of the test name. Both copies of the
			// line must still be inserted.
			bps.append(i == 3 ? "TA " : i == 13 ? "ABC" : String.format("%03d", i));
		}
		store("T6BPS", "bps.txt", bps + "\n" + bps + "\n");
		fileDb("T6BPS", "B", "T6BPS/bps.txt", "3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3",
				"SyariahFileParseImpl", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A15, A22) VALUES ('T6BPS', '$V1', '$V15', '$SOURCE')");

		assertTrue(run("T6BPS"));
		assertEquals(Arrays.asList("0100|010|SYARIAH", "0100|010|SYARIAH"), rows("SELECT A01, A15, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6BPS'"));

		// The file is overwritten with a third line, TA, shorter than the widths. The run then
		// ends in a RuntimeException whose message names StringIndexOutOfBoundsException.
		store("T6BPS", "bps.txt", bps + "\nTA\n");
		try {
			run("T6BPS");
			fail("a short line fails the step");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("StringIndexOutOfBoundsException"));
		}
	}

	@Test
	public void depagDailyPrintListsEachReferenceOnceAndTotalsSucceededRows() throws Exception {
		process("T6DP", 5);
		// REF1 appears twice, from sources DEPAG-KONVEN and KONVEN. REF4 has teller 01/TLR4 and
		// A21 '2'. Codes 0100, 0200 and 0300 decide the summary lines below.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A05, A06, A07, A09, A11, A12, A13, A15, A16, A21, A22) VALUES "
				+ "('T6DP', '0100', '2026-03-01', '143000', 'REF1', 'TLR1', 'ACC1', 'CAB1', 'REG1', 'POR1', '1000.00', '', '1', 'DEPAG-KONVEN'),"
				+ "('T6DP', '0100', '2026-03-01', '143000', 'REF1', 'TLR1', 'ACC1', 'CAB1', 'REG1', 'POR1', '1000.00', '', '1', 'KONVEN'),"
				+ "('T6DP', '0200', '2026-03-01', '090000', 'REF2', 'TLR2', 'ACC2', 'CAB2', 'REG2', 'POR2', '500.00', '', '1', 'DEPAG-SYARIAH'),"
				+ "('T6DP', '0300', '2026-03-01', '100000', 'REF3', 'TLR3', 'ACC3', 'CAB3', 'REG3', 'POR3', '200.00', '', '1', 'DEPAG-KONVEN'),"
				+ "('T6DP', '0100', '2026-03-01', '110000', 'REF4', '01/TLR4', 'ACC4', 'CAB4', 'REG4', 'POR4', '300.00', '', '2', 'SYARIAH')");
		print("T6DP", "T6DP/RESULT-[DF:[FD],yyyy-MM-dd,yyyyMMdd].TXT", "DepagPrintImpl", "depag-daily.vm",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6DP' AND A03 = [SD]");

		assertTrue(run("T6DP"));

		String[] lines = stored("T6DP", "RESULT-20260301.TXT").split("\n");
		// Lines follow the time A05, from 090000 up to 143000, and REF1 comes out once at the end.
		// Amounts drop their decimals. The 0200 row is marked P, the 0300 row A with *, and only
		// REF4 (A21 '2') is Gagal(DEPAG). The teller keeps only the part after '/'.
		assertEquals("26/03/01 09:00:00 REF2         CAB2   TLR2       6010 ACC2                 REG2             POR2       500              P         Berhasil       ", lines[1]);
		assertEquals("26/03/01 10:00:00 REF3         CAB3   TLR3       6010 ACC3                 REG3             POR3       200              A    *    Berhasil       ", lines[2]);
		assertEquals("26/03/01 11:00:00 REF4         CAB4   TLR4       6010 ACC4                 REG4             POR4       300              A         Gagal(DEPAG)   ", lines[3]);
		assertTrue(lines[4], lines[4].startsWith("26/03/01 14:30:00 REF1 "));
		// DEPAG counts the three DEPAG- rows, BPS the KONVEN and SYARIAH rows, and GAGAL the one
		// failed row. TOTAL is 1,000 + 500 − 200 = 1,300: the 0300 cancellation is subtracted, and
		// REF4's 300 is left out as failed.
		assertEquals(Arrays.asList("DEPAG 3 BPS 2 GAGAL 1", "SETORAN AWAL 1 1,000", "PELUNASAN 1 500", "BATAL SETORAN AWAL 1 200", "BATAL PELUNASAN 0 0", "TOTAL 1,300"),
				Arrays.asList(lines).subList(5, 11));

		// A05 holds 'late', which is not a time. The whole run fails with 'late' in the message
		// rather than printing part of the day.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A05, A06, A15, A16, A21, A22) VALUES ('T6DP', '0100', '2026-03-01', 'late', 'REF5', '1.00', '', '1', 'KONVEN')");
		try {
			run("T6DP");
			fail("a row with no time printed part of the day");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("late"));
		}
	}

	@Test
	public void depagMonthlyPrintCountsEachBatalOnce() throws Exception {
		process("T6DM", 5);
		// R3 (0300) and R4 (0100) both carry A16 'Y', which puts them under BATAL SETORAN AWAL.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A06, A15, A16) VALUES ('T6DM', '0100', '2026-03-01', 'R1', '1000.00', ''),"
				+ "('T6DM', '0200', '2026-03-01', 'R2', '500.00', ''), ('T6DM', '0300', '2026-03-01', 'R3', '200.00', 'Y'), ('T6DM', '0100', '2026-03-01', 'R4', '100.00', 'Y')");
		print("T6DM", "T6DM/RESULT_MONTHLY-[DF:[FD],yyyy-MM-dd,yyyyMMdd].TXT", "DepagPrintMonthlyImpl", "depag-monthly.vm",
				"SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6DM' AND A03 BETWEEN [SD] AND [ED]");

		assertTrue(run("T6DM"));

		String[] lines = stored("T6DM", "RESULT_MONTHLY-20260301.TXT").split("\n");
		assertTrue(lines[0], lines[0].startsWith("REKAP HAJI 26/03/01 - 26/03/01 ("));
		// BATAL SETORAN AWAL is 200 + 100 = 300, and R4 does not also count under SETORAN AWAL.
		// TOTAL is 1,000 + 500 − 300 = 1,200.
		assertEquals(Arrays.asList("SETORAN AWAL 1,000", "PELUNASAN 500", "BATAL SETORAN AWAL 300", "BATAL PELUNASAN 0", "TOTAL 1,200"),
				Arrays.asList(lines).subList(1, 6));
	}

	@Test
	public void konvenPrintPadsAndCutsEachColumnToItsWidth() throws Exception {
		process("T6KQ", 5);
		// A01 is longer than its width of 4 and is cut to TOOL. A14 is NULL and comes out as 40
		// spaces.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03, A14, A15, A23) VALUES ('T6KQ', 'TOOLONG', '200', '20260301', NULL, '123.45', '9058')");
		print("T6KQ", "T6KQ/KONVEN-[DF:[FD],yyyy-MM-dd,yyyyMMdd].TXT", "KonvenDBQueryImpl", "konven.vm",
				"SELECT A01, A02, A03, A04, A05, A06, A07, A08, A09, A10, A11, A12, A13, A14, A15, A16, A17, A18, A19, A20, A23 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6KQ'");

		assertTrue(run("T6KQ"));

		String line = stored("T6KQ", "KONVEN-20260301.TXT").split("\n")[0];
		// The 21 widths follow the 21 selected columns in order, the last being A23.
		assertEquals(String.format("%-4s%-3s%-10s%-10s%-6s%-12s%-16s%-4s%-20s%-3s%-6s%-16s%-10s%-40s%-13s%-1s%-11s%-40s%-20s%-13s%-4s",
				"TOOL", "200", "20260301", "", "", "", "", "", "", "", "", "", "", "", "123.45", "", "", "", "", "", "9058"), line);
	}

	@Test
	public void konvenDbTranscodesAs400RowsIntoMwtemp() throws Exception {
		process("T6KDB", 6);
		// All columns are text, matching the fixed-width values KonvenDbImpl reads. TLBDS1 of the
		// 9059 row is built as HEAD padded to 26, then 13 digits, then REST.
		exec("CREATE TABLE IF NOT EXISTS RBBTNDAT.T6_KONVEN (TRANSCODE VARCHAR(4), SETTLEDATE VARCHAR(6), TRANSDATE VARCHAR(6), TIMETRANS VARCHAR(6), NOREFF VARCHAR(12),"
				+ " TELLERID VARCHAR(10), ACC VARCHAR(20), CODEKURS VARCHAR(3), CODEBRANCH VARCHAR(6), NOREG VARCHAR(16), NOPORSI VARCHAR(10), NAMECALHAJ VARCHAR(40),"
				+ " NOMINAL VARCHAR(13), FLAG VARCHAR(1), TLBDS1 VARCHAR(60), REASONCANCEL VARCHAR(40), NOCANCEL VARCHAR(20), OPERATIONCOST VARCHAR(13))",
				"DELETE FROM RBBTNDAT.T6_KONVEN",
				"INSERT INTO RBBTNDAT.T6_KONVEN VALUES ('9058', '260301', '10326', '101010', 'R1', 'T1', 'A1', 'IDR', '12', 'G1', 'P1', 'O''NEIL', '100', 'A', 'X', '', '', ''),"
						+ " ('9059', '260301', '10326', '101010', 'R2', 'T1', 'A2', 'IDR', '345', 'G2', 'P2', 'SITI', '200', 'A', '" + String.format("%-26s%-13s%s", "HEAD", "0000000001500", "REST") + "', '', '', ''),"
						+ " ('9060', '260301', '10326', '101010', 'R3', 'T1', 'A3', 'USD', '7', 'G3', 'P3', 'ALI', '300', 'P', 'X', 'WHY', 'C1', ''),"
						+ " ('9058', '260302', '20326', '101010', 'R4', 'T1', 'A4', 'IDR', '7', 'G4', 'P4', 'NEXT', '400', 'A', 'X', '', '', '')");
		// Only the first three rows share the TRANSDATE that <SD> resolves to, so the fourth never
		// reaches TEMPTABLE.
		query("T6KDB_Q1", "AS400", "SELECT * FROM RBBTNDAT.T6_KONVEN WHERE TRANSDATE = '<SD>'");
		query("T6KDB_Q2", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03, A04, A08, A10, A11, A14, A17, A20, A23, A22)"
				+ " VALUES ('T6KDB', '$V1', '$V2', '$V3', '$V4', '$V8', '$V10', '$V11', '$V14', '$V17', '$V20', '$V23', '$SOURCE')");
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, DATAQUERY2_FK, CUSTOMCLASS, UPDATEDBTYPE) VALUES ('T6KDB_A1', 'T6KDB_Q1', 'T6KDB_Q2', 'id.co.zenlabex.shared.KonvenDbImpl', 32)");

		assertTrue(run("T6KDB"));

		// TRANSCODE 9058, 9059 and 9060 become A01 0100, 0200 and 0400, while A23 keeps the code.
		// CODEBRANCH is left-padded to six digits. USD passes through but IDR becomes 360. For the
		// 9059 row, TLBDS1 gives the 13 digits at position 26 to A20 and the rest to A17; the
		// other rows get 0 in both.
		assertEquals(Arrays.asList("0100|200|20260301|20260301|6010|360|000012|O'NEIL|0|0|9058|KONVEN",
				"0200|200|20260301|20260301|6010|360|000345|SITI|REST|0000000001500|9059|KONVEN",
				"0400|200|20260301|20260301|6010|USD|000007|ALI|0|0|9060|KONVEN"),
				rows("SELECT A01, A02, A03, A04, A08, A10, A11, A14, A17, A20, A23, A22 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6KDB' ORDER BY A23"));
	}
}
