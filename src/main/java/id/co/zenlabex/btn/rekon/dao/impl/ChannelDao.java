/*
 * Reads channel rows from the MWRECON.CHANNEL table through Spring JDBC and turns each row into a
 * Channel with one shared row mapper. The constructor wires the injected data source into the
 * inherited DAO support and into a named-parameter template, which both queries use. One query
 * lists the channels whose status is 1, and the other loads a single channel by its primary key.
 */
package id.co.zenlabex.btn.rekon.dao.impl;

import id.co.zenlabex.btn.rekon.dao.IChannelDao;
import id.co.zenlabex.btn.rekon.domain.Channel;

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

@Repository("channelDao")
public class ChannelDao extends SimpleJdbcDaoSupport implements IChannelDao{
    protected final Log log = LogFactory.getLog(getClass());
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    
	@Autowired
	public ChannelDao(@Qualifier("dataSource") DataSource dataSource) {
		super.setDataSource(dataSource);
		namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	
	@Override
	public List<Channel> getActiveChanels() {
		String sql = "SELECT * FROM MWRECON.CHANNEL WHERE CHANNELSTATUS = :CHANELSTATUS";
		Map namedParameters = new HashMap();
		// Status 1 is the value treated as active; the map key must match the :CHANELSTATUS
		// placeholder, which is spelled the same way in the SQL.
		namedParameters.put("CHANELSTATUS", 1);
		return namedParameterJdbcTemplate.query(sql, namedParameters, new ChannelMapper());
	}
	
	@Override
	public Channel getChannelById(int channel) {
		String sql = "SELECT * FROM MWRECON.CHANNEL WHERE CHANNEL_PK = :CHANNELID";
		Map namedParameters = new HashMap();
		namedParameters.put("CHANNELID", channel);
		// queryForObject expects exactly one row, so an unknown id makes Spring throw
		// EmptyResultDataAccessException instead of returning null, and several matching rows also
		// throw.
		return namedParameterJdbcTemplate.queryForObject(sql, namedParameters, new ChannelMapper());
	}
	
	private static class ChannelMapper implements RowMapper<Channel>{

		@Override
		public Channel mapRow(ResultSet rs, int rowNum) throws SQLException {
			Channel channel = new Channel();
			// The primary key is read as a string, even though getChannelById takes it as an int.
			channel.setChannelId(rs.getString("CHANNEL_PK"));
			channel.setName(rs.getString("CHANNELNAME"));
			channel.setStatus(rs.getInt("CHANNELSTATUS"));
			
			return channel;
		}
	}

}
