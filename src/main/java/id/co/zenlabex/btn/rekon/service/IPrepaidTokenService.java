package id.co.zenlabex.btn.rekon.service;

import id.co.zenlabex.btn.rekon.domain.PrepaidToken;

/**
 * 
 * Interface for Prepaid Token Service
 */
public interface IPrepaidTokenService {
	/**
	 * 
	 * @param accountNumber
	 * @param meterNumber
	 * @param refNumber
	 * @return Token object
	 * @see id.co.zenlabex.btn.rekon.domain.PrepaidToken
	 */
	public PrepaidToken search(String accountNumber, String meterNumber, String refNumber);
}
