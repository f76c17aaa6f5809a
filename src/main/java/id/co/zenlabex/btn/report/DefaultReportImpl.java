/*
 * Minimal report that only returns the parameter map it was built with. Its content list is null,
 * and its result-set and date methods do nothing.
 */
package id.co.zenlabex.btn.report;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

public class DefaultReportImpl implements ReportInt {

	private Map map;
	
	public DefaultReportImpl(Map map){
		this.map = map;
	}
	public List getListContent() {
		return null;
	}

	public Map getReportParam() {
		return map;
	}

	public void generateListContent(ResultSet rs) {
		
	}
	public void setDefaultParam(String startDate, String endDate) {
		
	}


}
