/*
 * Looks up one application setting by its code through the persistence service and returns the
 * stored value. A null or empty code, or a code with no matching row, gives null. Any failure is
 * logged and rethrown unchecked.
 */
package id.co.zenlabex.shared;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ePayment.AppSetting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppSettingUtil {

	protected static Log log = LogFactory.getLog(AppSettingUtil.class);
	
	/**
	 * Untuk mendapatkan value dari suatu param code<br>
	 *
	 * @param psi PersistanceServiceInterface
	 * @param code parameter code yang dicari
	 *
	 */
	public static String getAppSettingValue(PersistanceServiceInterface psi, String code) throws Exception {
		
		String settingValue = null;
		try {
			if (code != null && !"".equals(code)) {
				AppSetting appSetting = (AppSetting) psi.queryById("hibernate-mwapp.cfg.xml", "AppSetting", code, null);
				if (appSetting != null) {
					settingValue = appSetting.getSettingValue();
				}
			}
			return settingValue;
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			// The original exception is kept as the cause, so callers get a RuntimeException even
			// though the method declares Exception.
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
}
