package id.co.zenlabex.btn.utils;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents database connection object
 *
 */

public class DBConnection {
	
	

	protected static Log log = LogFactory.getLog(DBConnection.class);
	private String JDBCDriver="com.ibm.db2.jcc.DB2Driver";
	private String JDBCUrl="jdbc:db2://127.0.0.1:50000/MWAPP";
	private String LoginName="db2admin";
	private String Password="CHANGE_ME";

	/**
	 * Loads the driver and opens a connection
	 * @param JDBCDriver JDBC Driver
	 * @param JDBCUrl JDBC URL
	 * @param LoginName
	 * @param Password
	 */
	
	
	public  Connection getConnection(String JDBCDriver,String JDBCUrl,String LoginName, String Password) throws Exception{
		// This method does not read the instance fields; callers pass them in, e.g.
		// getConnection(getJDBCDriver(), getJDBCUrl(), getLoginName(), getPassword()). The caller
		// owns the returned connection and must close it.
		log.info("begin load driver");
		// Loading the class by name lets the driver register with DriverManager; an unknown name
		// throws ClassNotFoundException before any connect attempt.
		Class.forName(JDBCDriver);  
		log.info("end begin load driver");
		log.info("begin connect to: "+JDBCUrl + " with user: "+LoginName);

	    Connection conn = DriverManager.getConnection(JDBCUrl,LoginName,Password);
	    log.info("end connect to: "+JDBCUrl + " with user: "+LoginName);
	    return conn;
	}
	/**
	 * Gets JDBC Driver
	 * @return String
	 */
	public String getJDBCDriver() {
		return JDBCDriver;
	}

	/** Sets JDBC Driver
	 * @param jDBCDriver
	 */
	public void setJDBCDriver(String jDBCDriver) {
		JDBCDriver = jDBCDriver;
	}

	/** Gets JDBC Connection URL
	 * @return String
	 */
	public String getJDBCUrl() {
		return JDBCUrl;
	}

	/** Sets Database Connection URL
	 * @param jDBCUrl
	 */
	public void setJDBCUrl(String jDBCUrl) {
		JDBCUrl = jDBCUrl;
	}

	/** Gets Database login name
	 * @return String
	 */
	public String getLoginName() {
		return LoginName;
	}

	/** Sets Database Login name
	 * @param loginName
	 */
	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	/**Gets Database Password
	 * @return String
	 */
	public String getPassword() {
		return Password;
	}

	/** Sets Database Password
	 * @param password
	 */
	public void setPassword(String password) {
		Password = password;
	}
}
