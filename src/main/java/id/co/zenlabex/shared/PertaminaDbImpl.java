/*
 * Copies rows from one database to another. The dsn1 query gets quoted start and end values in
 * place of <SD> and <ED>, and parameter values in place of [param_...] markers. Each result row
 * becomes a map from column name to its value passed through Util.sqlEscapeQuote. After the source
 * is closed, queryLine2 is compiled once as a Velocity template, merged with each row and passed
 * to setExecuteInsert with dsn2. Returns true on completion, even with no rows, and false after
 * any exception.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.utils.SQLConnection;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class PertaminaDbImpl implements UpdateDbInt {
	
	protected Log log = LogFactory.getLog(getClass());
	

	private static Map<String, String> MAPPING = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	static {
		 MAPPING.put("A01", "V1");
		 MAPPING.put("A02", "V3");
		 MAPPING.put("A03", "V4");
		 MAPPING.put("A04", "V5");
		 MAPPING.put("A05", "V6");
		 MAPPING.put("A06", "V7");
		 MAPPING.put("A07", "V9");
	}
	
	/* (non-Javadoc)
	 * @see id.co.zenlabex.shared.UpdateDbInt#updateDb(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	public boolean updateDb(String startDate,String endDate, String dsn1, String queryLine1,
			String dsn2, String queryLine2, Map parameter) {
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
        try {
            conn = sqlConn.getConnection(dsn1);
            stmt = conn.createStatement();
            
            // Dates are substituted before parameters, so a parameter value containing <SD> or
            // <ED> is left as is; parameter values get no surrounding quotes, so the query must
            // supply them.
            String sql = replaceStartAndEndDateAS400(queryLine1, startDate, endDate);
            sql = paramReplace(parameter,sql);
            
            log.info("sql :: " + sql);
            
            rs = stmt.executeQuery(sql);
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int numberOfColumns = rsMetaData.getColumnCount();
            List<Map<String, String>> list = new LinkedList<Map<String, String>>();
            String column;
            String data;
            log.info("iterate");
            while (rs.next()) {
            	Map<String, String> map = new LinkedHashMap<String, String>();
            	
                // Keys are column names exactly as the driver reports them, and the template must
                // use those names; a repeated name keeps the last value.
                for (int i = 1; i <= numberOfColumns; i++) {
                    column   = rsMetaData.getColumnName(i);
                    data = rs.getString(i);
                    // the values go into the insert SQL of queryLine2
                    map.put(column, Util.sqlEscapeQuote(data));
                }
                list.add(map);
            }
            log.trace("list " + BeanUtil.dumpBean(list));
            sqlConn.closeConnection(conn, stmt, rs);
            
            // With no rows the template is never built, so an invalid queryLine2 goes unnoticed
            // and the method still returns true.
            if (!list.isEmpty()){
            VelocityWrapper vw = new VelocityWrapper();
            vw.setType(VelocityFactory.DATABASE_TYPE);
            vw.setTemplatePath("PERTAMINA-"+System.currentTimeMillis());
            vw.setTemplate(queryLine2);
            log.trace("vw " + BeanUtil.dumpBean(vw));
            VelocityFactory vf = new VelocityFactory(vw);
            Template t = vf.getTemplate();
            Iterator<Map<String, String>> i = list.iterator();
            while (i.hasNext()) {
            	Map<String, String> map = i.next();
            	VelocityContext ctx = new VelocityContext(map);
                StringWriter sw = new StringWriter();
                t.merge(ctx, sw);
                log.trace("sw " + sw);
                sqlConn.setExecuteInsert(dsn2, sw.toString());
            }
            }

            return true;
        } catch (Exception e) {
            log.error(e);
            sqlConn.closeConnection(conn, stmt, rs);
            return false;
        }
	}

	/**
	 * Uses only keys containing param_ anywhere, each replacing its bracketed form literally, so
	 * key param_id with value 7 turns [param_id] into 7. A null value becomes the text null, and a
	 * non-String key throws ClassCastException, failing the run.
	 */
	private String paramReplace(Map parameters, String query) {
		Iterator iter= parameters.keySet().iterator();
		while (iter.hasNext()){
			String key = (String)iter.next();
			if (key.contains("param_")){
				Object obj= parameters.get(key);

				query =query.replace("["+key+"]", Util.sqlEscapeQuote(String.valueOf(obj)));
			}
		}
		return  query;
	}

	public boolean updateDb(String dateVariableSD, String dateVariableED,
			String dsn1, String queryLine1, String dsn2, String queryLine2) {
		// This overload performs no transfer and reports success.
		return true;
	}
	
	private String replaceStartAndEndDateAS400(String query
			, String sd, String ed) {
		// String.replace works literally at every occurrence; a null date becomes 'null' in
		// quotes.
		query = query.replace("<SD>", "\'" + Util.sqlEscapeQuote(String.valueOf(sd)) + "\'");
		query = query.replace("<ED>", "\'" + Util.sqlEscapeQuote(String.valueOf(ed)) + "\'");
		return query;
	}

}
