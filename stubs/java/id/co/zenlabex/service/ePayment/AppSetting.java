/*
 * Replacement for the maker's persistence service (a separate server): entity of MWBP.APP_SETTING.
 */
package id.co.zenlabex.service.ePayment;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "AppSetting")
@Table(schema = "MWBP", name = "APP_SETTING")
public class AppSetting implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CODE")
	private String code;

	@Column(name = "SETTING_VALUE")
	private String settingValue;

	public String getSettingValue() {
		return settingValue;
	}
}
