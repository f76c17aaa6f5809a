/*
 * Drives the statement screen pertamina.do over HTTP through WebClient, signed in once, against
 * database rows that setUp writes. setUp reuses PertaminaStepsTest.statementProcess to build the
 * generate process T5PERTAMINA. It then starts a local FTP server and adds a process T5UPLOAD with
 * an FTP row that points at it; tearDown stops that server. The static fields ftp and ftpHome are
 * the state shared between setUp, the tests and tearDown. Inside the second test the calls keep
 * their order, because viewRekonInfo, upload and download work on the file that generate has just
 * produced.
 */
package id.co.zenlabex.shared;

import static id.co.zenlabex.Db.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import id.co.zenlabex.Db;
import id.co.zenlabex.WebClient;
import stubs.LocalFtpServer;

/** The Pertamina screen (pertamina.do), signed in, on AS400 accounts and rows made here. */
public class PertaminaIT {

	/**
	 * Started in setUp and stopped in tearDown, so one server serves every test of the class.
	 */
	private static FtpServer ftp;
	/**
	 * Temporary root of the FTP server. Its out folder is the '/out' of the FTP row, which lets
	 * the test read the uploaded file straight from disk.
	 */
	private static File ftpHome;

	@BeforeClass
	public static void setUp() throws Exception {
		PertaminaStepsTest.statementProcess("T5PERTAMINA", new File("src/main/webapp/WEB-INF/templates").getAbsolutePath());
		ftpHome = Files.createTempDirectory("ftp").toFile();
		new File(ftpHome, "out").mkdirs();
		// Binding port 0 makes the system pick a free port. Closing the socket frees that port for
		// LocalFtpServer, and the same number is written into FTPPORT below.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		ftp = LocalFtpServer.start(port, "recon", "secret", ftpHome, null);
		Db.process("T5UPLOAD", 1);
		// listShowsThePertaminaAccounts expects T5-1 and T5-2 to be listed and T5-3 to be absent.
		// MERGE with KEY (ACCTNO) updates these accounts on a rerun instead of adding them again.
		// The FTP row uses the same user, password and port that the server was started with.
		exec("MERGE INTO RBBTNDAT.DDMAST (ACCTNO, SNAME) KEY (ACCTNO) VALUES ('T5-1', 'PERTAMINA PERSERO'), ('T5-2', 'PERTAMINA RETAIL'), ('T5-3', 'OTHER COMPANY')",
				"INSERT INTO MWRECON.RECONFTP (RECONACTION_FK, FTPSEQ, FTPTYPE, FTPIP, FTPPORT, FTPFOLDER, LOCALFOLDER, FTPFILENAME, FTPUSERID, FTPPASSWORD, FTPPASSIVE, FTPFILETYPE) VALUES "
						+ "('T5UPLOAD_A1', 1, 12, '127.0.0.1', '" + port + "', '/out', 'T5PERTAMINA', 'MT940_[DF:[FD],yyyy-MM-dd,yyyyMMdd].txt', 'recon', 'secret', 1, 0)");
		// Runs last in setUp, and no test signs in again.
		WebClient.login();
	}

	@AfterClass
	public static void tearDown() {
		ftp.stop();
	}

	@Test
	public void listShowsThePertaminaAccounts() throws Exception {
		String page = WebClient.get("pertamina.do");
		// The page is passed as the assertion message, so a failure prints the whole HTML.
		assertTrue(page, page.contains("<td>T5-1</td>") && page.contains("<td>T5-2</td>"));
		assertFalse(page, page.contains("T5-3"));
	}

	@Test
	public void generateUploadAndDownloadTheStatementOfAnAccount() throws Exception {
		String file = "MT940_[DF:[FD],yyyy-MM-dd,yyyyMMdd].txt";
		// The date pattern in fileName resolves from startDate, so the generated name ends in the
		// yyyyMMdd of that day.
		String json = WebClient.post("pertamina.do", "action=generate&rek=1234567890&step=T5PERTAMINA&startDate=01/03/2026&folder=T5PERTAMINA&fileName=" + file);
		assertTrue(json, json.startsWith("[{\"fileName\":\"MT940_20260301.txt\""));
		// A step with no process behind it, T5NONE, answers with the JSON string "EMPTY" instead
		// of a list. The same holds for upload below.
		assertEquals("\"EMPTY\"", WebClient.post("pertamina.do", "action=generate&rek=1234567890&step=T5NONE&startDate=01/03/2026&folder=T5PERTAMINA&fileName=none.txt"));

		// This only passes after the generate call above, because the info lists that generated
		// file under uploadedFiles.
		String info = WebClient.post("pertamina.do", "action=viewRekonInfo&rek=1234567890&startDate=01/03/2026&folder=T5PERTAMINA&fileName=" + file);
		assertTrue(info, info.contains("\"uploadedFiles\":[{\"fileName\":\"MT940_20260301.txt\""));

		String logs = WebClient.post("pertamina.do", "action=upload&rek=1234567890&step=T5UPLOAD&startDate=01/03/2026&fileName=" + file);
		assertTrue(logs, logs.contains("\"desc\":\"step 1 [MT940_20260301.txt]\""));
		// The file arrives under out with a run of zeros in front of the generated name. Its
		// content is the statement that PertaminaStepsTest expects, ending in the closing balance
		// 1151.
		String statement = new String(Files.readAllBytes(new File(ftpHome, "out/00000000000MT940_20260301.txt").toPath()));
		assertTrue(statement, statement.startsWith(":20:20260301000000") && statement.contains(":62F:C260301IDR1151"));
		assertEquals("\"EMPTY\"", WebClient.post("pertamina.do", "action=upload&rek=1234567890&step=T5NONE&startDate=01/03/2026&fileName=none.txt"));

		// Calling getHeaderField sends the request, so no body is read.
		HttpURLConnection download = (HttpURLConnection) new URL(WebClient.BASE + "pertamina.do?action=download&folder=T5PERTAMINA&file=MT940_20260301.txt").openConnection();
		assertEquals("attachment; filename=00000000000MT940_20260301.txt", download.getHeaderField("Content-disposition"));
	}
}
