package id.co.zenlabex;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import id.co.zenlabex.btn.utils.SQLConnection;

/** Rows of the H2 database that the tests make and read. */
public class Db {

	/**
	 * Every helper, including those for MWTEMP and MWLOG tables, uses this one DSN, so all schemas
	 * live in one H2 database.
	 */
	public static final String APP = "jdbc/db2/mwapp_rekon_ds";

	public static void exec(String... sqls) throws SQLException {
		Connection conn = new SQLConnection().getConnection(APP);
		try {
			Statement stmt = conn.createStatement();
			for (String sql : sqls) {
				// Runs in order, and the first failing statement stops the rest.
				stmt.executeUpdate(sql);
			}
		} finally {
			conn.close();
		}
	}

	/** The rows of a query, each row's columns joined with '|'. */
	public static List<String> rows(String sql) throws SQLException {
		Connection conn = new SQLConnection().getConnection(APP);
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// SQL NULL shows as "null", so an expected row reads like "a|null".
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
			return rows;
		} finally {
			conn.close();
		}
	}

	/** Stores a file in MWTEMP.TEMP_STORAGE. */
	public static void store(String folder, String name, String text) throws SQLException {
		Connection conn = new SQLConnection().getConnection(APP);
		try {
			// H2 MERGE with KEY replaces the row that has the same folder and name. DELETION_DATE
			// is not set.
			PreparedStatement ps = conn.prepareStatement("MERGE INTO MWTEMP.TEMP_STORAGE (FOLDER, NAME, DATAFILE, STATUS, TIMESTAMP) KEY (FOLDER, NAME) VALUES (?, ?, ?, 1, CURRENT_TIMESTAMP)");
			ps.setString(1, folder);
			ps.setString(2, name);
			// Uses the platform charset, the same one stored() decodes with.
			ps.setBinaryStream(3, new ByteArrayInputStream(text.getBytes()));
			ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	/** The text of a stored file, null when there is none. */
	public static String stored(String folder, String name) throws SQLException {
		Connection conn = new SQLConnection().getConnection(APP);
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT DATAFILE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = ? AND NAME = ?");
			ps.setString(1, folder);
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new String(rs.getBytes(1)) : null;
		} finally {
			conn.close();
		}
	}

	/**
	 * A process of channel "T_CH" with one action per type code (ids process_A1, process_A2, ...),
	 * after the rows of an earlier run of the same process are removed.
	 */
	public static void process(String process, int... types) throws SQLException {
		// A LIKE prefix, so process "P1" also clears the rows of "P10". "_" in a name matches any
		// single character.
		String like = " LIKE '" + process + "%'";
		// MERGE keeps the channel insert from failing on reruns. The deletes run before the
		// process insert so the insert finds no earlier row.
		exec("MERGE INTO MWRECON.CHANNEL (CHANNEL_PK, CHANNELNAME, CHANNELSTATUS) KEY (CHANNEL_PK) VALUES ('T_CH', 'Test channel', 1)",
				"DELETE FROM MWRECON.RECONACTION WHERE RECONPROCESS_FK" + like,
				"DELETE FROM MWRECON.RECONPROCESS WHERE RECONPROCESS_PK" + like,
				"DELETE FROM MWRECON.RECONFTP WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.FILEDB WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.UPDATEDB WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.RECONJOIN WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.RECONCOMPARE WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.PRINTDETAIL WHERE PRINTTEXT_FK" + like,
				"DELETE FROM MWRECON.PRINTTEXT WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.FILEBLOB WHERE RECONACTION_FK" + like,
				"DELETE FROM MWRECON.DATAQUERY WHERE DATAQUERY_PK" + like,
				"DELETE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER" + like,
				"DELETE FROM MWTEMP.TEMPTABLE WHERE CHANNEL_FK" + like,
				"DELETE FROM MWAPP.SYS_PARAM WHERE CODE" + like,
				"DELETE FROM MWLOG.LOG_ACTIVITY WHERE NAME = '" + process + "' OR BILLER" + like,
				"INSERT INTO MWRECON.RECONPROCESS (RECONPROCESS_PK, RECONPROCESS, CHANNEL_FK) VALUES ('" + process + "', '" + process + "', 'T_CH')");
		for (int i = 0; i < types.length; i++) {
			// Action ids and steps follow the array order, starting at 1: process("P", 3, 5) makes
			// P_A1 (type 3, step 1) and P_A2 (type 5, step 2).
			exec("INSERT INTO MWRECON.RECONACTION (RECONACTION_PK, RECONPROCESS_FK, RECONTYPE_FK, RECONDESC, ACTIONSTATUS, RECONSTEP) VALUES ('"
					+ process + "_A" + (i + 1) + "', '" + process + "', " + types[i] + ", 'step " + (i + 1) + "', 1, " + (i + 1) + ")");
		}
	}

	/** A query that DataQuery rows hold, run on the DSN of DBConnection dbConnection. */
	public static void query(String id, String dbConnection, String queryLine) throws SQLException {
		// Quotes are doubled only in queryLine; id and dbConnection are inserted as they are.
		exec("INSERT INTO MWRECON.DATAQUERY (DATAQUERY_PK, QUERYLINE, DBCONNECTION_FK) VALUES ('" + id + "', '"
				+ queryLine.replace("'", "''") + "', '" + dbConnection + "')");
	}

	/** The deletion date of the files that the steps write into a folder. */
	public static void deletion(String folder) throws SQLException {
		exec("INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', '" + folder
				+ "', 'CURRENT_TIMESTAMP + INTERVAL ''3'' MONTH')");
	}
}
