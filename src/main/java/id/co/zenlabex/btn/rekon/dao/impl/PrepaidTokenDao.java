/*
 * Finds one prepaid token record in mwlog.dlog by matching the account, meter and reference
 * numbers against columns V_1 to V_3. It uses the data source qualified as mwlogDataSource and the
 * SimpleJdbcTemplate inherited from the DAO support. The static mapper copies the first four
 * generic columns and the timestamp into a PrepaidToken.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.IPrepaidTokenDao;
import id.co.zenlabex.btn.rekon.domain.PrepaidToken;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("prepaidTokenDao")
public class PrepaidTokenDao extends SimpleJdbcDaoSupport implements IPrepaidTokenDao {
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	@Autowired
	public PrepaidTokenDao(@Qualifier("mwlogDataSource") DataSource dataSource) {
		super.setDataSource(dataSource);
	}

	@Override
	public PrepaidToken search(String accountNumber, String meterNumber,
			String refNumber) {
		// queryForObject below throws when no row or several rows match, so a failed lookup
		// reaches callers as an exception, not as null.
		logger.info("Getting products!");
		// The row of the account, meter and reference (V_1 to V_3, as the mapper reads them).
		return getSimpleJdbcTemplate().queryForObject("select * from mwlog.dlog where V_1 = ? and V_2 = ? and V_3 = ?", new PrepaidTokenMapper(),
				accountNumber, meterNumber, refNumber);
	}
	
	

	private static class PrepaidTokenMapper implements RowMapper<PrepaidToken>{

		@Override
		public PrepaidToken mapRow(ResultSet rs, int rowNum) throws SQLException {
			PrepaidToken token = new PrepaidToken();
			token.setAccountNumber(rs.getString("V_1"));
			token.setMeterNumber(rs.getString("V_2"));
			token.setRefNumber(rs.getString("V_3"));
			// The token is read from V_4, the column after the three search keys.
			token.setToken(rs.getString("V_4"));
			token.setDate(rs.getDate("TIMESTAMP"));
			return token;
		}
		
	}

}
