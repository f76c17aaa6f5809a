/*
 * Loads report definitions for a channel from MWRECON.CHANNELREPORT, joined to MWAPP.ATTRIBUTE so
 * that a report's numeric TYPE column is matched through the attribute's NAME rather than
 * directly. A named-parameter template built in the constructor over the injected data source runs
 * the query. A static row mapper turns each row into a ChannelReport.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.IChannelReportDao;
import id.co.zenlabex.btn.rekon.domain.ChannelReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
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

@Repository("channelReportDao")
public class ChannelReportDao extends SimpleJdbcDaoSupport implements IChannelReportDao {
    protected final Log log = LogFactory.getLog(getClass());
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
	@Autowired
	public ChannelReportDao(@Qualifier("dataSource") DataSource dataSource) {
		super.setDataSource(dataSource);
		namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	public List<ChannelReport> getChannelReport(String channel, int type) {
		// The type argument is compared with A.NAME, not with CR.TYPE: a report is returned when
		// its TYPE equals the ID of an attribute whose NAME equals type.
		String sql = "SELECT CR.CHANNELREPORT_PK, CR.CHANNEL_FK, CR.REPORTNAME, CR.JRXML, CR.TYPE, CR.MODIFIED_BY, CR.TIMESTAMP FROM MWRECON.CHANNELREPORT CR INNER JOIN MWAPP.ATTRIBUTE A ON A.ID = CR.TYPE WHERE CR.CHANNEL_FK=:channel AND A.NAME=:type";
		Map namedParameters = new HashMap();
		namedParameters.put("channel", channel);
		namedParameters.put("type", type);
		// When nothing matches, the result is an empty list, not null.
		return namedParameterJdbcTemplate.query(sql, namedParameters, new ChannelReportMapper());
	}
	
	private static class ChannelReportMapper implements RowMapper<ChannelReport>{

		@Override
		public ChannelReport mapRow(ResultSet rs, int rowNum) throws SQLException {
			ChannelReport channelReport = new ChannelReport();
			channelReport.setId(rs.getLong("CHANNELREPORT_PK"));
			channelReport.setChannel(rs.getString("CHANNEL_FK"));
			channelReport.setName(rs.getString("REPORTNAME"));
			channelReport.setJrxml(rs.getString("JRXML"));
			channelReport.setType(rs.getInt("TYPE"));
			// getDate on the TIMESTAMP column yields a java.sql.Date.
			channelReport.setModifiedDate(rs.getDate("TIMESTAMP"));
			channelReport.setModifiedBy(rs.getString("MODIFIED_BY"));
			
			return channelReport;
		}
		
	}

}
