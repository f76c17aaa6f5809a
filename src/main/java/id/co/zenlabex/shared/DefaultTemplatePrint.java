/*
 * Turns a JDBC ResultSet into a map whose single "linkedList" entry holds one ordered
 * column-to-text map per row. Reading the rows consumes the result set. Any other object gives an
 * empty map.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultTemplatePrint implements ReconPrintInt {

	private static Log log = LogFactory.getLog(DefaultTemplatePrint.class);
	
	public Map contentSet(Object object, String startDate, String endDate) {
		Map result = new LinkedHashMap();
		
			if (object instanceof ResultSet) {
				List l = new LinkedList();
				ResultSet rs = (ResultSet) object;
				try {
					ResultSetMetaData rsMetaData = rs.getMetaData();
					int numberOfColumns = rsMetaData.getColumnCount();
					while (rs.next()) {
						Map m = new LinkedHashMap();
						for (int i=1;i<=numberOfColumns;i++) {
							// Columns with the same name overwrite one another in the row map, and
							// the last one is kept.
							String column = rsMetaData.getColumnName(i);
							String val = rs.getString(i);
							// Null or blank values become empty, and every value then gets a
							// trailing space, so a null cell is stored as " " and "abc" as "abc ".
							if (val==null || "".equals(val.trim())) val = "";
							val+=" ";
							m.put(column, val);
						}
						l.add(m);
					}
					result.put("linkedList", l);
					
				} catch (SQLException e) {
					// A SQL error fails the print: no part of the rows is printed.
					log.error(e);
					throw new RuntimeException(e);
				}
			}
		
		log.info("result :: "+BeanUtil.dumpBean(result));
		return result;
	}
	
}
