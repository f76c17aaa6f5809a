/*
 * Reads one SysParam value by code through the given persistence service with the
 * hibernate-mwapp.cfg.xml configuration.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.mwapp.SysParam;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysParamUtil {

	protected static Log log = LogFactory.getLog(SysParamUtil.class);

	/**
	 * Get Param Value
	 */
	public static String getParamValue(PersistanceServiceInterface psi,
			String code) throws Exception {
		String value = null;
		try {
			if (!Util.isNullOrEmpty(code)) {

				// Returns null when Util.isNullOrEmpty reports the code empty or no SysParam
				// matches; any failure comes back as a RuntimeException carrying the cause.
				String sysParam_filterStr = "code=" + code;
				SysParam sysParam = (SysParam) psi.queryUnique(
						"hibernate-mwapp.cfg.xml", "FROM SysParam WHERE code = :code",
						sysParam_filterStr);
				if (sysParam != null) {
					value = sysParam.getParamValue();
				}
			}

			return value;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
