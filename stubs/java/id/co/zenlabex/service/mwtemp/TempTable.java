/*
 * Replacement for the maker's persistence service (a separate server): entity of MWTEMP.TEMPTABLE,
 * with the columns that the token screen reads and writes.
 */
package id.co.zenlabex.service.mwtemp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity(name = "TempTable")
@Table(schema = "MWTEMP", name = "TEMPTABLE")
public class TempTable implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "TEMPTABLE_PK")
	private Long id;

	@Column(name = "CHANNEL_FK")
	private String channelFk;

	@Column(name = "A01")
	private String a01;

	@Column(name = "A02")
	private String a02;

	@Column(name = "A07")
	private String a07;

	@Column(name = "A09")
	private String a09;

	@Column(name = "A10")
	private String a10;

	@Column(name = "A15")
	private String a15;

	@Column(name = "A16")
	private String a16;

	@Column(name = "A17")
	private String a17;

	@Column(name = "A33")
	private String a33;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChannelFk() {
		return channelFk;
	}

	public void setChannelFk(String channelFk) {
		this.channelFk = channelFk;
	}

	public String getA01() {
		return a01;
	}

	public void setA01(String a01) {
		this.a01 = a01;
	}

	public String getA02() {
		return a02;
	}

	public void setA02(String a02) {
		this.a02 = a02;
	}

	public String getA07() {
		return a07;
	}

	public void setA07(String a07) {
		this.a07 = a07;
	}

	public String getA09() {
		return a09;
	}

	public void setA09(String a09) {
		this.a09 = a09;
	}

	public String getA10() {
		return a10;
	}

	public void setA10(String a10) {
		this.a10 = a10;
	}

	public String getA15() {
		return a15;
	}

	public void setA15(String a15) {
		this.a15 = a15;
	}

	public String getA16() {
		return a16;
	}

	public void setA16(String a16) {
		this.a16 = a16;
	}

	public String getA17() {
		return a17;
	}

	public void setA17(String a17) {
		this.a17 = a17;
	}

	public String getA33() {
		return a33;
	}

	public void setA33(String a33) {
		this.a33 = a33;
	}
}
