package id.co.zenlabex.btn.rekon.service;

/**
 * 
 * Interface for Parsing Transaction Prepaid
 *
 */
public interface IPrepaidTransactionParser {
	/**
	 * method used to parse a prepaid transaction
	 * 
	 */
	void parse();
}
