/*
 * Contract for reading the configured default password as a string.
 */
package id.co.zenlabex.ePayment.service;

public interface IAppSettingService {
	public String getDefaultPassword();
}
