/*
 * Contract for listing active channels and loading one channel by its numeric id.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.Channel;

import java.util.List;

public interface IChannelDao {
	List<Channel> getActiveChanels();
	Channel getChannelById(int channel);
}
