/*
 * Checks the token request screen against request/response pairs logged in MWLOG.DLOG and a row in
 * MWTEMP.TEMPTABLE, all for one meter. setUp clears that meter's rows and adds one temp row. It
 * logs three pairs: one with response code 00, one with 05, and one a minute before the temp row's
 * time. Then it signs in. Tests list the merged requests, fetch a logged request decoded as XML,
 * and claim tokens. Claiming marks the temp row or the logged response with a flag and the claim
 * time.
 */
package id.co.zenlabex.btn.rekon.action;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.ConfigParser;

import id.co.zenlabex.Db;
import id.co.zenlabex.WebClient;
import id.co.zenlabex.btn.utils.SQLConnection;

/** The PLN token request screen (tokenRequestPln.do), signed in, on MWTEMP rows and logged ISO-8583 messages made here. */
public class TokenRequestPlnIT {

	/**
	 * A 20-digit token that the list must show for the successful logged request.
	 */
	private static final String TOKEN = "12345678901234567890";

	/** Logs a message of the meter MTR9 with ref, direction and response code, its raw bytes an ISO-8583 message. */
	private static void log(String dir, String ref, String time, String responseCode, String v40) throws Exception {
		// The message layout is read from the project's db-config.xml by a relative path, so the
		// test must run from the project root.
		MessageFactory<IsoMessage> factory = ConfigParser.createFromUrl(new File("src/main/resources/db-config.xml").toURI().toURL());
		// ISO-8583 type 0200 is a request and 0210 its response: outgoing rows get the first,
		// incoming rows the second.
		IsoMessage message = factory.newMessage("O".equals(dir) ? 0x200 : 0x210);
		message.setValue(3, "180000", IsoType.NUMERIC, 6);
		message.setValue(7, "0402100000", IsoType.NUMERIC, 10);
		message.setValue(11, "000001", IsoType.NUMERIC, 6);
		// ALPHA with length 12 pads the reference with spaces. For example, REF-A (5 characters)
		// comes back in the decoded XML followed by 7 spaces.
		message.setValue(37, ref, IsoType.ALPHA, 12);
		// The '<&>' suffix checks that the decoded XML escapes markup characters.
		message.setValue(48, "MTR9CUST9<&>", IsoType.LLLVAR, 0);
		// Only responses carry field 39, the response code. Requests leave it unset, and their
		// V_18 column is null.
		if (responseCode != null) {
			message.setValue(39, responseCode, IsoType.ALPHA, 2);
		}
		Connection conn = new SQLConnection().getConnection(Db.APP);
		try {
			// Column roles follow the parameters set below: V_18 holds the response code, V_26 the
			// meter, V_27 the reference, V_28 the customer, V_40 the token payload and RAW the
			// encoded message.
			PreparedStatement ps = conn.prepareStatement("INSERT INTO MWLOG.DLOG (TIMESTAMP, DIR, TYPE_DMD, V_7, V_18, V_26, V_27, V_28, V_40, RAW)"
					+ " VALUES (?, ?, 'iso-8583-syb', '180000', ?, 'MTR9', ?, 'CUST9', ?, ?)");
			// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form used by the callers.
			ps.setTimestamp(1, Timestamp.valueOf(time));
			ps.setString(2, dir);
			ps.setString(3, responseCode);
			ps.setString(4, ref);
			ps.setString(5, v40);
			ps.setBytes(6, message.writeData());
			ps.executeUpdate();
		} finally {
			// Closes the connection even when the insert throws.
			conn.close();
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		exec("DELETE FROM MWLOG.DLOG WHERE V_26 = 'MTR9'", "DELETE FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = 'PLN_PREPAID' AND A07 = 'MTR9'",
				"INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A02, A07, A09, A10, A15) VALUES ('PLN_PREPAID', '08:00:00', '2026-04-01', 'MTR9', 'REF-T', 'CUST9', 'TEMPTOKEN')");
		// Puts 187 spaces before the token and 10 after it, 217 characters in all. The list
		// expects the token to be read back out of this padded value.
		String v40 = String.format("%187s%s%10s", "", TOKEN, "");
		log("O", "REF-A", "2026-04-02 10:00:00", null, null);
		// Response code 00 is the successful pair that the list must show.
		log("I", "REF-A", "2026-04-02 10:00:05", "00", v40);
		log("O", "REF-B", "2026-04-03 10:00:00", null, null);
		// Code 05 is not a success, and the list must not show REF-B.
		log("I", "REF-B", "2026-04-03 10:00:05", "05", v40);
		// This pair is logged a minute before the temp row's time. The list must not show its
		// 07:59:00 time; REF-T appears there only as the temp row.
		log("O", "REF-T", "2026-04-01 07:59:00", null, null);
		log("I", "REF-T", "2026-04-01 07:59:05", "00", v40);
		WebClient.login();
	}

	@Test
	public void listMergesSuccessfulLoggedRequestsWithTheMwtempRowsNewestFirst() throws Exception {
		String page = WebClient.post("tokenRequestPln.do", "action=list&tokenRequestPln_meterNo_filter=MTR9&tokenRequestPln_refNo_filter=&tokenRequestPln_idPelanggan_filter=");
		// The cells of one row are split by a newline before the token cell.
		int logged = page.indexOf("<td>2026-04-02</td><td>10:00:00</td><td>MTR9</td><td>REF-A</td><td>CUST9</td>\n<td>" + TOKEN + "</td>");
		int temp = page.indexOf("<td>2026-04-01</td><td>08:00:00</td><td>MTR9</td><td>REF-T</td><td>CUST9</td>\n<td>TEMPTOKEN</td>");
		// The logged REF-A row is a day newer than the temp row, so newest-first puts it earlier
		// in the page.
		assertTrue(page, logged > 0 && temp > logged);
		assertFalse(page, page.contains("REF-B") || page.contains("07:59:00"));
		assertTrue(WebClient.get("tokenRequestPln.do").contains("REF-A"));
		// clear=true resets the filter, so the meter's rows are no longer listed.
		assertFalse(WebClient.get("tokenRequestPln.do?action=list&clear=true&tokenRequestPln_meterNo_filter=").contains("MTR9</td>"));
	}

	@Test
	public void getTokenAnswersTheDecodedRequest() throws Exception {
		// get_token answers the request (MTI 0200), not the response, with each field in order and
		// the escaped field 48.
		assertEquals("<message><field id=\"mti\">0200</field><field id=\"3\">180000</field><field id=\"7\">0402100000</field><field id=\"11\">000001</field>"
				+ "<field id=\"37\">REF-A       </field><field id=\"48\">MTR9CUST9&lt;&amp;&gt;</field></message>",
				WebClient.get("tokenRequestPln.do?action=get_token&meterNo=MTR9&refNo=REF-A&idPelanggan=CUST9"));
		assertEquals("Token not exist!", WebClient.get("tokenRequestPln.do?action=get_token&meterNo=MTR9&refNo=NONE&idPelanggan=CUST9"));
		// With a blank meter the answer is empty, not the "not exist" text.
		assertEquals("", WebClient.get("tokenRequestPln.do?action=get_token&meterNo=&refNo=REF-A&idPelanggan=CUST9"));
	}

	@Test
	public void claimTokenMarksTheMwtempRowOrTheLoggedResponse() throws Exception {
		// Reads back the ids of the rows setUp made, since they are generated by the database.
		String tempId = rows("SELECT TEMPTABLE_PK FROM MWTEMP.TEMPTABLE WHERE A09 = 'REF-T' AND A07 = 'MTR9'").get(0);
		String dlogId = rows("SELECT ID FROM MWLOG.DLOG WHERE V_27 = 'REF-A' AND DIR = 'I'").get(0);
		// A temp-row claim answers the list page.
		String page = WebClient.get("tokenRequestPln.do?action=claim_token&tempTableId=" + tempId);
		assertTrue(page, page.contains("PLN token requests"));
		// A blank dlogId yields the error text instead of a claim.
		assertTrue(WebClient.get("tokenRequestPln.do?action=claim_token&dlogId=").contains("An error occurred: "));
		WebClient.get("tokenRequestPln.do?action=claim_token&dlogId=" + dlogId);
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		// The claim sets A16 to 1 and A17 to today's dd/MM/yyyy date followed by a time.
		assertTrue(rows("SELECT A16, A17 FROM MWTEMP.TEMPTABLE WHERE TEMPTABLE_PK = " + tempId).get(0).startsWith("1|" + today + " "));
		// The logged response takes the same mark in V_3 and V_4.
		assertTrue(rows("SELECT V_3, V_4 FROM MWLOG.DLOG WHERE ID = " + dlogId).get(0).startsWith("1|" + today + " "));
	}
}
