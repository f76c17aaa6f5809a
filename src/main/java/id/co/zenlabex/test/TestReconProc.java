/*
 * Turns on log4j console output at TRACE, including the Commons Net FTP loggers, then starts one
 * manual reconciliation through ReconSchedule with a fixed code and three equal dates.
 */
package id.co.zenlabex.test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestReconProc {

	public static void main(String[] args) {
		
		BasicConfigurator.configure();
		// Change root logging level to TRACE
		Logger.getRootLogger().setLevel(Level.TRACE);

		// Levels set on a named logger take precedence over the root level.
		Logger.getLogger("org.apache.commons.net.ftp.FTPClient").setLevel(Level.TRACE); 
		Logger.getLogger("org.apache.commons.net.ftp.FTP").setLevel(Level.TRACE); 
		Logger.getLogger("org.apache.commons.net.ftp.FTPReply").setLevel(Level.TRACE); 

		ReconSchedule recon = new ReconSchedule();
		recon.ManualReconAction("HAJ_DEPAG_PROC", "2011-03-25", "2011-03-25", "2011-03-25");

	}

}
