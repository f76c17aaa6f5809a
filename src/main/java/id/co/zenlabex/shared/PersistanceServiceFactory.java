/*
 * Hands out persistence clients from ServiceUtil, using the servlet context set beforehand through
 * setServletContext; both getters make the same call with that context.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PersistanceServiceFactory {
	private ServletContext servletContext;

	/**
	 * @param servletContext
	 *            the servletContext to set
	 */
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	private static Log log = LogFactory
			.getLog(PersistanceServiceFactory.class);

	public PersistanceServiceInterface getAppDaoClient() {

		PersistanceServiceInterface psi = null;
		try {

			// A lookup failure is logged and null is returned, so callers must check for null.
			psi = ServiceUtil.getDaoClient(servletContext);

		} catch (Exception e) {
			log.error(e.getMessage(), e);

		}

		return psi;
	}

	public PersistanceServiceInterface getConfigDaoClient() {
		PersistanceServiceInterface psi = null;
		try {

			psi = ServiceUtil.getDaoClient(servletContext);

		} catch (Exception e) {
			log.error(e.getMessage(), e);

		}
		return psi;
	}
}
