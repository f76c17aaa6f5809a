/*
 * Stores, lists, reads and deletes files in MWTEMP.TEMP_STORAGE, each picked out by folder and
 * name. Every public method opens a new SQLConnection on the temp database, runs one prepared
 * statement and closes it with its connection in a finally block, so no connection outlives a
 * call. Insert and update share execute, which binds the same six values in one fixed order; both
 * SQL strings list their columns in that order.
 */
package id.co.zenlabex.btn.rekon.temp;

import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.utils.SQLConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The files of MWTEMP.TEMP_STORAGE that the flag report keeps for its users, on the temp
 * database of SQLConnection.
 */
public class TempStorageDao {

	/**
	 * A single shared instance; it holds no state, so callers on any thread use the same object.
	 */
	private static final TempStorageDao INSTANCE = new TempStorageDao();

	public static TempStorageDao getInstance() {
		return INSTANCE;
	}

	/** Inserts the file; its data may be null. */
	public void save(TempStorage t) throws SQLException, IOException {
		execute("INSERT INTO MWTEMP.TEMP_STORAGE (DELETION_DATE, STATUS, TIMESTAMP, DATAFILE, FOLDER, NAME) VALUES (?, ?, ?, ?, ?, ?)", t);
	}

	/** Updates the file of the same folder and name, or inserts it when there is none. */
	public void saveOrUpdate(TempStorage t) throws SQLException, IOException {
		// Tries the UPDATE first; an update count of 0 means no row has this folder and name, so
		// it falls back to an INSERT. Each of the two statements runs on its own connection.
		if (execute("UPDATE MWTEMP.TEMP_STORAGE SET DELETION_DATE = ?, STATUS = ?, TIMESTAMP = ?, DATAFILE = ? WHERE FOLDER = ? AND NAME = ?", t) == 0) {
			save(t);
		}
	}

	public void deleteByFolderAndName(String folder, String name) throws SQLException {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("DELETE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = ? AND NAME = ?");
			ps.setString(1, folder);
			ps.setString(2, name);
			// Deleting a file that does not exist changes no rows and raises no error.
			ps.executeUpdate();
		} finally {
			sqlConn.closeConnection(conn, ps, null, null);
		}
	}

	/** The files of a folder, newest first, without their data. */
	public List<TempStorage> queryByFolder(String folder) throws SQLException {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// LENGTH(DATAFILE) gives the size without loading the data, and the alias LENGTH is
			// the name the loop reads back.
			ps = conn.prepareStatement("SELECT FOLDER, NAME, LENGTH(DATAFILE) LENGTH, DELETION_DATE, STATUS, TIMESTAMP FROM MWTEMP.TEMP_STORAGE"
					+ " WHERE FOLDER = ? ORDER BY TIMESTAMP DESC");
			ps.setString(1, folder);
			rs = ps.executeQuery();
			// A LinkedList keeps the rows in the newest-first order of the query.
			List<TempStorage> list = new LinkedList<TempStorage>();
			while (rs.next()) {
				TempStorage t = new TempStorage();
				t.setFolder(rs.getString("FOLDER"));
				t.setName(rs.getString("NAME"));
				// getInt gives 0 when LENGTH is SQL NULL, e.g. for a file saved with no data.
				t.setDataLength(rs.getInt("LENGTH"));
				t.setDeletionDate(rs.getTimestamp("DELETION_DATE"));
				t.setStatus(rs.getInt("STATUS"));
				t.setTimestamp(rs.getTimestamp("TIMESTAMP"));
				list.add(t);
			}
			return list;
		} finally {
			sqlConn.closeConnection(conn, ps, null, rs);
		}
	}

	/** The data of a file, null when there is none. */
	public ByteArrayInputStream getDatafile(String folder, String name) throws SQLException {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT DATAFILE FROM MWTEMP.TEMP_STORAGE WHERE FOLDER = ? AND NAME = ?");
			ps.setString(1, folder);
			ps.setString(2, name);
			rs = ps.executeQuery();
			// Reads only the first row; a missing row and a NULL DATAFILE both end as a null
			// result.
			byte[] data = rs.next() ? rs.getBytes(1) : null;
			return data == null ? null : new ByteArrayInputStream(data);
		} finally {
			sqlConn.closeConnection(conn, ps, null, rs);
		}
	}

	/**
	 * Binds deletion date, status, timestamp and data as parameters 1 to 4, then folder and name
	 * as 5 and 6, which fits the INSERT column list and the UPDATE's SET then WHERE order; returns
	 * the update count.
	 */
	private int execute(String sql, TempStorage t) throws SQLException, IOException {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = sqlConn.getConnTemp();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			// The deletion date and timestamp must not be null, or getTime throws
			// NullPointerException before anything is written; the day field timestamp is stored,
			// not timeStamp.
			ps.setTimestamp(1, new Timestamp(t.getDeletionDate().getTime()));
			ps.setInt(2, t.getStatus());
			ps.setTimestamp(3, new Timestamp(t.getTimestamp().getTime()));
			// Reads the whole stream into memory; a null stream binds null for the data.
			ps.setBytes(4, t.getDataFile() == null ? null : IOUtils.toByteArray(t.getDataFile()));
			ps.setString(5, t.getFolder());
			ps.setString(6, t.getName());
			return ps.executeUpdate();
		} finally {
			sqlConn.closeConnection(conn, ps, null, null);
		}
	}
}
