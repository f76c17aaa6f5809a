/*
 * Stores and reads rows of MWTEMP.TEMP_STORAGE. Each row is keyed by folder plus name and holds a
 * binary data file, a deletion date, a status and a timestamp. save works as an upsert over a JDBC
 * connection from the injected data source: it updates the keyed row and inserts only when no row
 * matched. The two finders go through a named-parameter template over the same data source. Each
 * maps one row through a nested row mapper; one mapper skips the binary column and the other reads
 * it.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.domain.TempStorage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("tempStorageDao")
public class TempStorageDao extends SimpleJdbcDaoSupport implements ITempStorageDao {
  protected final Log log = LogFactory.getLog(getClass());

    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

  @Autowired
  public TempStorageDao(@Qualifier("mwtempDatasource") DataSource dataSource) {
    // Both access paths need the same data source: save takes its connection from the inherited
    // support class, while the finders go through the named template built next.
    super.setDataSource(dataSource);
    namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
  }
  
  /**
   * Any failure leaves as a RuntimeException carrying the cause's message, and the statement and
   * connection are closed in finally with close errors ignored. Failures include a null deletion
   * date or timestamp, which fails at getTime, and an insert that changes no row.
   */
  @Override
  public void save(TempStorage t) {    
    // Try to update an existing row first; insert when nothing was updated
    Connection conn= null;
    PreparedStatement ps = null;
    try {
      conn = this.getConnection();
      String sql = "UPDATE MWTEMP.TEMP_STORAGE SET DELETION_DATE = ?, DATAFILE = ?, STATUS = ?, TIMESTAMP = ? "+
                   "WHERE FOLDER = ? AND NAME = ? ";
      ps = conn.prepareStatement(sql);
      
      java.sql.Date deletionDate = new java.sql.Date(t.getDeletionDate().getTime());
      ps.setDate(1, deletionDate);
      // The source stream can be read only once, so it is drained into a byte array here; if the
      // insert runs, a fresh ByteArrayInputStream over the same bytes is bound again.
      byte[] bytes= IOUtils.toByteArray(t.getDataFile());
      InputStream inputStream= new ByteArrayInputStream(bytes);
      ps.setBinaryStream(2, inputStream , bytes.length);
      ps.setInt(3, t.getStatus());
      java.sql.Timestamp timeStamp = new java.sql.Timestamp(t.getTimestamp().getTime());
      ps.setTimestamp(4, timeStamp);
      ps.setString(5, t.getFolder());
      ps.setString(6, t.getName());
      
      // This is true when the update matched no row, for example a folder/name pair not stored
      // yet, and control then goes to the insert; when one or more rows matched, the method ends
      // after this step.
      boolean updated= ps.executeUpdate() == 0;
      if (updated) {
        sql = "INSERT INTO MWTEMP.TEMP_STORAGE(FOLDER, NAME, DELETION_DATE, DATAFILE, STATUS, TIMESTAMP) VALUES(?, ?, ?, ?, ?, ?) ";
        log.info("prepared statement for insert");
        // The update statement is closed before the variable is reused, because finally closes
        // only the statement the variable holds last.
        ps.close();
        ps = conn.prepareStatement(sql);
        ps.setString(1, t.getFolder());
        ps.setString(2, t.getName());
        ps.setDate(3, deletionDate);
        inputStream= new ByteArrayInputStream(bytes);
        ps.setBinaryStream(4, inputStream , bytes.length);
        ps.setInt(5, t.getStatus());
        ps.setTimestamp(6, timeStamp);
        // An insert that reports zero affected rows is treated as a failed save.
        updated= ps.executeUpdate() == 0;
        if (updated)
          throw new RuntimeException("Save Temporary Storage Failed");
      }
      
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    } finally {
      if (ps != null)
        try {
          ps.close();
        } catch (Exception e) {
        }
      if (conn != null)
        try {
          conn.close();
        } catch (Exception e) {
        }
    }
    
  }

  /**
   * Reads the metadata and the length of DATAFILE without fetching the binary column itself.
   * Returns null when no row matches; more than one matching row makes queryForObject throw, and
   * that exception is not caught here.
   */
  @Override
  public TempStorage findTempStorageByNameAndFolder(String name, String folder) {
    String sql= "SELECT FOLDER, NAME, LENGTH(DATAFILE) LENGTH, DELETION_DATE, STATUS, TIMESTAMP FROM MWTEMP.TEMP_STORAGE WHERE FOLDER=:FOLDER AND NAME=:NAME ";
    Map namedParameters= new HashMap();
    namedParameters.put("FOLDER", folder);
    namedParameters.put("NAME", name);
    try {
      return this.namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new TempStorageMapper());
    }catch (EmptyResultDataAccessException e) {
      return null;
    }
  }
  
  /**
   * Same lookup and the same null-when-missing rule, but it also selects DATAFILE so the mapper
   * can attach its content.
   */
  @Override
  public TempStorage findTempStorageByNameAndFolderWithData(String name, String folder) {
    String sql= "SELECT FOLDER, NAME, DATAFILE, LENGTH(DATAFILE) LENGTH, DELETION_DATE, STATUS, TIMESTAMP "+
          "FROM MWTEMP.TEMP_STORAGE WHERE FOLDER=:FOLDER AND NAME=:NAME ";
    Map namedParameters= new HashMap();
    namedParameters.put("FOLDER", folder);
    namedParameters.put("NAME", name);
    try {
      return this.namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new TempStorageWithDataMapper());
    }catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  /**
   * Maps the columns of the metadata query; the data file stays unset and only its length is
   * copied.
   */
  private static class TempStorageMapper implements RowMapper<TempStorage> {

    @Override
    public TempStorage mapRow(ResultSet rs, int rowNum) throws SQLException {
      TempStorage tempStorage= new TempStorage();
      tempStorage.setFolder(rs.getString("FOLDER"));
      tempStorage.setName(rs.getString("NAME"));
      tempStorage.setDeletionDate(rs.getDate("DELETION_DATE"));
      tempStorage.setTimestamp(rs.getDate("TIMESTAMP"));
      // LENGTH is the alias given to LENGTH(DATAFILE) in both queries; getInt yields 0 when the
      // column is SQL NULL.
      tempStorage.setDataLength(rs.getInt("LENGTH"));
      tempStorage.setTimeStamp(rs.getTimestamp("TIMESTAMP"));
      return tempStorage;
    }
    
  }
  
  /**
   * Maps the query that includes DATAFILE; a NULL column gives a null data file rather than an
   * empty stream.
   */
  private static class TempStorageWithDataMapper implements RowMapper<TempStorage> {

    @Override
    public TempStorage mapRow(ResultSet rs, int rowNum) throws SQLException {
      TempStorage tempStorage= new TempStorage();
      tempStorage.setFolder(rs.getString("FOLDER"));
      tempStorage.setName(rs.getString("NAME"));
      tempStorage.setDeletionDate(rs.getDate("DELETION_DATE"));
      tempStorage.setTimestamp(rs.getDate("TIMESTAMP"));
      tempStorage.setDataLength(rs.getInt("LENGTH"));
      // read now: the result set is closed once the row is mapped
      byte[] data = rs.getBytes("DATAFILE");
      tempStorage.setDataFile(data == null ? null : new ByteArrayInputStream(data));
      tempStorage.setTimeStamp(rs.getTimestamp("TIMESTAMP"));
      return tempStorage;
    }
    
  }
}
