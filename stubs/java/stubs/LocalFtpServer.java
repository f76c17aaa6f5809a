/*
 * Stand-in for the FTP and FTPS servers of the bank's partners: Apache FtpServer on 127.0.0.1,
 * one user with a home folder, passive data connections on 127.0.0.1, and explicit TLS
 * (AUTH TLS, PBSZ, PROT P) with the self-signed keystore stubs/ftps-keystore.p12 when one is
 * given. The recon engine reaches it through MWRECON.ReconFTP rows that name 127.0.0.1 and its
 * port; for FTPS the engine's JVM trusts the keystore through -Djavax.net.ssl.trustStore.
 *
 * mvn -q compile exec:java -Dexec.mainClass=stubs.LocalFtpServer -Dexec.classpathScope=compile
 *     -Dexec.args="PORT USER PASSWORD HOME [KEYSTORE]"
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class LocalFtpServer {

	public static final String KEYSTORE_PASSWORD = "changeit";

	/** Starts the server; keystore null gives plain FTP. */
	public static FtpServer start(int port, String user, String password, File home, File keystore) throws FtpException {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		if (keystore != null) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystoreType("PKCS12");
			ssl.setKeystorePassword(KEYSTORE_PASSWORD);
			listener.setSslConfiguration(ssl.createSslConfiguration());
			listener.setImplicitSsl(false);
			data.setSslConfiguration(ssl.createSslConfiguration());
		}
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		account.setAuthorities(authorities);
		users.save(account);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File home = new File(args[3]);
		home.mkdirs();
		start(Integer.parseInt(args[0]), args[1], args[2], home, args.length > 4 ? new File(args[4]) : null);
		System.out.println("FTP server on 127.0.0.1:" + args[0] + ", user " + args[1] + ", home " + home.getAbsolutePath()
				+ (args.length > 4 ? ", explicit TLS" : ""));
	}
}
