/*
 * Reads single values from the MWAPP.SYS_PARAM table by parameter code, using the data source
 * qualified as dataSource. Each getter runs the same select with a different CODE, maps the row
 * with the shared SysParamMapper and returns only its PARAM_VALUE. The deletion interval is also
 * parsed as an int. The codes used are REKON_REKENING_NUMBER, REKON_REKENING_OWNER and the
 * REPORT_DELETION_INTERVAL constant from the interface.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.ISysParamDao;
import id.co.zenlabex.btn.rekon.domain.SysParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository("sysParamDao")
public class SysParamDao extends SimpleJdbcDaoSupport implements ISysParamDao {
    protected final Log log = LogFactory.getLog(getClass());
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
	@Autowired
	public SysParamDao(@Qualifier("dataSource") DataSource dataSource) {
		super.setDataSource(dataSource);
		namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	
	private static class SysParamMapper implements RowMapper<SysParam> {

		@Override
		public SysParam mapRow(ResultSet rs, int rowNum) throws SQLException {
			SysParam sysParam = new SysParam();
			
			sysParam.setCode(rs.getString("CODE"));
			sysParam.setName(rs.getString("NAME"));
			sysParam.setParamValue(rs.getString("PARAM_VALUE"));
			sysParam.setDescription(rs.getString("DESCRIPTION"));
			sysParam.setModifiedBy(rs.getString("MODIFIED_BY"));
			sysParam.setTimeStamp(rs.getDate("TIMESTAMP"));
			
			return sysParam;
		}

	}

	@Override
	public String getRekonRekeningNumber() {
		String sql = "SELECT CODE, NAME, PARAM_VALUE, DESCRIPTION, MODIFIED_BY, TIMESTAMP FROM MWAPP.SYS_PARAM WHERE CODE = :CODE";
		Map namedParameters = new HashMap();
		namedParameters.put("CODE", "REKON_REKENING_NUMBER");
		// queryForObject needs exactly one row for the code, so a missing parameter throws
		// EmptyResultDataAccessException instead of returning null.
		SysParam sysParam = namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new SysParamMapper());
		// PARAM_VALUE is returned as stored, so a null column comes back as null.
		return sysParam.getParamValue();
	}

	@Override
	public String getRekonRekeningOwner() {
		String sql = "SELECT CODE, NAME, PARAM_VALUE, DESCRIPTION, MODIFIED_BY, TIMESTAMP FROM MWAPP.SYS_PARAM WHERE CODE = :CODE";
		Map namedParameters = new HashMap();
		namedParameters.put("CODE", "REKON_REKENING_OWNER");
		SysParam sysParam = namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new SysParamMapper());
		return sysParam.getParamValue();
	}

	@Override
	public int getSattlementReportDeleteInterval() {
		String sql = "SELECT CODE, NAME, PARAM_VALUE, DESCRIPTION, MODIFIED_BY, TIMESTAMP FROM MWAPP.SYS_PARAM WHERE CODE = :CODE";
		Map namedParameters = new HashMap();
		// The code comes from the interface constant, whose value is the same as its name.
		namedParameters.put("CODE", REPORT_DELETION_INTERVAL);
		SysParam sysParam = namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new SysParamMapper());
		// Integer.parseInt turns "30" into 30, but it throws NumberFormatException for a null,
		// blank or non-numeric value such as "30 days".
		return Integer.parseInt(sysParam.getParamValue());
	}

}
