/*
 * Contract for looking up one prepaid token by account, meter and reference numbers.
 */
package id.co.zenlabex.btn.rekon.dao;

import id.co.zenlabex.btn.rekon.domain.PrepaidToken;

public interface IPrepaidTokenDao {
	PrepaidToken search(String accountNumber, String meterNumber, String refNumber);
}
