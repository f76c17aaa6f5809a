/*
 * Spring service that loads the "default.password" AppSetting row through the injected persistence
 * client and returns its value.
 */
package id.co.zenlabex.ePayment.service;

import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ePayment.AppSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service ("appSettingService")
public class AppSettingService implements IAppSettingService{
	private PersistanceServiceInterface psi;
	// Setter injection picks the "appDaoClient" bean; psi stays null until Spring calls this
	// method.
	@Autowired
	public void setPersistanceServiceInterface (@Qualifier("appDaoClient") PersistanceServiceInterface psi){
		this.psi = psi;
	}
	
	@Override
	public String getDefaultPassword() {
		try{
			AppSetting appSetting = (AppSetting) psi.queryById("hibernate-mwapp.cfg.xml", "AppSetting", "default.password", null);
			return appSetting.getSettingValue();
		}catch (Exception e){
			
			// Every failure is rethrown unchecked with its message and cause, including the
			// NullPointerException raised when the lookup yields null.
			throw new RuntimeException(e.getMessage(),e);
		}
	}

}
