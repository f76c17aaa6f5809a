/*
 * Plain stand-in for the maker's AS400 biller service (a separate server): the one call that
 * CodexLoader.loadBiller makes.
 */
package id.co.zenlabex.service.as400;

public interface AS400ServiceInterface {

	BillerQuery[] queryBiller(String cfg, String filter);
}
