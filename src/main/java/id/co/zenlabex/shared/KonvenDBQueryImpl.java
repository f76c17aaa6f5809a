/*
 * Turns each row of a JDBC result set into a map of fixed-width text fields for a conventional
 * reconciliation print. A static table gives the width of each known column. contentSet keeps only
 * the columns found there, pads or cuts each value to its width with fixValueLength, and gathers
 * the row maps in a list under the key linkedList. The date arguments are not used.
 */
package id.co.zenlabex.shared;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KonvenDBQueryImpl implements ReconPrintInt {

	private static Log log = LogFactory.getLog(KonvenDBQueryImpl.class);

	/**
	 * Maps column name to field width; lookups match the name exactly, case included, and A21 and
	 * A22 are absent, so those columns never reach the output.
	 */
	private static final Map<String, Integer> KONVEN_LENGTH = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

	public KonvenDBQueryImpl() {
		super();
	}
	
	static{
		KONVEN_LENGTH.put("A01", 4);
        KONVEN_LENGTH.put("A02", 3);
        KONVEN_LENGTH.put("A03", 10);
        KONVEN_LENGTH.put("A04", 10);
        KONVEN_LENGTH.put("A05",  6);
        KONVEN_LENGTH.put("A06", 12);
        KONVEN_LENGTH.put("A07", 16);
        KONVEN_LENGTH.put("A08",  4);
        KONVEN_LENGTH.put("A09", 20);
        KONVEN_LENGTH.put("A10",  3);
        KONVEN_LENGTH.put("A11", 6);
        KONVEN_LENGTH.put("A12", 16);
        KONVEN_LENGTH.put("A13", 10);
        KONVEN_LENGTH.put("A14", 40);
        KONVEN_LENGTH.put("A15", 13);
        KONVEN_LENGTH.put("A16",  1);
        KONVEN_LENGTH.put("A17", 11);
        KONVEN_LENGTH.put("A18", 40);
        KONVEN_LENGTH.put("A19", 20);
        KONVEN_LENGTH.put("A20", 13);
        KONVEN_LENGTH.put("A23",  4);		
	}
	
 @Override
 public Map contentSet(Object object, String startDate, String endDate) {
        Map result = new LinkedHashMap();
        // Anything other than a ResultSet yields an empty map.
        if (object instanceof ResultSet) {
        	List l = new LinkedList();
            ResultSet rs = (ResultSet) object;
            try {
            	    ResultSetMetaData rsMetaData = rs.getMetaData();
            	    int numberOfColumns = rsMetaData.getColumnCount();
            	    while (rs.next()) {
            	    	 Map m = new LinkedHashMap();
            	        
            	        for(int i = 1 ;i <= numberOfColumns;i++){
            	        	String column = rsMetaData.getColumnName(i);
            	        	Integer length = KONVEN_LENGTH.get(column);
            	        	String val = null;
            	        	//hasil query jika lengt!=null
            	        	if(length!=null){
            	        		val = fixValueLength(rs.getString(i), length); 
            	        		m.put(column, val);
            	        	}
            	        	
            	        
            	        }
            	        l.add(m);
            	        
            	    }
            	    result.put("linkedList", l);
            } catch (SQLException e) {
                log.error(e);
            }
        }

        return result;
    }
 
 /**
  * Cuts longer text and right-pads shorter text with spaces to exactly length characters. With
  * width 4, ABC becomes ABC plus one space, ABCDEFG becomes ABCD, and null becomes four spaces.
  */
 private String fixValueLength(String data, int length){
	 StringBuffer sb = new StringBuffer(data == null ? "" : data);
	 sb.setLength(Math.min(sb.length(), length));
	 int l = length - sb.length();
	 for (int i=0;i<l;i++){
		 sb.append(" ");
	 }
	 return sb.toString();
 }

}
