package id.co.zenlabex.shared;

import java.util.Map;

public interface ReconPrintInt {

	/**
	 * Builds the print content map; the date and record count come in as strings.
	 */
	public Map contentSet(Object contentTextSet, String systemDate, String totalRecord);
	
}
