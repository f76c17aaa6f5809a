/*
 * Replacement for the maker's persistence service (a separate server): entity of MWLOG.DLOG, a
 * logged message: its direction, type, the fields the token screen reads and the raw bytes.
 */
package id.co.zenlabex.service.log;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity(name = "Dlog")
@Table(schema = "MWLOG", name = "DLOG")
public class Dlog implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Column(name = "TIMESTAMP")
	@Temporal(TemporalType.TIMESTAMP)
	private Calendar timestamp;

	@Column(name = "DIR")
	private String dir;

	@ManyToOne
	@JoinColumn(name = "TYPE_DMD")
	private DlogType typeDmd;

	@Column(name = "V_3")
	private String v_3;

	@Column(name = "V_4")
	private String v_4;

	@Column(name = "V_7")
	private String v_7;

	@Column(name = "V_18")
	private String v_18;

	@Column(name = "V_26")
	private String v_26;

	@Column(name = "V_27")
	private String v_27;

	@Column(name = "V_28")
	private String v_28;

	@Column(name = "V_40")
	private String v_40;

	@Lob
	@Column(name = "RAW")
	private byte[] raw;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public DlogType getTypeDmd() {
		return typeDmd;
	}

	public void setTypeDmd(DlogType typeDmd) {
		this.typeDmd = typeDmd;
	}

	public String getV_3() {
		return v_3;
	}

	public void setV_3(String v_3) {
		this.v_3 = v_3;
	}

	public String getV_4() {
		return v_4;
	}

	public void setV_4(String v_4) {
		this.v_4 = v_4;
	}

	public String getV_7() {
		return v_7;
	}

	public void setV_7(String v_7) {
		this.v_7 = v_7;
	}

	public String getV_18() {
		return v_18;
	}

	public void setV_18(String v_18) {
		this.v_18 = v_18;
	}

	public String getV_26() {
		return v_26;
	}

	public void setV_26(String v_26) {
		this.v_26 = v_26;
	}

	public String getV_27() {
		return v_27;
	}

	public void setV_27(String v_27) {
		this.v_27 = v_27;
	}

	public String getV_28() {
		return v_28;
	}

	public void setV_28(String v_28) {
		this.v_28 = v_28;
	}

	public String getV_40() {
		return v_40;
	}

	public void setV_40(String v_40) {
		this.v_40 = v_40;
	}

	public byte[] getRaw() {
		return raw;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
}
