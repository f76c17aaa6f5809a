/*
 * Drives the recon screens and download.do over HTTP against a local FTP server. The server holds
 * two dated files under in and an empty out folder. setUp starts the server on a free port, writes
 * that port into the RECONFTP rows, seeds the print, channel and channel-report rows, and signs
 * in. Tests call the download, generate, upload and settlement actions. They check the JSON
 * answers, files on the server, stored files and the activity log. The server is stopped after the
 * class.
 */
package id.co.zenlabex.btn.rekon.action;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import id.co.zenlabex.WebClient;
import stubs.LocalFtpServer;

/** The recon screen (rekon.do) and download.do, signed in, on rows and files made here. */
public class RekonIT {

	/**
	 * A two-day range whose second day is the file date, which names the generated and settlement
	 * files.
	 */
	private static final String DATES = "&startDate=01/03/2026&endDate=02/03/2026&fileDate=02/03/2026";
	private static FtpServer ftp;
	private static File ftpHome;

	@BeforeClass
	public static void setUp() throws Exception {
		// This temp directory is the FTP user's home, so in/ and out/ here are the server's /in
		// and /out.
		ftpHome = Files.createTempDirectory("ftp").toFile();
		new File(ftpHome, "in").mkdirs();
		new File(ftpHome, "out").mkdirs();
		Files.write(new File(ftpHome, "in/d2026-03-01.txt").toPath(), "first".getBytes());
		Files.write(new File(ftpHome, "in/d2026-03-02.txt").toPath(), "second".getBytes());
		// Port 0 asks the OS for a free port. The socket is closed at once so the FTP server can
		// bind that port.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ftp = LocalFtpServer.start(port, "recon", "secret", ftpHome, null);

		process("T4DL", 1);
		process("T4GEN", 5);
		process("T4UP", 1);
		// MERGE keyed on CHANNEL_PK lets reruns rewrite the two channels instead of failing on
		// duplicates. The DELETEs clear earlier report rows and stored settlement PDFs. In the
		// print line, [ZL:42,6] pads 42 with zeros to six digits, which the tests read back as
		// 000042.
		exec("MERGE INTO MWRECON.CHANNEL (CHANNEL_PK, CHANNELNAME, CHANNELSTATUS) KEY (CHANNEL_PK) VALUES ('T4ON', 'Active T4', 1), ('T4OFF', 'Inactive T4', 0)",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', 'T4DL/in', 'CURRENT_TIMESTAMP'), ('FOLDER_DELETION', 'T4GEN/out', 'CURRENT_TIMESTAMP')",
				"INSERT INTO MWRECON.RECONFTP (RECONACTION_FK, FTPSEQ, FTPTYPE, FTPIP, FTPPORT, FTPFOLDER, LOCALFOLDER, FTPFILENAME, FTPUSERID, FTPPASSWORD, FTPPASSIVE, FTPFILETYPE) VALUES "
						+ "('T4DL_A1', 1, 11, '127.0.0.1', '" + port + "', '/in', 'T4DL/in', 'd[LD].txt', 'recon', 'secret', 1, 1),"
						+ "('T4UP_A1', 1, 12, '127.0.0.1', '" + port + "', '/out', 'T4GEN/out', 'up[FD].txt', 'recon', 'secret', 1, 0)",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, PRINTTYPE) VALUES ('T4GEN_P1', 'T4GEN_A1', 'T4GEN/out/up[FD].txt', 54)",
				"INSERT INTO MWRECON.PRINTDETAIL (PRINTTEXT_FK, LINENUMBER, LINETEXT) VALUES ('T4GEN_P1', 1, 'upload [ZL:42,6]')",
				"DELETE FROM MWRECON.CHANNELREPORT WHERE CHANNEL_FK = 'T4ON'",
				"DELETE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'rekon' AND NAME LIKE '%-2026-03-02.PDF'",
				"INSERT INTO MWRECON.CHANNELREPORT (CHANNEL_FK, REPORTNAME, JRXML, TYPE) VALUES ('T4ON', 'detail', '/jrxml/PrepaidDetailReport.jrxml', 61), ('T4ON', 'memo', '/jrxml/PrepaidMemoReport.jrxml', 61)");
		WebClient.login();
	}

	@AfterClass
	public static void tearDown() {
		// Stops the FTP server so its port is freed after the class.
		ftp.stop();
	}

	@Test
	public void listShowsTheActiveChannelsAndListDepagTheDepagPage() throws Exception {
		String page = WebClient.get("rekon.do");
		assertTrue(page, page.contains("Active T4"));
		// T4OFF has CHANNELSTATUS 0, so the list must leave it out.
		assertFalse(page, page.contains("Inactive T4"));
		assertTrue(WebClient.get("rekon.do?action=list_depag").contains("Reconciliation - Depag"));
	}

	@Test
	public void downloadFtpRunsTheProcessAndListsEachDaysFileWhichDownloadStreams() throws Exception {
		// [LD] makes the step fetch one file per day of the range. The JSON therefore lists both
		// days in order, the first with size 5 (the bytes of "first"), its folder and a dd/MM/yyyy
		// HH:mm:ss time.
		String json = WebClient.post("rekon.do", "action=downloadFtp&step=T4DL&fileName=T4DL/in/d[LD].txt" + DATES);
		assertTrue(json, json.matches("\\[\\{\"fileName\":\"d2026-03-01.txt\",.*\"fileSize\":5,\"directory\":\"T4DL/in\",.*\"dateTime\":\"\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\"\\},"
				+ "\\{\"fileName\":\"d2026-03-02.txt\",.*\\}\\]"));
		// The download action streams the stored file's raw content.
		assertEquals("second", WebClient.get("rekon.do?action=download&folder=T4DL/in&file=d2026-03-02.txt"));

		// For a channel with no uploads or settlements, those keys answer the string NOT_EXISTS
		// instead of a list.
		String info = WebClient.post("rekon.do", "action=viewRekonInfo&chanel=T4OFF&fileName=d[LD].txt&downloadedDir=T4DL/in" + DATES);
		assertTrue(info, info.contains("\"downloadedFiles\":[{\"fileName\":\"d2026-03-01.txt\""));
		assertTrue(info, info.contains("\"uploadedFiles\":\"NOT_EXISTS\""));
		assertTrue(info, info.contains("\"settlements\":\"NOT_EXISTS\""));
	}

	@Test
	public void generateListsTheGeneratedFileOrAnswersFileNotExists() throws Exception {
		// [FD] expands to the file date, so the generated file is named for the second day.
		String json = WebClient.post("rekon.do", "action=generate&step=T4GEN&fileName=up[FD].txt&folder=T4GEN/out" + DATES);
		assertTrue(json, json.startsWith("[{\"fileName\":\"up2026-03-02.txt\""));
		assertEquals("upload 000042", WebClient.get("rekon.do?action=download&folder=T4GEN/out&file=up2026-03-02.txt"));

		// Nothing was generated under this name, so the answer is the FileNotExists error object.
		String none = WebClient.post("rekon.do", "action=viewGeneratedFile&step=T4GEN&fileName=other[FD].txt&folder=T4GEN/out" + DATES);
		assertEquals("{\"errorCode\":\"Null\",\"errorMessage\":\"FileNotExists\"}", none);
		// Without a file name and dates, the post answers a page that shows the signed-in user.
		assertTrue(WebClient.post("rekon.do", "action=generate&step=T4GEN").contains("Signed in as admin"));
	}

	@Test
	public void uploadSendsTheFileAndListsItsLogWithTheTimeOfDay() throws Exception {
		// Generates first so the upload finds the file, without depending on the order the tests
		// run in.
		WebClient.post("rekon.do", "action=generate&step=T4GEN&fileName=up[FD].txt&folder=T4GEN/out" + DATES);
		String json = WebClient.post("rekon.do", "action=upload&step=T4UP&fileName=up[FD].txt" + DATES);
		// The uploaded file must land in the server's out folder with the generated content.
		assertEquals("upload 000042", new String(Files.readAllBytes(new File(ftpHome, "out/up2026-03-02.txt").toPath())));
		String logged = rows("SELECT FORMATDATETIME(ACTIVITY_DATE, 'yyyy-MM-dd HH:mm:ss') FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T4UP' AND TYPE = 'FTP'").get(0);
		// The JSON time must equal the logged ACTIVITY_DATE to the second. The description names
		// the step number and, in brackets, the uploaded file.
		assertTrue(json, json.contains("\"dateString\":\"" + logged + "\",\"user\":\"SYSTEM\"") && json.contains("\"desc\":\"step 1 [up2026-03-02.txt]\""));
	}

	@Test
	public void runSettlementStoresAPdfPerChannelReport() throws Exception {
		// One PDF is stored for each CHANNELREPORT row of the channel, named by report name and
		// file date.
		String json = WebClient.post("rekon.do", "action=runSettlement&chanel=T4ON" + DATES);
		assertTrue(json, json.matches("\\[\\{\"fileName\":\"detail-2026-03-02.PDF\",.*\\},\\{\"fileName\":\"memo-2026-03-02.PDF\",.*\\}\\]"));
		// "%PDF" is the header every PDF file starts with.
		assertTrue(WebClient.get("rekon.do?action=download&folder=rekon&file=memo-2026-03-02.PDF").startsWith("%PDF"));
		// The stored copy must get a deletion date different from its own timestamp.
		assertEquals("[FALSE]", rows("SELECT TIMESTAMP = DELETION_DATE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'rekon' AND NAME = 'detail-2026-03-02.PDF'").toString());
		// The time filter keeps a stale copy from an earlier run out of the check. The format
		// matches the dateTime that viewRekonInfo answers.
		String stored = rows("SELECT FORMATDATETIME(TIMESTAMP, 'dd/MM/yyyy HH:mm:ss') FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'rekon' AND NAME = 'detail-2026-03-02.PDF' AND TIMESTAMP > CURRENT_TIMESTAMP - INTERVAL '5' MINUTE").get(0);
		String info = WebClient.post("rekon.do", "action=viewRekonInfo&chanel=T4ON" + DATES);
		assertTrue(info, info.contains("\"settlements\":[{\"fileName\":\"detail-2026-03-02.PDF\"") && info.contains("\"dateTime\":\"" + stored + "\""));
		// An unknown storage file answers an empty body.
		assertEquals("", WebClient.get("download.do?action=storage&file=x"));
	}
}
