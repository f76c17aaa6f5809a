/*
 * Holds one channel as a plain mutable bean with a text id, a name and an integer status, each
 * reached only through its getter and setter.
 */
package id.co.zenlabex.btn.rekon.domain;

/** A row of MWRECON.CHANNEL. */
public class Channel {

	private String channelId;
	private String name;
	/**
	 * The meaning of each status value is not set by this class.
	 */
	private int status;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
