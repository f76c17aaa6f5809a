/*
 * Drives the Konven, Depag and PRIMA screens over HTTP against a local FTP server and the rows
 * made in setUp. setUp writes two input files, starts the server, registers the T6 processes with
 * their download, load and print steps, and signs in once. Every test shares that session and
 * those rows. The screens run the steps named in their step and rekonAction parameters. T6H holds
 * the Depag and Konven files, and T6P holds the PRIMA files.
 */
package id.co.zenlabex.shared;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import id.co.zenlabex.WebClient;
import stubs.LocalFtpServer;

/** The PRIMA, Konven and Depag screens, signed in, on files and rows made here. */
public class HajiPrimaScreensIT {

	/**
	 * File date 1 March 2026 in dd/MM/yyyy form, appended to screen requests.
	 */
	private static final String DAY = "&fileDate=01/03/2026";
	/**
	 * Reformats the file date from yyyy-MM-dd to yyyyMMdd, so "DEPAG" + FD + ".TXT" resolves to
	 * DEPAG20260301.TXT.
	 */
	private static final String FD = "[DF:[FD],yyyy-MM-dd,yyyyMMdd]";
	private static FtpServer ftp;

	private static void ftpDownload(String action, int port, String file, String local) throws Exception {
		// One FTP row per action: sequence 1, the local server on the given port, remote folder
		// /in, and the user and password that the server in setUp accepts.
		exec("INSERT INTO MWRECON.RECONFTP (RECONACTION_FK, FTPSEQ, FTPTYPE, FTPIP, FTPPORT, FTPFOLDER, LOCALFOLDER, FTPFILENAME, FTPUSERID, FTPPASSWORD, FTPPASSIVE, FTPFILETYPE)"
				+ " VALUES ('" + action + "', 1, 11, '127.0.0.1', '" + port + "', '/in', '" + local + "', '" + file + "', 'recon', 'secret', 1, 1)");
	}

	private static void print(String action, String file, String printer, String template, String queryLine) throws Exception {
		// Wired like a report step, but with a printer class from id.co.zenlabex.shared and the
		// templates folder of ReconStepClassesTest; the query is named action + "_Q".
		query(action + "_Q", "TEMP", queryLine);
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK) VALUES ('" + action + "', '" + action + "_Q')",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, TEMPLATE, CLASS_TEMPLATE, PRINTTYPE, TEMPLATE_PATH) VALUES ('"
						+ action + "_P', '" + action + "', '" + file + "', '" + template + "', 'id.co.zenlabex.shared." + printer + "', 51, '" + ReconStepClassesTest.TEMPLATES + "')");
	}

	/** A Depag line: code, time, reference, 6 fillers, account, 8 fillers, name, amount in cents, flag, 2 fillers, reason. */
	private static String depag(String code, String time, String ref, String account, String name, String cents) {
		return code + time + ref + "000000" + String.format("%-10s", account) + "00000000" + String.format("%-6s", name) + cents + " 00REASON\n";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		new File(home, "in").mkdirs();
		Files.write(new File(home, "in/DEPAG20260301.TXT").toPath(), (depag("0100", "143000", "01", "12345", "O'NEIL", "000100000")
				+ depag("0200", "090000", "02", "54321", "BUDI", "000050000") + depag("0100", "100000", "03", "1234567890", "SITI", "000070000")).getBytes());
		// The single B1 record after the header wraps onto a second line that holds the name,
		// account and channel.
		Files.write(new File(home, "in/B1_20260301.TXT").toPath(), ("    NO. TANGGAL JAM PROC TERM TRACE JUMLAH BANK1 BANK2 BANK3 BANK4 STS REF AUTH RESP NAMA PENERIMA REKENING CHANNEL\n"
				+ "      1 01/03/26 10:00:00 40 T001 000123 1,250,000.00 BTN 002 003 004 APP R001 A1 00 DST \nBUDI 200-1234567 ATM\n").getBytes());
		// Port 0 lets the system pick a free port, which is released before the FTP server binds
		// it.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ftp = LocalFtpServer.start(port, "recon", "secret", home, null);

		// Listings are checked by their first file name, so stale T6H and T6P files are cleared
		// first. Each of the four folders gets a FOLDER_DELETION entry.
		exec("DELETE FROM MWAPP.SYS_PARAM WHERE NAME = 'FOLDER_DELETION' AND CODE LIKE 'T6%'",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', 'T6H/in', 'CURRENT_TIMESTAMP'), ('FOLDER_DELETION', 'T6H/out', 'CURRENT_TIMESTAMP'),"
						+ " ('FOLDER_DELETION', 'T6P/in', 'CURRENT_TIMESTAMP'), ('FOLDER_DELETION', 'T6P/out', 'CURRENT_TIMESTAMP')",
				"DELETE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER LIKE 'T6H%' OR FOLDER LIKE 'T6P%'");
		process("T6DL", 1);
		ftpDownload("T6DL_A1", port, "DEPAG" + FD + ".TXT", "T6H/in");
		process("T6LD", 6, 2);
		// Tied to T6LD_A1 below, this empties both channels, while T6LD_A2 loads the file.
		query("T6LD_DEL", "TEMP", "DELETE FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK IN ('T6H', 'T6P')");
		// The placeholders build the row: $V2$V3$V4 joins the time parts into 143000, REF$V5 gives
		// REF01 and [SD] gives the start date. The KONVEN check reads these values back.
		query("T6LD_INS", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A05, A06, A07, A09, A11, A12, A13, A15, A16, A21, A22)"
				+ " VALUES ('T6H', '$V1', [SD], '$V2$V3$V4', 'REF$V5', 'TLR', '$V9.trim()', 'CAB', 'REG', 'POR', '$V15', '$V16.trim()', '1', '$SOURCE')");
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, UPDATEDBTYPE) VALUES ('T6LD_A1', 'T6LD_DEL', 31)",
				"INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, CUSTOMCLASS, DATAQUERY_FK, COLTYPE) VALUES ('T6LD_A2', 'T6H/in/DEPAG" + FD
						+ ".TXT', '4,2,2,2,2,2,2,2,10,2,2,2,2,6,9,1,2,6', 'id.co.zenlabex.shared.DepagFileKonvenParseImpl', 'T6LD_INS', 23)");
		process("T6RS", 5);
		// RESULT reads only the T6H rows of the start date.
		print("T6RS_A1", "T6H/out/RESULT-" + FD + ".TXT", "DepagPrintImpl", "depag-daily.vm", "SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6H' AND A03 = [SD]");
		process("T6KV", 5);
		print("T6KV_A1", "T6H/out/KONVEN-" + FD + ".TXT", "KonvenDBQueryImpl", "konven.vm", "SELECT A01, A02, A03, A04, A05, A06, A07, A08, A09, A10, A11, A12, A13, A14, A15, A16, A17, A18, A19, A20, A23 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6H' ORDER BY A06");
		process("T6MO", 5, 5);
		// The monthly step reads the period [SD] to [ED]; the summary step reads every T6H row.
		print("T6MO_A1", "T6H/out/RESULT_MONTHLY-" + FD + ".TXT", "DepagPrintMonthlyImpl", "depag-monthly.vm", "SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6H' AND A03 BETWEEN [SD] AND [ED]");
		print("T6MO_A2", "T6H/out/RESULT_MONTHLY_SUMMARY-" + FD + ".TXT", "DepagPrintMonthlyImpl", "depag-monthly.vm", "SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6H'");
		// A process that the screens call to produce their error reply.
		process("T6FAIL", 3);
		process("T6PDL", 1);
		ftpDownload("T6PDL_A1", port, "B1_" + FD + ".TXT", "T6P/in");
		process("T6PRK", 2, 5);
		// B1 columns 2, 6, 16 and 19 fill A01, A06, A16 and A19 of channel T6P.
		query("T6PRK_INS", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A06, A16, A19, A22) VALUES ('T6P', '$V2', '$V6', '$V16', '$!V19', '$SOURCE')");
		query("T6PRK_QL", "TEMP", "SELECT A01, A06, A16, A19 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T6P'");
		exec("INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, CUSTOMCLASS, DATAQUERY_FK, COLTYPE) VALUES ('T6PRK_A1', 'T6P/in/B1_" + FD
						+ ".TXT', '1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19', 'id.co.zenlabex.shared.PrimaParseB1Impl', 'T6PRK_INS', 23)",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, PRINTTYPE) VALUES ('T6PRK_P', 'T6PRK_A2', 'T6P/out/RESULT-" + FD + ".TXT', 54)",
				"INSERT INTO MWRECON.PRINTDETAIL (PRINTTEXT_FK, LINENUMBER, LINETEXT) VALUES ('T6PRK_P', 1, '[QL:T6PRK_QL]]<A01> <A02> <A03> <A04>')");
		// One sign-in for the class; the session cookie carries over to every test.
		WebClient.login();
	}

	@AfterClass
	public static void tearDown() {
		ftp.stop();
	}

	@Test
	public void konvenScreenDownloadsLoadsPrintsAndLists() throws Exception {
		assertTrue(WebClient.get("rekonKonven.do").contains("Reconciliation - Konven"));
		assertTrue(WebClient.get("rekonKonven.do?action=list_monthly").contains("generateMonthly"));
		String json = WebClient.post("rekonKonven.do", "action=downloadDepag&step=T6DL&rekonAction=T6DL_A1" + DAY);
		// A download answers with a JSON list of the fetched files, here starting with
		// DEPAG20260301.TXT in T6H/in.
		assertTrue(json, json.startsWith("[{\"fileName\":\"DEPAG20260301.TXT\",") && json.contains("\"directory\":\"T6H/in\""));

		// step T6LD loads the file and step2 T6KV prints it; the reply lists the printed file.
		json = WebClient.post("rekonKonven.do", "action=downloadKonven&step=T6LD&step2=T6KV&rekonAction=T6KV_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"KONVEN-20260301.TXT\","));
		String konven = WebClient.get("rekonKonven.do?action=download&folder=T6H/out&file=KONVEN-20260301.TXT");
		// Fixed widths: code 4, blank 3, date 10, blank 10, time 6, reference 12, teller 16.
		assertTrue(konven, konven.startsWith(String.format("%-4s%-3s%-10s%-10s%-6s%-12s%-16s", "0100", "", "2026-03-01", "", "143000", "REF01", "TLR")));

		json = WebClient.post("rekonKonven.do", "action=rekonSyariah&step=T6RS&rekonAction=T6RS_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"RESULT-20260301.TXT\","));
		String result = WebClient.post("rekonKonven.do", "action=view&folder=T6H/out" + DAY);
		// REF01 and REF02 appear with their times, 1,000 and 500 are each counted once, and the
		// SITI line (REF03) does not appear.
		assertTrue(result, result.contains("26/03/01 09:00:00 REF02") && result.contains("26/03/01 14:30:00 REF01")
				&& result.contains("SETORAN AWAL 1 1,000") && result.contains("PELUNASAN 1 500") && !result.contains("SITI"));
		// Running T6FAIL gives the CompareError reply.
		assertEquals("{\"errorCode\":\"Null\",\"errorMessage\":\"CompareError\"}", WebClient.post("rekonKonven.do", "action=rekonSyariah&step=T6FAIL&rekonAction=T6RS_A1" + DAY));
		// No result exists for 2 March, so view answers with an error text.
		assertTrue(WebClient.post("rekonKonven.do", "action=view&folder=T6H/out&fileDate=02/03/2026").contains("An error occurred: "));

		String info = WebClient.post("rekonKonven.do", "action=viewRekonInfo&rekonAction=T6DL_A1&rekonAction2=T6KV_A1&rekonAction3=T6RS_A1" + DAY);
		assertTrue(info, info.contains("\"downloadedFiles\":[{\"fileName\":\"DEPAG20260301.TXT\"") && info.contains("\"konvenFiles\":[{\"fileName\":\"KONVEN-20260301.TXT\"")
				&& info.contains("\"rekonFiles\":[{\"fileName\":\"RESULT-20260301.TXT\""));

		// Over 1 to 31 March the file names carry the end date, 20260331. TOTAL 1,500 is 1,000 +
		// 500.
		String monthly = WebClient.post("rekonKonven.do", "action=generateMonthly&rekonAction=T6MO_A1&rekonAction2=T6MO_A2&startDate=01/03/2026&endDate=31/03/2026");
		assertTrue(monthly, monthly.contains("\"rekonMonthlyList\":[{\"fileName\":\"RESULT_MONTHLY-20260331.TXT\"")
				&& monthly.contains("\"rekonSummaryMonthlyList\":[{\"fileName\":\"RESULT_MONTHLY_SUMMARY-20260331.TXT\""));
		String total = WebClient.get("rekonKonven.do?action=download&folder=T6H/out&file=RESULT_MONTHLY-20260331.TXT");
		assertTrue(total, total.contains("SETORAN AWAL 1,000") && total.contains("TOTAL 1,500"));
	}

	@Test
	public void depagScreenDownloadsAndReconcilesTheSyariahResult() throws Exception {
		assertTrue(WebClient.get("rekonDepag.do").contains("downloadSyariah"));
		String json = WebClient.post("rekonDepag.do", "action=downloadSyariah&step=T6DL&rekonAction=T6DL_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"DEPAG20260301.TXT\","));
		// T6RS_A1 has no FTP row, so the download replies NOT_EXISTS.
		assertEquals("{\"errorCode\":\"Null\",\"errorMessage\":\"NOT_EXISTS\"}", WebClient.post("rekonDepag.do", "action=downloadDepag&step=T6DL&rekonAction=T6RS_A1" + DAY));

		json = WebClient.post("rekonDepag.do", "action=rekonSyariah&step=T6LD&step2=T6RS&rekonAction=T6RS_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"RESULT-20260301.TXT\","));
		String result = WebClient.get("rekonDepag.do?action=download&folder=T6H/out&file=RESULT-20260301.TXT");
		assertTrue(result, result.contains("REF03") == false && result.contains("TOTAL 1,500"));
		// view returns exactly the text of the downloaded file.
		assertEquals(result, WebClient.post("rekonDepag.do", "action=view&folder=T6H/out" + DAY));
		assertTrue(WebClient.post("rekonDepag.do", "action=view&folder=T6H/out&fileDate=02/03/2026").contains("An error occurred: "));

		String info = WebClient.post("rekonDepag.do", "action=viewRekonInfo&rekonAction=T6DL_A1&rekonAction2=T6NONE&rekonAction3=T6RS_A1" + DAY);
		// The unknown action T6NONE comes back as NOT_EXISTS in its own field, while the other
		// lists are still filled.
		assertTrue(info, info.contains("\"downloadedFiles\":[{\"fileName\":\"DEPAG20260301.TXT\"") && info.contains("\"downloadedSyariahFiles\":\"NOT_EXISTS\"")
				&& info.contains("\"rekonFiles\":[{\"fileName\":\"RESULT-20260301.TXT\""));
		for (String screen : new String[] {"rekonDepag", "rekonKonven", "rekonPrima"}) {
			// Without fileDate, each screen answers with an errorCode reply.
			String noDay = WebClient.post(screen + ".do", "action=viewRekonInfo&rekonAction=T6DL_A1&rekonAction2=T6NONE&rekonAction3=T6RS_A1");
			assertTrue(noDay, noDay.startsWith("{\"errorCode\":\"\""));
		}
	}

	@Test
	public void primaScreenDownloadsParsesAndReconciles() throws Exception {
		assertTrue(WebClient.get("rekonPrima.do").contains("rekonPrima"));
		String json = WebClient.post("rekonPrima.do", "action=downloadPrima&step=T6PDL&rekonAction=T6PDL_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"B1_20260301.TXT\",") && json.contains("\"directory\":\"T6P/in\""));
		// PRIMA's downloadKonven answers with the plain JSON string SUCCESS instead of a file
		// list.
		assertEquals("\"SUCCESS\"", WebClient.post("rekonPrima.do", "action=downloadKonven&step=T6DL&step2=T6LD" + DAY));
		assertEquals("{\"errorCode\":\"Null\",\"errorMessage\":\"CompareError\"}", WebClient.post("rekonPrima.do", "action=downloadKonven&step=T6FAIL" + DAY));

		// rekonAction2 names the print action whose output is listed; the list starts with
		// RESULT-20260301.TXT in T6P/out.
		json = WebClient.post("rekonPrima.do", "action=rekonPrima&step=T6PRK&rekonAction2=T6PRK_A2&rekonAction3=T6RS_A1" + DAY);
		assertTrue(json, json.startsWith("[{\"fileName\":\"RESULT-20260301.TXT\",\"created\"") && json.contains("\"directory\":\"T6P/out\""));
		assertEquals("10:00:00 1,250,000.00 BUDI BERHASIL", WebClient.post("rekonPrima.do", "action=view&folder=T6P/out" + DAY));
		// With no file for 2 March, view answers Data not found.
		assertTrue(WebClient.post("rekonPrima.do", "action=view&folder=T6P/out&fileDate=02/03/2026").contains("An error occurred: Data not found"));

		String info = WebClient.post("rekonPrima.do", "action=viewRekonInfo&rekonAction=T6PDL_A1&rekonAction2=T6PRK_A2" + DAY);
		assertTrue(info, info.contains("\"downloadedFiles\":[{\"fileName\":\"B1_20260301.TXT\"") && info.contains("\"rekonFiles\":[{\"fileName\":\"RESULT-20260301.TXT\""));
	}
}
