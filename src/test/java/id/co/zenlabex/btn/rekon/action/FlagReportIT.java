/*
 * Checks the flag report screen over HTTP. setUp seeds three rows of one channel, empties the
 * signed-in user's report folder and signs in once. The tests then read the filter page, generate
 * the report as CSV, PDF and XLS, and submit bad filters. Generating a report answers the file and
 * also records one copy per type in MWTEMP.TEMP_STORAGE. The test lists those copies, downloads
 * one back and checks that a copy in another folder can't be fetched.
 */
package id.co.zenlabex.btn.rekon.action;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import id.co.zenlabex.WebClient;

/** The flag report screen (flagReport.do), signed in as admin, on rows made here. */
public class FlagReportIT {

	/**
	 * The caller appends the report type, so all three types cover the same flag and month. Only
	 * the first seeded row matches both filters: the second carries flag 1 and the third is dated
	 * a month after the range.
	 */
	private static final String GENERATE = "action=generate_report&flag_filter=2&periode_start_filter=01/04/2026&periode_end_filter=30/04/2026&reportType=";

	@BeforeClass
	public static void setUp() throws Exception {
		// The deletes come first so reruns start from the same three rows and an empty report
		// folder. The later check for exactly one stored copy per type depends on that empty
		// folder. A21 is the column that flag_filter selects on, as the CSV assert shows.
		exec("DELETE FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'T7FLAG'", "DELETE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'report/admin'",
				"INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A06, A15, A21) VALUES ('T7FLAG', '0100', '2026-04-10', 'FLAGGED', '150', '2'),"
						+ " ('T7FLAG', '0100', '2026-04-11', 'MATCHED', '250', '1'), ('T7FLAG', '0100', '2026-05-11', 'LATER', '350', '2')");
		// Signs in once for the class, and every test relies on that session.
		WebClient.login();
	}

	@Test
	public void pageShowsTheFlagsAndTheRules() throws Exception {
		String page = WebClient.get("flagReport.do?action=report");
		// Values 2 and 3 must sit next to each other in the flag dropdown, with nothing between
		// them.
		assertTrue(page, page.contains("<option value=\"2\">2</option><option value=\"3\">3</option>"));
		// Both notices must show: the 31-day cap on the period and the 7-day life of stored files.
		assertTrue(page, page.contains("Report hanya bisa di cetak maksimal 31 hari") && page.contains("File akan dihapus setelah 7 hari"));
	}

	@Test
	public void generateReportAnswersTheFileInEachTypeAndKeepsACopy() throws Exception {
		String csv = WebClient.post("flagReport.do", GENERATE + "CSV");
		// The CSV holds the one matching row as comma-joined column values, and neither the flag-1
		// row nor the later row may appear.
		assertTrue(csv, csv.contains("T7FLAG,0100,2026-04-10,FLAGGED,150,2") && !csv.contains("MATCHED") && !csv.contains("LATER"));

		// Text is taken from page 1 only, so the heading and the row must both fit on it.
		String pdf = new PdfTextExtractor(new PdfReader(WebClient.bytes("flagReport.do", GENERATE + "PDF"))).getTextFromPage(1);
		// The heading shows the dd/MM/yyyy filter dates rewritten as yyyy-MM-dd.
		assertTrue(pdf, pdf.contains("FLAG 2 2026-04-01 - 2026-04-30") && pdf.contains("FLAGGED"));

		StringBuilder xls = new StringBuilder();
		// Each cell of the first sheet is appended with a '|' after it. This lets one contains()
		// match the heading cell and the cell run FLAGGED, 150, 2.
		for (org.apache.poi.ss.usermodel.Row row : new HSSFWorkbook(new ByteArrayInputStream(WebClient.bytes("flagReport.do", GENERATE + "XLS"))).getSheetAt(0)) {
			for (org.apache.poi.ss.usermodel.Cell cell : row) {
				xls.append(cell).append('|');
			}
		}
		assertTrue(xls.toString(), xls.toString().contains("FLAG 2 2026-04-01 - 2026-04-30|") && xls.toString().contains("|FLAGGED|150|2|"));

		// ORDER BY 1 sorts on the upper-cased extension, giving CSV, PDF, XLS. Each copy must have
		// status 1 and a deletion time at midnight.
		assertEquals("[CSV|1|00:00:00, PDF|1|00:00:00, XLS|1|00:00:00]", rows("SELECT UPPER(RIGHT(NAME, 3)), STATUS, FORMATDATETIME(DELETION_DATE, 'HH:mm:ss')"
				+ " FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'report/admin' ORDER BY 1").toString());
		String name = rows("SELECT NAME FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = 'report/admin' AND NAME LIKE '%.csv'").get(0);
		assertTrue(WebClient.get("flagReport.do?action=report").contains(name));
		// The stored copy must download byte for byte as the CSV that generate_report answered.
		assertEquals(csv, WebClient.get("flagReport.do?action=download_file&tempStorageFolder=report/admin&tempStorageName=" + name));
		// A file with the same name is stored under another folder. The test expects an empty
		// answer, so the download is tied to the user's own folder, not to the name alone.
		id.co.zenlabex.Db.store("report/other", name, "another user's report");
		assertEquals("", WebClient.get("flagReport.do?action=download_file&tempStorageFolder=report/other&tempStorageName=" + name));
	}

	@Test
	public void anEmptyReversedOrTooLongPeriodIsRefusedOnThePage() throws Exception {
		// Both blank dates are reported together, not only the first.
		String empty = WebClient.post("flagReport.do", "action=generate_report&flag_filter=2&periode_start_filter=&periode_end_filter=&reportType=CSV");
		assertTrue(empty, empty.contains("Fill in the start of the period") && empty.contains("Fill in the end of the period"));
		String reversed = WebClient.post("flagReport.do", "action=generate_report&flag_filter=2&periode_start_filter=30/04/2026&periode_end_filter=01/04/2026&reportType=CSV");
		assertTrue(reversed, reversed.contains("The start of the period is after its end"));
		// A four-month span, far over the 31-day cap.
		String tooLong = WebClient.post("flagReport.do", "action=generate_report&flag_filter=2&periode_start_filter=01/01/2026&periode_end_filter=30/04/2026&reportType=CSV");
		assertTrue(tooLong, tooLong.contains("A report covers at most 31 days"));
		// The two-day period is valid and only the flag is blank, so only the flag check can fire.
		String noFlag = WebClient.post("flagReport.do", "action=generate_report&flag_filter=&periode_start_filter=01/04/2026&periode_end_filter=02/04/2026&reportType=CSV");
		assertTrue(noFlag, noFlag.contains("Choose a flag"));
	}
}
