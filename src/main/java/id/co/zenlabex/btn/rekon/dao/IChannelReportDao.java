/*
 * Contract for fetching the report definitions of one channel for a given type.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.ChannelReport;

import java.util.List;

public interface IChannelReportDao {
	List<ChannelReport> getChannelReport(String channel, int type);
}
