/*
 * Fetches one stored file, with its contents, from MWTEMP.TEMPFILE by folder and file name, using
 * the data source qualified as mwtempDatasource. The named-parameter template from the constructor
 * runs the query. A static mapper copies the key, folder, name, insert date and the FILEDATA blob
 * into a TempFile. When no row matches, the result is null.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.ITempFileDao;
import id.co.zenlabex.btn.rekon.domain.TempFile;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("tempFileDao")
public class TempFileDao extends SimpleJdbcDaoSupport implements ITempFileDao {
    protected final Log log = LogFactory.getLog(getClass());
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
	@Autowired
    public TempFileDao(@Qualifier("mwtempDatasource")DataSource dataSource) {
		super.setDataSource(dataSource);
		namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	public TempFile searchByDirectoryAndFileName(String directory, String fileName) {
		log.info(directory);
		log.info(fileName);
		String sql = "SELECT * FROM MWTEMP.TEMPFILE WHERE FOLDER =:folder AND FILENAME=:fileName";
		Map namedParameters = new HashMap();
		namedParameters.put("folder", directory);
		namedParameters.put("fileName",fileName);
		try{
			// Only the empty case is caught; several matching rows still throw
			// IncorrectResultSizeDataAccessException to the caller.
			return namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new TempFileMapper());	
		}catch(EmptyResultDataAccessException e){
			return null;
		}
		
	}
	
	private static class TempFileMapper implements RowMapper<TempFile> {

		@Override
		public TempFile mapRow(ResultSet rs, int rowNum) throws SQLException {
			TempFile tempFile = new TempFile();
			tempFile.setId(rs.getLong("TEMPFILE_PK"));
			tempFile.setFolder(rs.getString("FOLDER"));
			tempFile.setFileName(rs.getString("FILENAME"));
			tempFile.setCreatedDate(rs.getDate("INSERTDATE"));
			tempFile.setCreatedDate(rs.getDate("INSERTDATE"));
			
			Blob fileDataBlob = rs.getBlob("FILEDATA");
			// The whole blob is read into memory; positions start at 1, and the int cast caps the
			// length at Integer.MAX_VALUE bytes.
			tempFile.setFileData(fileDataBlob.getBytes(1, (int) fileDataBlob.length()));
			
			return tempFile;
		}
		
	}

}
