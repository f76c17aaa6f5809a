/*
 * Carries one activity-log entry: who acted (user, ip), what was done (desc, type), for which
 * biller and name, from which application, and when.
 */
package id.co.zenlabex.btn.rekon.domain;

import java.util.Calendar;

/** A row of MWLOG.LOG_ACTIVITY, answered to the browser as JSON. */
public class LogActivity {

	private long id;
	/**
	 * Held as a Calendar rather than a Date, so it carries its time zone; the setter keeps the
	 * caller's object, not a copy.
	 */
	private Calendar activityDate;
	/**
	 * A separate text form of the date that this class never computes from activityDate, so the
	 * two can disagree unless the caller sets both.
	 */
	private String dateString;
	private String user;
	private String ip;
	private String desc;
	private String type;
	private String biller;
	private String name;
	/**
	 * The application the entry came from, free text with no fixed set of values here.
	 */
	private String fromApp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Calendar getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Calendar activityDate) {
		this.activityDate = activityDate;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBiller() {
		return biller;
	}

	public void setBiller(String biller) {
		this.biller = biller;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFromApp() {
		return fromApp;
	}

	public void setFromApp(String fromApp) {
		this.fromApp = fromApp;
	}
}
