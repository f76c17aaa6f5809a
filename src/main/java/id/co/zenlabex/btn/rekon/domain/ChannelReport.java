/*
 * Carries one report definition of a channel as a mutable bean: a numeric id, the channel it
 * belongs to as text, a name, its jrxml, an integer type, and who changed it last and when.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Date;

/** A report of a channel: a row of MWRECON.CHANNELREPORT, its jrxml under WEB-INF. */
public class ChannelReport {

	private long id;
	/**
	 * Holds the channel only as a String, not as a Channel object, so nothing here checks that it
	 * exists.
	 */
	private String channel;
	private String name;
	private String jrxml;
	private int type;
	private Date modifiedDate;
	private String modifiedBy;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJrxml() {
		return jrxml;
	}

	public void setJrxml(String jrxml) {
		this.jrxml = jrxml;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Keeps the Date object the caller passes rather than a copy, so later changes to that object
	 * show here.
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
