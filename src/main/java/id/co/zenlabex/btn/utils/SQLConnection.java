package id.co.zenlabex.btn.utils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connections of the recon engine. Every DSN (the ones of the app, temp and log databases, and
 * every MWRECON.DBConnection.DSN) is resolved from the settings file sqlconnection.properties:
 * keys "app", "temp" and "log" name the DSNs of the three databases, and each DSN has the keys
 * &lt;dsn&gt;.driver, &lt;dsn&gt;.url, &lt;dsn&gt;.user and &lt;dsn&gt;.password, opened through DBConnection.
 */
public class SQLConnection {

	protected static Log log = LogFactory.getLog(SQLConnection.class);

	public static final String SETTINGS = "sqlconnection.properties";

	private static Properties settings;

	/** DSN of the MWLOG database. */
	public String jdbcLog;

	public SQLConnection() {
		// The first instance loads the settings, and later instances reuse them.
		if (settings == null) {
			initConnection();
		}
		// Null when the settings file has no "log" key.
		jdbcLog = settings.getProperty("log");
	}

	/** Loads the settings file from the class path. */
	public static synchronized void initConnection() {
		Properties p = new Properties();
		InputStream in = SQLConnection.class.getClassLoader().getResourceAsStream(SETTINGS);
		try {
			if (in == null) {
				// A missing file fails the first construction with IllegalStateException.
				throw new IllegalStateException(SETTINGS + " is not on the class path");
			}
			p.load(in);
			in.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		// Assigned only after a complete load, so a failed load leaves settings null and the next
		// constructor tries again.
		settings = p;
	}

	public Connection getConnApp() {
		// open wraps SQLException in IllegalStateException, so getConnApp and getConnTemp declare
		// no checked exception.
		return open(settings.getProperty("app"));
	}

	public Connection getConnTemp() {
		return open(settings.getProperty("temp"));
	}

	public Connection getConnection(String dsn) throws SQLException {
		String url = settings.getProperty(dsn + ".url");
		// An unknown DSN is detected by its missing url; a null dsn looks up "null.url".
		if (url == null) {
			throw new SQLException("Unknown DSN: " + dsn);
		}
		try {
			// The password defaults to ""; a missing driver or user is passed on as null.
			return new DBConnection().getConnection(settings.getProperty(dsn + ".driver"), url,
					settings.getProperty(dsn + ".user"), settings.getProperty(dsn + ".password", ""));
		} catch (SQLException e) {
			// An SQLException passes through unchanged, and any other exception is wrapped, so
			// callers see only SQLException.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private Connection open(String dsn) {
		try {
			return getConnection(dsn);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void setExecuteInsert(String dsn, String sql) {
		// Same as setExecuteUpdate, with the result dropped.
		setExecuteUpdate(dsn, sql);
	}

	public boolean setExecuteUpdate(String dsn, String sql) {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = getConnection(dsn);
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			// Always true. A failure throws IllegalStateException with the SQL in its message and
			// never returns false.
			return true;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + ": " + sql, e);
		} finally {
			closeConnection(conn, stmt, null);
		}
	}

	/** The first column of the first row of a query on the app database, "" when there is none. */
	public String setExecuteScalar(String sql) {
		Map<String, String> row = firstRow(sql);
		// The LinkedHashMap keeps column order, so this is the first column. SQL NULL also becomes
		// "", so "" cannot tell an empty result from a null value.
		return row.isEmpty() ? "" : row.values().iterator().next();
	}

	/** The DSN and query line of a query on the app database, under the keys "DSN" and "QUERYLINE". */
	public Map getConnectionAndQueryLine(String sql) {
		// Empty map when the query returns no row.
		return firstRow(sql);
	}

	private Map<String, String> firstRow(String sql) {
		Connection conn = getConnApp();
		Statement stmt = null;
		ResultSet rs = null;
		Map<String, String> row = new LinkedHashMap<String, String>();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					String value = rs.getString(i);
					// Labels are upper-cased, so callers look up "DSN", not "dsn". Two columns
					// with the same label leave one entry holding the later value.
					row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), value == null ? "" : value);
				}
			}
			return row;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + ": " + sql, e);
		} finally {
			closeConnection(conn, stmt, rs);
		}
	}

	public void closeConnection(Connection conn, Statement stmt, ResultSet rs) {
		closeConnection(conn, null, stmt, rs);
	}

	public void closeConnection(Connection conn, PreparedStatement pstmt, Statement stmt, ResultSet rs) {
		// Close errors are logged, not thrown.
		try {
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
			if (stmt != null) stmt.close();
			if (conn != null) conn.close();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}
}
