/*
 * Runs each kind of recon step by seeding MWRECON rows for a process and running it through
 * ReconSchedule. ManualReconAction runs a whole process; ManualReconAction2 runs a single action.
 * The tests check stored files, MWTEMP rows, files on two local FTP servers and
 * MWLOG.LOG_ACTIVITY. A plain FTP server and an FTPS server, each with its own temp home and free
 * port, run for the whole class. The Db helpers seed processes, queries, folders and stored files,
 * and each test seeds its own process code. The last tests call ReconAction.getDataFile and
 * DataFormat directly to pin down how the tokens in names and lines expand.
 */
package id.co.zenlabex.btn.rekon.data;

import static id.co.zenlabex.Db.deletion;
import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static id.co.zenlabex.Db.rows;
import static id.co.zenlabex.Db.store;
import static id.co.zenlabex.Db.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import id.co.zenlabex.btn.utils.DataFormat;
import stubs.LocalFtpServer;

/** Each step type of the recon engine, run through ManualReconAction as the screens run it. */
public class ReconScheduleTest {

	/**
	 * A fresh local folder per test, for extracted files and templates.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File ftpHome;
	private static File ftpsHome;
	private static int ftpPort;
	private static int ftpsPort;
	private static FtpServer ftp;
	private static FtpServer ftps;

	@BeforeClass
	public static void startFtpServers() throws Exception {
		ftpHome = Files.createTempDirectory("ftp").toFile();
		ftpsHome = Files.createTempDirectory("ftps").toFile();
		ftpPort = freePort();
		ftpsPort = freePort();
		ftp = LocalFtpServer.start(ftpPort, "recon", "secret", ftpHome, null);
		// The FTPS server loads its keystore by a path relative to the working directory.
		ftps = LocalFtpServer.start(ftpsPort, "recon", "secret", ftpsHome, new File("stubs/ftps-keystore.p12"));
	}

	@AfterClass
	public static void stopFtpServers() {
		ftp.stop();
		ftps.stop();
	}

	/**
	 * Binds port 0 to get a free port from the OS, then closes the socket so a server can take it.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void write(File file, String text) throws Exception {
		// Creates missing parent folders so callers can write under subfolders that don't exist
		// yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Runs a whole process over a two-day range whose second day is the file date, so [LD] gives
	 * both days and [FD] the second. It answers false when a step fails.
	 */
	private static boolean run(String process) {
		return new ReconSchedule().ManualReconAction(process, "2026-01-01", "2026-01-02", "2026-01-02");
	}

	/**
	 * Inserts one RECONFTP row pointing at 127.0.0.1. The passive and binary arguments go into
	 * FTPPASSIVE and FTPFILETYPE.
	 */
	private static void ftpRow(String action, int seq, int ftpType, int port, String folder, String local, String file, int passive, int binary) throws Exception {
		exec("INSERT INTO MWRECON.RECONFTP (RECONACTION_FK, FTPSEQ, FTPTYPE, FTPIP, FTPPORT, FTPFOLDER, LOCALFOLDER, FTPFILENAME, FTPUSERID, FTPPASSWORD, FTPPASSIVE, FTPFILETYPE) VALUES ('"
				+ action + "', " + seq + ", " + ftpType + ", '127.0.0.1', '" + port + "', '" + folder + "', '" + local + "', '" + file + "', 'recon', 'secret', " + passive + ", " + binary + ")");
	}

	@Test
	public void ftpDownloadsEachDayUploadsThemAndExtractsAZip() throws Exception {
		process("T3FTP", 1);
		deletion("T3FTP/in");
		write(new File(ftpHome, "in/a2026-01-01.txt"), "first day");
		write(new File(ftpHome, "in/a2026-01-02.txt"), "second day");
		// A zip holding one entry, x.txt, for the third row to unpack.
		File zip = new File(ftpHome, "in/arch.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("x.txt"));
		zos.write("zipped x".getBytes());
		zos.close();
		File local = tmp.newFolder("local");
		// By the asserts below, the first row fetches each day's file into storage and the second
		// sends the same files to /out. The third unpacks arch.zip into the local folder,
		// connecting in active mode.
		ftpRow("T3FTP_A1", 1, 11, ftpPort, "/in", "T3FTP/in", "a[LD].txt", 1, 1);
		ftpRow("T3FTP_A1", 2, 12, ftpPort, "/out", "T3FTP/in", "a[LD].txt", 1, 0);
		ftpRow("T3FTP_A1", 3, 13, ftpPort, "/in", local.getAbsolutePath(), "arch.zip", 0, 1);
		// The upload target must exist on the server before the run.
		new File(ftpHome, "out").mkdirs();

		assertTrue(run("T3FTP"));

		assertEquals("first day", stored("T3FTP/in", "a2026-01-01.txt"));
		assertEquals("second day", stored("T3FTP/in", "a2026-01-02.txt"));
		assertEquals("first day", read(new File(ftpHome, "out/a2026-01-01.txt")));
		assertEquals("second day", read(new File(ftpHome, "out/a2026-01-02.txt")));
		assertEquals("zipped x", read(new File(local, "x.txt")));
		// REGEXP_SUBSTR takes the second run of characters that are not brackets. For a
		// description such as "step 1 [a2026-01-01.txt]" that is the file name.
		assertEquals(Arrays.asList("FTP FTPS|a2026-01-01.txt", "FTP FTPS|a2026-01-02.txt"),
				rows("SELECT TYPE, REGEXP_SUBSTR(DESC, '[^\\[\\]]+', 1, 2) FROM MWLOG.LOG_ACTIVITY WHERE BILLER = 'T3FTP_A1' ORDER BY ID"));
		// The process itself also logs one row, under the channel name.
		assertEquals(Collections.singletonList("FTP|Test channel"), rows("SELECT TYPE, BILLER FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T3FTP'"));

		process("T3FTPD", 1);
		ftpRow("T3FTPD_A1", 1, 11, ftpPort, "/in", "T3FTP/in", "a[LD].txt", 1, 1);
		// ManualReconAction2 takes an action code, not a process code, and runs that action alone.
		assertTrue(new ReconSchedule().ManualReconAction2("T3FTPD_A1", "2026-01-01", "2026-01-02", "2026-01-02"));
	}

	@Test
	public void ftpsUploadsTheFilesOfSeveralRows() throws Exception {
		process("T3FTPS", 8);
		store("T3FTPS/out", "one.txt", "one");
		store("T3FTPS/out", "two.txt", "two");
		new File(ftpsHome, "up").mkdirs();
		ftpRow("T3FTPS_A1", 1, 12, ftpsPort, "/up", "T3FTPS/out", "one.txt", 1, 0);
		// Only the first day's dated file is stored, so the [LD] row finds nothing for the second
		// day.
		store("T3FTPS/out", "t2026-01-01.txt", "day one");
		ftpRow("T3FTPS_A1", 2, 12, ftpsPort, "/up", "T3FTPS/out", "two.txt", 1, 0);
		ftpRow("T3FTPS_A1", 3, 12, ftpsPort, "/up", "T3FTPS/out", "t[LD].txt", 1, 0);

		assertTrue(run("T3FTPS"));

		assertEquals("one", read(new File(ftpsHome, "up/one.txt")));
		assertEquals("two", read(new File(ftpsHome, "up/two.txt")));
		assertEquals("day one", read(new File(ftpsHome, "up/t2026-01-01.txt")));
		// Each uploaded file logs Success. The missing second-day file logs "No Data!" instead of
		// failing the run.
		assertEquals(Arrays.asList("one.txt|Success", "two.txt|Success", "t2026-01-01.txt|Success", "t2026-01-02.txt|No Data!"),
				rows("SELECT REGEXP_SUBSTR(DESC, '[^\\[\\]]+', 1, 2), NAME FROM MWLOG.LOG_ACTIVITY WHERE BILLER = 'T3FTPS_A1' ORDER BY ID"));
	}

	@Test
	public void fileDbLoadsFixedWidthVelocityAndDelimitedFilesOfEachDay() throws Exception {
		process("T3FDB", 2);
		// With STARTROW 1 and ENDROW 1 the HEADER and TRAILER lines are skipped, as the assert
		// only finds AAA, BBB and CCC.
		store("T3FDB", "f2026-01-01.txt", "HEADER\nAAA11\nBBB22\nTRAILER\n");
		store("T3FDB", "f2026-01-02.txt", "HEADER\nCCC33\nTRAILER\n");
		store("T3FDB", "v.txt", "AB12\nCD34\n");
		// Fourteen 2-character fields plus one 3-character field make 31 characters, the length of
		// this line. The custom parser writes its last field as 0.09.
		store("T3FDB", "c.txt", "0102030405060708091011121314009\n");
		store("T3FDB", "d.txt", "x;1\ny;2\n");
		// <X01> and <X02> take the columns cut from each line. [SD] takes each file's own day, as
		// the assert shows each row dated with its file's day.
		query("T3FDB_Q1", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03) VALUES ('T3FDB1', <X01>, <X02>, [SD])");
		query("T3FDB_Q2", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02) VALUES ('T3FDB2', '$V1', '$V2')");
		query("T3FDB_Q3", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A15, A16) VALUES ('T3FDB3', '$V1', '$V15', '$SOURCE')");
		query("T3FDB_Q4", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02) VALUES ('T3FDB4', <X01>, <X02>)");
		// COLS holds either field widths or a delimiter, as the ';' row shows.
		exec("INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, STARTROW, ENDROW, CUSTOMCLASS, DATAQUERY_FK, COLTYPE) VALUES "
				+ "('T3FDB_A1', 'T3FDB/f[LD].txt', '3,2', 1, 1, NULL, 'T3FDB_Q1', 21),"
				+ "('T3FDB_A1', 'T3FDB/v.txt', '2,2', 0, 0, '', 'T3FDB_Q2', 23),"
				+ "('T3FDB_A1', 'T3FDB/c.txt', '2,2,2,2,2,2,2,2,2,2,2,2,2,2,3', 0, 0, 'id.co.zenlabex.shared.DepagFileParseImpl', 'T3FDB_Q3', 23),"
				+ "('T3FDB_A1', 'T3FDB/d.txt', ';', 0, 0, NULL, 'T3FDB_Q4', 22)");

		assertTrue(run("T3FDB"));

		assertEquals(Arrays.asList("AAA|11|2026-01-01", "BBB|22|2026-01-01", "CCC|33|2026-01-02"),
				rows("SELECT A01, A02, A03 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3FDB1' ORDER BY A01"));
		assertEquals(Arrays.asList("AB|12", "CD|34"), rows("SELECT A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3FDB2' ORDER BY A01"));
		assertEquals(Arrays.asList("01|0.09|DEPAG-KONVEN"), rows("SELECT A01, A15, A16 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3FDB3'"));
		assertEquals(Arrays.asList("x|1", "y|2"), rows("SELECT A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3FDB4' ORDER BY A01"));
		// The whole step logs once, not once per file.
		assertEquals(1, rows("SELECT 1 FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T3FDB' AND TYPE = 'UpdateFile2Db'").size());
	}

	@Test
	public void joinFileConcatenatesTwoStoredFilesAndReplacesItsResultOnTheNextRun() throws Exception {
		process("T3JOIN", 3);
		deletion("T3JOIN");
		store("T3JOIN", "a.txt", "AAA\n");
		// b.txt has no trailing newline and a.txt ends with one, so the joined result is exactly
		// "AAA\nBBB" with no separator added.
		store("T3JOIN", "b.txt", "BBB");
		exec("INSERT INTO MWRECON.RECONJOIN (RECONACTION_FK, FILENAME1, FILENAME2, FILERESULT) VALUES ('T3JOIN_A1', 'T3JOIN/a.txt', 'T3JOIN/b.txt', 'T3JOIN/ab.txt')");

		assertTrue(run("T3JOIN"));
		assertEquals("AAA\nBBB", stored("T3JOIN", "ab.txt"));
		// Changing b.txt and running again must overwrite ab.txt, not append to it.
		store("T3JOIN", "b.txt", "CCC");

		assertTrue(run("T3JOIN"));
		assertEquals("AAA\nCCC", stored("T3JOIN", "ab.txt"));
		// Each run logs one row, so two runs give two.
		assertEquals(2, rows("SELECT 1 FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T3JOIN'").size());
	}

	@Test
	public void compareDbFlagsMatchedRowsOneAndTheOthersTwo() throws Exception {
		process("T3CMP", 4);
		// K1 matches on both sides, K2 differs only in amount, and K3 and K4 each exist on one
		// side.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02) VALUES ('T3CMP1', 'K1', '100'), ('T3CMP1', 'K2', '200'), ('T3CMP1', 'K3', '300'),"
				+ "('T3CMP2', 'K1', '100'), ('T3CMP2', 'K2', '999'), ('T3CMP2', 'K4', '400')");
		query("T3CMP_Q1", "TEMP", "SELECT TEMPTABLE_PK AS ID, A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3CMP1'");
		query("T3CMP_Q2", "TEMP", "SELECT TEMPTABLE_PK AS ID, A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3CMP2'");
		// Q3 takes the flag and then the row id, and it is run for every row of both sides.
		query("T3CMP_Q3", "TEMP", "UPDATE MWTEMP.TEMPTABLE SET A20 = ? WHERE TEMPTABLE_PK = ?");
		// COLKEY '1,2' compares A01 and A02, the columns after ID. K2 has 200 against 999, so it
		// is flagged 2 like the unmatched keys.
		exec("INSERT INTO MWRECON.RECONCOMPARE (RECONACTION_FK, FILENAME1, FILENAME2, COLKEY, FILERESULT, COMPARETYPE) VALUES ('T3CMP_A1', 'q1', 'q2', '1,2', '', 41)",
				"INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, DATAQUERY2_FK, DATAQUERY3_FK) VALUES ('T3CMP_A1', 'T3CMP_Q1', 'T3CMP_Q2', 'T3CMP_Q3')");

		assertTrue(run("T3CMP"));

		assertEquals(Arrays.asList("T3CMP1|K1|1", "T3CMP1|K2|2", "T3CMP1|K3|2", "T3CMP2|K1|1", "T3CMP2|K2|2", "T3CMP2|K4|2"),
				rows("SELECT CHANNEL_FK, A01, A20 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK LIKE 'T3CMP%' ORDER BY CHANNEL_FK, A01"));
	}

	@Test
	public void compareFilesInsertsMatchedAndUnmatchedRecords() throws Exception {
		process("T3CMPF", 4);
		store("T3CMPF", "f1.txt", "AAA0001\nBBB0002\nCCC0003\n");
		store("T3CMPF", "f2.txt", "AAA0001\nBBB0002\n");
		query("T3CMPF_Q", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03) VALUES ('T3CMPF', <X01>, <X02>, '[EQ]')");
		// [EQ] is filled with 1 for lines found in both files and 0 for the others. CCC0003 is
		// only in f1.txt.
		exec("INSERT INTO MWRECON.RECONCOMPARE (RECONACTION_FK, FILENAME1, FILENAME2, COLKEY, FILERESULT, COMPARETYPE) VALUES ('T3CMPF_A1', 'T3CMPF/f1.txt', 'T3CMPF/f2.txt', '0', '', 42)",
				"INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, STARTROW, ENDROW, DATAQUERY_FK, COLTYPE) VALUES ('T3CMPF_A1', 'T3CMPF/f1.txt', '3,4', 0, 0, 'T3CMPF_Q', 21)");

		assertTrue(run("T3CMPF"));

		assertEquals(Arrays.asList("AAA|0001|1", "BBB|0002|1", "CCC|0003|0"),
				rows("SELECT A01, A02, A03 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3CMPF' ORDER BY A01"));
	}

	@Test
	public void printTextWritesDetailLinesAndAVelocityTemplate() throws Exception {
		process("T3PRT", 5);
		deletion("T3PRT");
		// K9 falls on another day and the K rows are inserted out of order, so both the date
		// filter and the ORDER BY are checked.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A03) VALUES ('T3PRT', 'K2', '20', '2026-01-02'), ('T3PRT', 'K1', '10', '2026-01-02'), ('T3PRT', 'K9', '90', '2026-01-01')");
		query("T3PRT_QL", "TEMP", "SELECT A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3PRT' AND A03 = [FD] ORDER BY A01");
		query("T3PRT_Q1", "TEMP", "SELECT A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3PRT' AND A03 = [ED] ORDER BY A01");
		File templates = tmp.newFolder("templates");
		// The template loops over the query rows passed in as $linkedList.
		write(new File(templates, "list.vm"), "#foreach($r in $linkedList)$r.A01|$r.A02;#end");
		// [ZL:7,3] gives 007 and [RP:AB,4] pads AB with spaces to 4. [QL:...] repeats its line for
		// each query row, K1-10 then K2-20. [MP:120 / 12] computes 10. [DA:D,-1,...] takes one day
		// off, and DF rewrites the result from yyyy-MM-dd to yyyyMMdd.
		exec("INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, TEMPLATE, CLASS_TEMPLATE, PRINTTYPE, TEMPLATE_PATH) VALUES "
				+ "('T3PRT_P1', 'T3PRT_A1', 'T3PRT/d[FD].txt', NULL, NULL, 54, NULL),"
				+ "('T3PRT_P2', 'T3PRT_A1', 'T3PRT/v.txt', 'list.vm', 'id.co.zenlabex.shared.DefaultTemplatePrint', 51, '" + templates.getAbsolutePath() + "')",
				"INSERT INTO MWRECON.PRINTDETAIL (PRINTTEXT_FK, LINENUMBER, LINETEXT) VALUES ('T3PRT_P1', 1, 'H[ZL:7,3][RP:AB,4]|'), ('T3PRT_P1', 2, '[QL:T3PRT_QL]]<A01>-<A02>'), ('T3PRT_P1', 3, 'T[MP:120 / 12]'), ('T3PRT_P1', 4, 'N [ZL:7,3] [DF:[DA:D,-1,2033-07-12],yyyy-MM-dd,yyyyMMdd]')",
				"INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK) VALUES ('T3PRT_A1', 'T3PRT_Q1')");

		assertTrue(run("T3PRT"));

		// Lines are joined with CRLF, with none after the last line.
		assertEquals("H007AB  |\r\nK1-10\r\nK2-20\r\nT10\r\nN 007 20330711", stored("T3PRT", "d2026-01-02.txt"));
		assertEquals("K1 |10 ;K2 |20 ;", stored("T3PRT", "v.txt"));
	}

	@Test
	public void updateDbRunsOnOneDsnAndFromOneDsnIntoAnother() throws Exception {
		process("T3UPD", 6, 6);
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01) VALUES ('T3UPD1', '2026-01-01'), ('T3UPD1', '2026-01-05')",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('T3UPD', 'T3UPD_C1', 'v1'), ('T3UPD', 'T3UPD_C2', 'v''2')");
		// [SD] is the start date, so only the first row gets A05 set.
		query("T3UPD_Q1", "TEMP", "UPDATE MWTEMP.TEMPTABLE SET A05 = 'U' WHERE CHANNEL_FK = 'T3UPD1' AND A01 = [SD]");
		// The second step reads on the APP source and feeds each result row into Q3 on TEMP.
		query("T3UPD_Q2", "APP", "SELECT CODE, PARAM_VALUE FROM MWAPP.SYS_PARAM WHERE NAME = 'T3UPD'");
		query("T3UPD_Q3", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02) VALUES ('T3UPD2', <X01>, <X02>)");
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, UPDATEDBTYPE) VALUES ('T3UPD_A1', 'T3UPD_Q1', 31)",
				"INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, DATAQUERY2_FK, UPDATEDBTYPE) VALUES ('T3UPD_A2', 'T3UPD_Q2', 'T3UPD_Q3', 31)");

		assertTrue(run("T3UPD"));

		assertEquals(Arrays.asList("2026-01-01|U", "2026-01-05|null"),
				rows("SELECT A01, A05 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3UPD1' ORDER BY A01"));
		assertEquals(Arrays.asList("T3UPD_C1|v1", "T3UPD_C2|v'2"),
				rows("SELECT A01, A02 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3UPD2' ORDER BY A01"));
		// Each of the two UpdateDb steps logs once.
		assertEquals(2, rows("SELECT 1 FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T3UPD' AND TYPE = 'UpdateDb'").size());
	}

	@Test
	public void fileBlobStoresALocalFileThroughManualReconAction2AndAFailedStepAnswersFalse() throws Exception {
		process("T3BLOB", 7, 2);
		deletion("T3BLOB");
		File source = tmp.newFile("blob.txt");
		write(source, "local content");
		// FILESOURCE is an absolute path on the local disk. FILETARGET is where the content is
		// stored.
		exec("INSERT INTO MWRECON.FILEBLOB (FILEBLOB_PK, RECONACTION_FK, FILESOURCE, FILETARGET) VALUES ('T3BLOB_B1', 'T3BLOB_A1', '"
				+ source.getAbsolutePath() + "', 'T3BLOB/blob.txt')");

		assertTrue(new ReconSchedule().ManualReconAction2("T3BLOB_A1", "2026-01-01", "2026-01-01", "2026-01-01"));

		assertEquals("local content", stored("T3BLOB", "blob.txt"));

		store("T3BLOB", "in.txt", "line\n");
		query("T3BLOB_Q", "TEMP", "SELECT 1 FROM MWTEMP.TEMPTABLE");
		// The parser class can't be loaded, so this step fails and ManualReconAction2 answers
		// false.
		exec("INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, CUSTOMCLASS, DATAQUERY_FK, COLTYPE) VALUES ('T3BLOB_A2', 'T3BLOB/in.txt', '4', 'no.such.Parser', 'T3BLOB_Q', 23)");
		assertFalse(new ReconSchedule().ManualReconAction2("T3BLOB_A2", "2026-01-01", "2026-01-01", "2026-01-01"));
	}

	@Test
	public void aFailedStepStopsTheStepsAfterIt() throws Exception {
		process("T3STOP", 3, 5);
		deletion("T3STOP");
		// The print rows belong to the second action. The asserts expect the run to fail before
		// them, leaving no file and no log row.
		exec("INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, PRINTTYPE) VALUES ('T3STOP_P1', 'T3STOP_A2', 'T3STOP/out.txt', 54)",
				"INSERT INTO MWRECON.PRINTDETAIL (PRINTTEXT_FK, LINENUMBER, LINETEXT) VALUES ('T3STOP_P1', 1, 'line')");

		assertFalse(run("T3STOP"));

		assertEquals(null, stored("T3STOP", "out.txt"));
		assertEquals(0, rows("SELECT 1 FROM MWLOG.LOG_ACTIVITY WHERE NAME = 'T3STOP'").size());
	}

	@Test
	public void fileNamesExpandDatesQueriesAndFormatTokens() throws Exception {
		process("T3NAME");
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02) VALUES ('T3NAME', 'B', 'ACC1'), ('T3NAME', 'A', 'ACC1'), ('T3NAME', 'C', 'ACC2')");
		query("T3NAME_QL", "TEMP", "SELECT A01 FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T3NAME' AND A02 = [param_account] ORDER BY A01");
		// The map supplies [param_account] to queries named in file patterns.
		ReconAction action = new ReconAction("2026-01-30", "2026-02-01", "2026-02-01",
				Collections.singletonMap("param_account", "ACC1"));

		// [FD] expands to the file date.
		assertEquals("[X/2026-02-01.txt]", names(action, "X/[FD].txt"));
		// [LD] inside DF gives one name per day, and this range crosses a month end, giving three
		// days.
		assertEquals("[X/20260130.txt, X/20260131.txt, X/20260201.txt]", names(action, "X/[DF:[LD],yyyy-MM-dd,yyyyMMdd].txt"));
		assertEquals("[N 007 20330711]", names(action, "N [ZL:7,3] [DF:[DA:D,-1,2033-07-12],yyyy-MM-dd,yyyyMMdd]"));
		// Only the ACC1 rows A and B come back, in query order.
		assertEquals("[X/A.txt, X/B.txt]", names(action, "X/[QL:T3NAME_QL].txt"));
		// [ZL:5,3] gives 005 and [MD:...] gives the last day of that date's month. [DA:D,1,...]
		// adds a day, [MP:120 / 12] gives 10 and [RP:ab,5] pads to "ab   ". [MP:(1 + 2) * -1]
		// shows parentheses and a negative factor, giving -3.
		assertEquals("[X/005|2026-02-28|2026-02-02|10|ab   |-3]", names(action, "X/[ZL:5,3]|[MD:2026-02-10]|[DA:D,1,2026-02-01]|[MP:120 / 12]|[RP:ab,5]|[MP:(1 + 2) * -1]"));
	}

	@Test(timeout = 20000)
	public void unclosedTagsAreLeftAsTheyAreAndValuesTakeOnlyTheirOwnTag() throws Exception {
		// The closed tag expands while the unclosed one stays as written.
		assertEquals("N 007 [ZL:5,2", DataFormat.formatString("N [ZL:7,3] [ZL:5,2"));
		assertEquals("N 007 [ZL:5,2", DataFormat.formatString("N [ZL:7,3] [ZL:5,2", "2026-01-01", "2026-01-01", "2026-01-01", ""));
		DataFormat.formatString("[DF:[DA:D,-1,2033-07-12],yyyy-MM-dd"); // returns (the timeout fails a hang)
		// <X01> becomes 'v1' and <abc> becomes the quoted literal 'abc'. The unclosed <X01 at the
		// end stays as it is.
		assertEquals("VALUES ('abc', 'v1', 'TAX') <X01", DataFormat.SetData("VALUES (<abc>, <X01>, 'TAX') <X01", new String[] {"v1"}));
	}

	private static String names(ReconAction action, String pattern) {
		StringBuilder sb = new StringBuilder("[");
		for (id.co.zenlabex.btn.utils.LoopFile file : action.getDataFile(pattern)) {
			// The length check skips the comma before the first name, since sb then holds only
			// "[".
			sb.append(sb.length() > 1 ? ", " : "").append(file.getFileName());
		}
		return sb.append("]").toString();
	}
}
