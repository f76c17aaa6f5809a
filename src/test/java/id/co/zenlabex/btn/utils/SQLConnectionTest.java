/*
 * Checks SQLConnection against the test settings: DSN lookup and refusal of an unknown DSN, the
 * log DSN field, and the scalar and first-row helpers on the app database.
 */
package id.co.zenlabex.btn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.junit.Test;

public class SQLConnectionTest {

	@Test
	public void dsnsResolveFromTheSettingsFileAndAnUnknownOneIsRefused() throws Exception {
		SQLConnection sql = new SQLConnection();
		Connection conn = sql.getConnection("jdbc/as400/btn_ds");
		assertTrue(conn.isValid(1));
		sql.closeConnection(conn, null, null);
		assertEquals("jdbc/db2/mwlog_rekon_ds", sql.jdbcLog);
		try {
			sql.getConnection("jdbc/no/such_ds");
			throw new AssertionError("unknown DSN accepted");
		} catch (SQLException expected) {
			assertTrue(expected.getMessage().contains("jdbc/no/such_ds"));
		}
	}

	@Test
	public void scalarAndQueryLineReadTheFirstRowOfTheAppDatabase() {
		SQLConnection sql = new SQLConnection();
		// Because the MERGE is keyed on NAME and CODE, reruns keep a single row.
		sql.setExecuteUpdate("jdbc/db2/mwapp_rekon_ds", "MERGE INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) KEY (NAME, CODE) VALUES ('SQLCONN_TEST', 'A', 'jdbc/x')");
		assertEquals("jdbc/x", sql.setExecuteScalar("SELECT PARAM_VALUE FROM MWAPP.SYS_PARAM WHERE NAME = 'SQLCONN_TEST'"));
		// When no row matches, the result is the empty string, not null.
		assertEquals("", sql.setExecuteScalar("SELECT PARAM_VALUE FROM MWAPP.SYS_PARAM WHERE NAME = 'NO_SUCH_NAME'"));
		Map row = sql.getConnectionAndQueryLine("SELECT PARAM_VALUE AS dsn, CODE AS QueryLine FROM MWAPP.SYS_PARAM WHERE NAME = 'SQLCONN_TEST'");
		// The unquoted aliases dsn and QueryLine fold to upper case, so the map is read with the
		// keys DSN and QUERYLINE.
		assertEquals("jdbc/x", row.get("DSN"));
		assertEquals("A", row.get("QUERYLINE"));
	}
}
