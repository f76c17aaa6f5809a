/*
 * Sets up log4j console logging at INFO level and builds a ReconSchedule and a fixed date for
 * manual reconciliation runs. Each private helper runs one fixed PRIMA process id, passing the
 * same date as start, end and file date, and prints what ManualReconAction returns.
 */
package id.co.zenlabex.btn.rekon.test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestReconPrimaProc {

	public static void main(String[] args) {
		try {
            BasicConfigurator.configure();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
        // BasicConfigurator leaves the root logger at DEBUG, so this setting stops DEBUG output
        // from reaching the console.
        Logger.getRootLogger().setLevel( Level.INFO );
        
        
		ReconSchedule recon = new ReconSchedule();
		
		String date = "";
		date = "2011-07-02";
	}
	
	private static void primaProc(ReconSchedule recon, String date){
		System.out.println(recon.ManualReconAction("PRIMA_PROC", date, date, date));
	}
	
	private static void btnPrimaProc(ReconSchedule recon, String date){
		System.out.println(recon.ManualReconAction("BTN_PRIMA_PROC", date, date, date));
	}
	
	private static void primaCompareProc(ReconSchedule recon, String date){
		System.out.println(recon.ManualReconAction("PRIMA_COMPARE_PROC", date, date, date));
	}

	private static void primaPrintProc(ReconSchedule recon, String date){
		System.out.println(recon.ManualReconAction("PRIMA_PRINT_PROC", date, date, date));
	}


}
