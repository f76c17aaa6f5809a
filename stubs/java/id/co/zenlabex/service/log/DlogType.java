/*
 * Replacement for the maker's persistence service (a separate server): entity of MWLOG.DLOG_TYPE,
 * the type of a logged message, keyed by its code (e.g. iso-8583-syb).
 */
package id.co.zenlabex.service.log;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "DlogType")
@Table(schema = "MWLOG", name = "DLOG_TYPE")
public class DlogType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private String type;

	public String getType() {
		return type;
	}
}
