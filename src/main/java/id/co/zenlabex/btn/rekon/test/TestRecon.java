/*
 * Command-line drivers that open the application's SQL connection and then start a manual
 * reconciliation through ReconSchedule. main runs one hard-coded process over a single fixed day.
 * main2 takes the process id and start date from its arguments. Any exception from either path is
 * logged and not rethrown.
 */
package id.co.zenlabex.btn.rekon.test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.utils.SQLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestRecon {
	
	/**
	 * Shared by both entry points, so a failure in either is logged under this class.
	 */
	protected static Log log = LogFactory.getLog(TestRecon.class);
	public static void main(String[] args) {
		try{
		SQLConnection sc = new SQLConnection();
		sc.initConnection();
		ReconSchedule recon = new ReconSchedule();
		String reconProcessId = "PLN_SYBDOWNLOAD";
	    String startDate = "2010-12-21";
	    String endDate = "2010-12-21";
	    String fileDate = "2010-12-21";
	    recon.ManualReconAction(reconProcessId, startDate, endDate, fileDate);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}
	public static void main2(String[] args) {
		String reconProcessId = "";
		String startDate = "";
		String endDate = "";
		String fileDate = "";
		try{
			SQLConnection sc = new SQLConnection();
			sc.initConnection();
			// With no arguments the prompt is printed only after the connection has been set up,
			// and no reconciliation runs.
			if(args.length == 0){
				System.out.println("Isi channel & reconType");
				return; 
			}
			reconProcessId = args[0];
			// Only the first two arguments are read, so endDate and fileDate always reach
			// ManualReconAction as empty strings.
			if(args.length > 1){
				startDate = args[1];
			}
			ReconSchedule recon = new ReconSchedule();
		    recon.ManualReconAction(reconProcessId, startDate, endDate, fileDate);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}
}
