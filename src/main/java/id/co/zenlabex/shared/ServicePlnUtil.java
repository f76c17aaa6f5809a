/*
 * Caches the SOAP port and server values in static fields, resolving each from a JNDI environment
 * name on its first get. Each setter fills its value only while it is still null, so the first
 * lookup or set wins for the life of the class.
 */
package id.co.zenlabex.shared;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicePlnUtil {
	private static String	port;
	private static String	server;
	protected static Log	logs	= LogFactory.getLog(ServicePlnUtil.class);

	public static String getPort() throws NamingException {
		if (port == null) {
			InitialContext ic = new InitialContext();

			// If the name cannot be resolved, lookup throws NamingException, port stays null and
			// the next call tries again.
			port = (String) ic.lookup("ENV/WMB_SOAP_PORT");
		}
		 // Logs on every call, including when the cached value is returned.
		 logs.info("port [][][][]"+port);

		return port;
	}

	public static void setPort(String wsPort) {
		if (port == null) {
			port = wsPort;
		}
	}

	public static String getServer() throws NamingException {
		if (server == null) {
			InitialContext ic = new InitialContext();

			server = (String) ic.lookup("ENV/WMB_SERVER");
		}
		 logs.info("server [][][][]"+server);

		return server;
	}

	public static void setServer(String wsServer) {
		if (server == null) {
			server = wsServer;
		}
	}

}
