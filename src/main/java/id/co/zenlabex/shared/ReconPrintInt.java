package id.co.zenlabex.shared;

import java.util.Map;

public interface ReconPrintInt {

	/**
	 * Builds the print content map; the start and end dates come in as strings.
	 */
	public Map contentSet(Object object, String startDate, String endDate);
	
}
