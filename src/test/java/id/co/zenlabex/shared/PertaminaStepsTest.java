/*
 * Builds a statement process in the database and runs it for single days through
 * ReconSchedule.ManualReconAction, then compares the text stored for each day. statementProcess is
 * shared with PertaminaIT. It writes the source table, three queries and the rows that chain them:
 * action A1 copies the day's source rows into MWTEMP.TEMPTABLE through PertaminaDbImpl, and action
 * A2 prints the copied rows. Each test calls it afresh, and the DELETE inside resets the source
 * rows, so every run starts from the same five rows.
 */
package id.co.zenlabex.shared;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static id.co.zenlabex.Db.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;

/**
 * A Pertamina statement process as the screen runs it for one account: PertaminaDbImpl copies the
 * account's AS400 rows into MWTEMP, PertaminaPrintImpl prints the MT940-style statement.
 */
public class PertaminaStepsTest {

	/** Makes the process T5PERT and the AS400 rows of two accounts; returns the map the screen passes. */
	static Map<String, String> statementProcess(String process, String template) throws Exception {
		process(process, 6, 5);
		// The five rows are an opening row with a blank DC and amount 0, a credit, a debit, a row
		// of another account and a row of the next day. Q1 keeps only the first three for the
		// tested account and day. In the credit's remark, the doubled quote is SQL escaping and
		// the trailing space is absent from the expected output.
		exec("CREATE TABLE IF NOT EXISTS RBBTNDAT.T5_TRX (SEQ INT, ACCTNO VARCHAR(20), TRDATE VARCHAR(10), DC VARCHAR(1), BEGBAL VARCHAR(20),"
				+ " AMOUNT VARCHAR(20), JULIAN VARCHAR(7), REMARK VARCHAR(50), CCY VARCHAR(3), TRXCODE VARCHAR(10))",
				"DELETE FROM RBBTNDAT.T5_TRX",
				"INSERT INTO RBBTNDAT.T5_TRX VALUES (1, '1234567890', '2026-03-01', '', '1000.00', '0', '2026060', 'OPENING', 'IDR', ''),"
						+ " (2, '1234567890', '2026-03-01', 'C', '1000.00', '250.50', '2026060', 'TOPUP O''NEIL ', 'IDR', 'NTRF'),"
						+ " (3, '1234567890', '2026-03-01', 'D', '1000.00', '100', '2026060', 'FEE', 'IDR', 'NCHG'),"
						+ " (4, '9999999999', '2026-03-01', 'C', '5.00', '7', '2026060', 'OTHER', 'IDR', 'NTRF'),"
						+ " (5, '1234567890', '2026-03-02', 'C', '1000.00', '9', '2026061', 'NEXT DAY', 'IDR', 'NTRF')",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', '" + process + "', 'CURRENT_TIMESTAMP')");
		// [param_account] takes its value from the map that statementProcess returns. ORDER BY SEQ
		// keeps the printed entries in insertion order.
		query(process + "_Q1", "AS400", "SELECT * FROM RBBTNDAT.T5_TRX WHERE ACCTNO = '[param_account]' AND TRDATE BETWEEN <SD> AND <ED> ORDER BY SEQ");
		// Each $NAME is a column of the Q1 row. CHANNEL_FK carries the process name, which is what
		// Q3 selects on, together with A06 (account) and A01 (day).
		query(process + "_Q2", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A04, A05, A06, A07, A08, A09, A10)"
				+ " VALUES ('" + process + "', '$TRDATE', '$DC', '$BEGBAL', '$AMOUNT', '$ACCTNO', '$JULIAN', '$REMARK', '$CCY', '$TRXCODE')");
		query(process + "_Q3", "TEMP", "SELECT * FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK = '" + process + "' AND A06 = [param_account] AND A01 BETWEEN <SD> AND <ED> ORDER BY TEMPTABLE_PK");
		// A1 pairs the source query Q1 with the insert Q2 through PertaminaDbImpl. A2 runs Q3, and
		// the PRINTTEXT row prints those rows with PertaminaPrintImpl into
		// process/MT940_<yyyyMMdd>.txt. Quotes in the template path are doubled so that the path
		// stays one SQL literal.
		exec("INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK, DATAQUERY2_FK, CUSTOMCLASS, UPDATEDBTYPE) VALUES ('" + process
				+ "_A1', '" + process + "_Q1', '" + process + "_Q2', 'id.co.zenlabex.shared.PertaminaDbImpl', 32)",
				"INSERT INTO MWRECON.UPDATEDB (RECONACTION_FK, DATAQUERY_FK) VALUES ('" + process + "_A2', '" + process + "_Q3')",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, TEMPLATE, CLASS_TEMPLATE, PRINTTYPE, TEMPLATE_PATH) VALUES ('"
						+ process + "_P1', '" + process + "_A2', '" + process + "/MT940_[DF:[FD],yyyy-MM-dd,yyyyMMdd].txt', 'pertamina-mt940.vm', 'id.co.zenlabex.shared.PertaminaPrintImpl', 51, '"
						+ template.replace("'", "''") + "')");
		// The key matches the [param_account] placeholder of Q1 and Q3.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("param_account", "1234567890");
		return map;
	}

	@Test
	public void statementHasTheOpeningBalanceEntriesAndClosingBalanceOfTheAccountsDay() throws Exception {
		Map<String, String> map = statementProcess("T5PERT", new File("src/main/webapp/WEB-INF/templates").getAbsolutePath());

		assertTrue(new ReconSchedule().ManualReconAction("T5PERT", "2026-03-01", "2026-03-01", "2026-03-01", map));

		// Only the credit and the debit become :61:/:86: pairs; the zero opening row does not. The
		// opening balance is 1000, and 1000 + 250.50 − 100 = 1150.50, which the closing line shows
		// as 1151; the credit of 250.50 shows as 251.
		assertEquals(":20:20260301000000\n:25:0000001234567890\n:28C:00060\n:60F:C260301IDR1000\n"
				+ ":61:260301C251NTRF\n:86:TOPUP O'NEIL\n:61:260301D100NCHG\n:86:FEE\n:62F:C260301IDR1151\n",
				stored("T5PERT", "MT940_20260301.txt"));
	}

	@Test
	public void aDayWithoutRowsOrWithoutCurrencyStillHasItsStatement() throws Exception {
		Map<String, String> map = statementProcess("T5PERT", new File("src/main/webapp/WEB-INF/templates").getAbsolutePath());

		assertTrue(new ReconSchedule().ManualReconAction("T5PERT", "2026-03-03", "2026-03-03", "2026-03-03", map));
		String empty = stored("T5PERT", "MT940_20260303.txt");
		// With no rows for the day, the statement still has an opening and a closing line but no
		// entries.
		assertTrue(empty, empty.contains(":60F:C") && empty.contains(":62F:C") && !empty.contains(":61:"));

		// This row goes straight into TEMPTABLE, bypassing Q1, with a NULL currency (A09). Q3
		// picks it up because it matches channel, account and day.
		exec("INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01, A03, A04, A05, A06, A07, A08, A09, A10)"
				+ " VALUES ('T5PERT', '2026-03-04', 'C', '10', '5', '1234567890', '2026063', 'NO CURRENCY', NULL, 'NTRF')");
		assertTrue(new ReconSchedule().ManualReconAction("T5PERT", "2026-03-04", "2026-03-04", "2026-03-04", map));
		// The closing balance 10 + 5 = 15 still shows the currency IDR although A09 is NULL.
		assertTrue(stored("T5PERT", "MT940_20260304.txt").contains(":62F:C260304IDR15\n"));
	}
}
