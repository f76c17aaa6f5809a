/*
 * Contract for finding a single activity log entry by a description key.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.LogActivity;

public interface ILogActivityDao {
	LogActivity findLogActivityByDesc(String key);
}
