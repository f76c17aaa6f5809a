/*
 * Looks up the newest FTP-type activity log entry whose description ends with a given key, reading
 * mwlog.LOG_ACTIVITY through the data source qualified as mwlogDataSource. A named-parameter
 * template built in the constructor runs the query. A static row mapper turns the row into a
 * LogActivity and carries the activity date both as a Calendar and as formatted text. When no row
 * matches, the caller gets null instead of an exception.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.ILogActivityDao;
import id.co.zenlabex.btn.rekon.domain.LogActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

@Repository("logActivityDao")
public class LogActivityDao extends SimpleJdbcDaoSupport implements ILogActivityDao {
	
    protected final Log log = LogFactory.getLog(getClass());
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
	@Autowired
    public LogActivityDao(@Qualifier("mwlogDataSource")DataSource dataSource) {
		super.setDataSource(dataSource);
		namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

    private static class LogActivityMapper implements RowMapper<LogActivity> {

		@Override
		public LogActivity mapRow(ResultSet rs, int rowNum) throws SQLException {
			LogActivity log = new LogActivity();
			// A formatter is built for each row because SimpleDateFormat instances are not
			// thread-safe, so it must not become a shared static without synchronization.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Calendar c = Calendar.getInstance();
			// A null ACTIVITY_DATE would fail here.
			c.setTime(rs.getTimestamp("ACTIVITY_DATE"));
			
			log.setActivityDate(c);
			log.setId(rs.getLong("ID"));
			log.setUser(rs.getString("USER"));
			log.setIp(rs.getString("IP"));
			log.setDesc(rs.getString("DESC"));
			log.setType(rs.getString("TYPE"));
			log.setBiller(rs.getString("BILLER"));
			log.setName(rs.getString("NAME"));
			log.setFromApp(rs.getString("FROM_APP"));
			// The text form uses the same instant as the Calendar set above, in yyyy-MM-dd
			// HH:mm:ss layout.
			log.setDateString(sdf.format(c.getTime()));
			
			return log;
		}
	}

	@Override
	public LogActivity findLogActivityByDesc(String key) {
		LogActivity log = null;
		String type = "FTP";
		// ORDER BY ID DESC with FETCH FIRST ROWS ONLY keeps only the highest-ID match, so
		// queryForObject sees at most one row.
		String sql = "SELECT * FROM mwlog.LOG_ACTIVITY WHERE TYPE=:TYPE AND DESC LIKE :DESC ORDER BY ID DESC FETCH FIRST ROWS ONLY";
		Map namedParameters = new HashMap();
		namedParameters.put("TYPE", type);
		// The leading % makes this a suffix match: key X matches any description ending in X, and
		// any % or _ inside key also acts as a wildcard.
		namedParameters.put("DESC", "%" + key);
		// EmptyResultDataAccessException on zero rows is swallowed, so the method returns the
		// initial null.
		try{
			log = namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new LogActivityMapper());
		}catch(EmptyResultDataAccessException e){
			
		}
		
		return log;
	}

}
