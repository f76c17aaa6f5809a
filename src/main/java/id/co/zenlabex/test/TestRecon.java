/*
 * Starts one manual reconciliation through ReconSchedule with a fixed code and three fixed date
 * strings.
 */
package id.co.zenlabex.test;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;

public class TestRecon {

	public static void main(String[] args) {
		
		ReconSchedule recon = new ReconSchedule();
		
		recon.ManualReconAction("HAJI_DEPAG", "2011-03-25", "2011-03-25", "2010-12-02");

	}

}
