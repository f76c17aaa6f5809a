/*
 * Replacement for the maker's persistence service (a separate server): entity of MWAPP.SYS_PARAM.
 */
package id.co.zenlabex.service.mwapp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity(name = "SysParam")
@Table(schema = "MWAPP", name = "SYS_PARAM")
@IdClass(SysParam.class)
public class SysParam implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "NAME")
	private String name;

	@Id
	@Column(name = "CODE")
	private String code;

	@Column(name = "PARAM_VALUE")
	private String paramValue;

	public String getParamValue() {
		return paramValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SysParam && String.valueOf(name).equals(((SysParam) o).name)
				&& String.valueOf(code).equals(((SysParam) o).code);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode() * 31 + String.valueOf(code).hashCode();
	}
}
