/*
 * Holds one record's reff, amount, jenis and optional state as strings; equality depends on reff
 * alone.
 */
package id.co.zenlabex.shared;

public class DepagData {
	private String reff;
	private String amount;
	private String jenis;
	private String state;
	
	public DepagData(String rf, String amt, String j, String st) {
		reff = rf;
		amount = amt;
		jenis = j;
		state = st;
	}
	
	/**
	 * This three-argument form leaves state null.
	 */
	public DepagData(String rf, String amt, String j) {
		reff = rf;
		amount = amt;
		jenis = j;
	}

	public String getState() { return state; }	
	public String getReff() { return reff; }

	public String getAmount() { return amount; }

	public String getJenis() { return jenis; }

	/**
	 * Two records are equal when their reff values match, whatever the other fields hold; a null
	 * reff on this object throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DepagData) {
			DepagData db = (DepagData)obj;
			if (getReff().equals(db.getReff())) return true;
		}
		return false;
	}
	
	public int hashCode() {
		// A constant hash stays consistent with equals, but it puts every record in the same hash
		// bucket.
		return 0;
	}	
}
