/*
 * Replacement for the maker's persistence service (a separate server): hands out the clients.
 */
package id.co.zenlabex.service;

import javax.servlet.ServletContext;

import id.co.zenlabex.service.as400.AS400ServiceInterface;
import id.co.zenlabex.service.as400.BillerQuery;

public class ServiceUtil {

	private static final PersistanceServiceInterface DAO_CLIENT = new HibernatePersistanceService();

	public static PersistanceServiceInterface getDaoClient(ServletContext ctx) {
		return DAO_CLIENT;
	}

	/** Plain stand-in for the AS400 biller service: it knows no billers. */
	public static AS400ServiceInterface getAS400Client(ServletContext ctx) {
		return new AS400ServiceInterface() {
			public BillerQuery[] queryBiller(String cfg, String filter) {
				return new BillerQuery[0];
			}
		};
	}
}
