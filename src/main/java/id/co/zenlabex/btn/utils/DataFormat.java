/*
 * Expands bracketed tags such as [ZL:5,3] in a text template into computed values. A tag whose
 * body holds another tag has the inner tag expanded first. A [QL:id] tag instead runs a stored SQL
 * query and repeats the text after the tag once per result row. formatString walks the tags,
 * getDataFormat computes each ordinary value, and getQueryLine or getQueryLine2 expand QL tags by
 * opening database connections through SQLConnection. SetData separately fills angle-bracket
 * placeholders from a 1-based array and quotes them. Every public method logs exceptions and
 * returns whatever text it had built by then, instead of throwing.
 */
package id.co.zenlabex.btn.utils;

import com.scupid.util.BeanUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataFormat {
	protected static Log log = LogFactory.getLog(DataFormat.class);
	
	/**
	 * Scans sText for tags but writes replacements into the copy s, so tag positions in sText stay
	 * valid while s changes; param is used only when a QL tag is met.
	 */
	public static String formatString(String sText, Map param){
		String	s = sText;
		String data="";
		String format = "";
		String dat="";
		String chk="";
		int start=0;
		int end=0;
		int start2=0;
		int end2=0;

		try{

			//Get Data Format [XX:data], resolving nested formats first
			
			for(;;){
				// Each search starts from the previous closing bracket, so tags are handled left
				// to right and each is visited once.
				start=sText.indexOf("[",end);
				if(start<0){
					break;
				}
				
				end=sText.indexOf("]",start);
				if(end>0){				
					// The two characters after "[" are the code and the body starts after the
					// colon; "[CR]" has end = start + 3, so it gets code "CR" and empty data.
					format=sText.substring(start + 1,start+ 3);
					if (end > start + 4) {
						data=sText.substring(start + 4, end);
						for(;;){							
							// A "[" before the current "]" means the tag holds a nested tag, as in
							// [RP:[CD:yyyyMMdd],10]; the loop repeats until no nested bracket is
							// left inside.
							start2=sText.indexOf("[",start + 4);
							
							if(start2<0 || start2>=end){
								break;
							}else{
								end2=sText.indexOf("]",end + 1);
								if(end2>0){
									// chk runs from the inner "[" to the first "]", which closes
									// the inner tag, so it is expanded with no params before the
									// outer tag is re-read.
									chk=sText.substring(start2+1, end);
									dat=formatString("[" + chk + "]");
									sText=sText.replace("["+chk+"]",dat);
									end=sText.indexOf("]",start);
									
									if(end>0){
										format=sText.substring(start + 1,start+ 3);
										if (end > start + 4) {
											data=sText.substring(start + 4, end);
										}else{
											data="";
										}
										
										s = s.replace("["+chk+"]",dat);
									
									}
									
								}else{
									// no closing bracket after the tag: leave it as it is
									break;
								}
								
								
							}
						}
						
					}else{
						data="";
					}
					
					// A QL tag replaces the whole result with the query output, so text before it
					// in s is not kept.
					if(format.equals("QL")){
						if(param!=null){
							// The text after the first "]" in sText is the row template handed to
							// the query expansion.
							s=getQueryLine(sText.substring(sText.indexOf("]")+ 1), data,param);	
						}else{
							s=getQueryLine(sText.substring(sText.indexOf("]")+ 1), data);
						}
						
					}else {
						//Get Normal Format
						s=getDataFormat(format,s,data);
					}
				}else{
					// an opening bracket with no closing one ends the tags
					break;
				}
								
			}
		}

		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		} 		

		// On an exception this returns s with only the tags handled so far replaced.
		return s;
	}
	/**
	 * Same expansion with no parameter map, so QL query lines get no [key] substitution.
	 */
	public static String formatString(String sText){
		return formatString(sText,null);
		
	}
	/**
	 * Same scan as the map version, except that QL tags are expanded with the start date, end
	 * date, file date and file name values through getQueryLine2; nested tags still use the
	 * one-argument form.
	 */
	public static String formatString(String sText,String sDate,String eDate,String fDate,String lFile){
		String	s = sText;
		String data="";
		String format = "";
		String dat="";
		String chk="";
		int start=0;
		int end=0;
		int start2=0;
		int end2=0;
		String[] dataarr =null;

		try{
			//Get Data Format [XX:data], resolving nested formats first
			
			for(;;){
				start=sText.indexOf("[",end);
				if(start<0){
					break;
				}
				
				end=sText.indexOf("]",start);
				if(end>0){								
					format=sText.substring(start + 1,start+ 3);
					if (end > start + 4) {
						data=sText.substring(start + 4, end);
						for(;;){							
							start2=sText.indexOf("[",start + 4);
							
							if(start2<0 || start2>=end){
								break;
							}else{
								end2=sText.indexOf("]",end + 1);
								if(end2>0){
									chk=sText.substring(start2+1, end);
									dat=formatString("[" + chk + "]");
									sText=sText.replace("["+chk+"]",dat);
									end=sText.indexOf("]",start);
									
									if(end>0){
										format=sText.substring(start + 1,start+ 3);
										if (end > start + 4) {
											data=sText.substring(start + 4, end);
										}else{
											data="";
										}
										
										s = s.replace("["+chk+"]",dat);
									
									}
									
								}else{
									// no closing bracket after the tag: leave it as it is
									break;
								}
								
								
							}
						}
						
					}else{
						data="";
					}
					
					if(format.equals("QL")){
					
						// The tag body (data) is the DataQuery key, and the text after the first
						// "]" is the row template.
						s=getQueryLine2(sText.substring(sText.indexOf("]")+ 1), data,sDate,eDate,fDate,lFile);
						
					}else {
						//Get Normal Format
						s=getDataFormat(format,s,data);
					}
				}else{
					// an opening bracket with no closing one ends the tags
					break;
				}
								
			}
		}

		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		} 		

		return s;
	}
	
	
	/**
	 * Each <...> segment is replaced by its quoted, trimmed text; if the segment holds an X
	 * followed by two digits, that marker is first replaced by data[n-1], for example <X02> with
	 * data {"a","b"} becomes the quoted result of formatString("b").
	 */
	public static String SetData(String sText, String[] data){
		String	s = sText;
		String sdata="";
		String dat="";
		String chk="";
		int start=0;
		int end=0;
		int chkid=0;

		try{		
			for(;;){
				start=sText.indexOf("<",end);
				if(start<0){
					break;
				}
				end=sText.indexOf(">",start);
				if(end>0){				
					sdata=sText.substring(start + 1,end);
					// The search for X starts at "<", so an X after the segment is ignored by the
					// check against end.
					chkid=sText.indexOf("X",start);
										
					if(chkid>0 && chkid<end){
						//getCurrent data format X01
						chk=sText.substring(chkid+1,chkid+3);
						int x=Integer.parseInt(chk);
						dat=sdata;
						
												
						// A non-numeric marker or an index past the array throws, which ends the
						// scan and leaves later segments untouched.
						dat=dat.replace("X"+chk, data[x-1]);
						dat=formatString(dat);
						s=s.replace("<"+sdata+">", Utils.Quote(dat.trim()));
						
					}else{
						s=s.replace("<"+sdata+">", Utils.Quote(sdata.trim()));
					}
				}else{
					break;
				}
			}
		}catch (Exception e)
		{
			log.error(e.getMessage(), e);
		} 		
				
		return s;
		
	}
	/**
	 * Maps a two-letter code to a value and replaces every exact occurrence of "[code:actVal]" in
	 * sString; an unknown code returns the text unchanged, which is why tags such as [SD] or query
	 * parameter keys survive formatString.
	 */
	private static String getDataFormat(String sID,String sString,String actVal){
		String s = sString;
		String[] arr =null;

		try {
			if(sID.equals("CD")){
				// Replaces the tag with the current date formatted by Utils.CurrentDate using the
				// pattern in the tag body.
				s=s.replace("[CD:"+actVal+"]", Utils.CurrentDate(actVal));
			}else if(sID.equals("DA")){
				arr=actVal.split(",");
				//[DA:2011/02/02,10,YYYY/MM/DD]		
				s=s.replace("[DA:"+actVal+"]", Utils.DateAdd(arr[0], Integer.parseInt(arr[1]),arr[2]));
			}else if (sID.equals("RS")){				
				//Get Data [RS:SpaceLength]
				//Example [RS:4] 			
				s=s.replace("[RS:"+actVal+"]", Utils.repeatSpace(Integer.parseInt(actVal)));
			}else if(sID.equals("CR")){
				// CR and PN tags take no body, so their literal text is replaced directly.
				s=s.replace("[CR]", "");
			}else if(sID.equals("SR")){
				arr=actVal.split(",");
								
				// [SR:-,3] becomes "---": the first field is repeated the number of times given by
				// the second.
				s=s.replace("[SR:"+actVal+"]",StringUtils.repeat(arr[0], Integer.parseInt(arr[1])));				
				
			}else if(sID.equals("PN")){
				s=s.replace("[PN]", "1");
			}else if(sID.equals("ZL")){
				arr=actVal.split(",");
				// [ZL:5,3] is replaced by Utils.zeroLeftPad("5", 3).
				s=s.replace("[ZL:"+actVal+"]", Utils.zeroLeftPad(arr[0],Integer.parseInt(arr[1])));
			}else if(sID.equals("RP")){
				//[RP:data,length]
				//Example : [RP:99992,12] -> "99992       " (padded right with spaces)
				arr=actVal.split(",");
				s=s.replace("[RP:"+actVal+"]", StringUtils.rightPad(arr[0],Integer.parseInt(arr[1])));
			}else if(sID.equals("LP")){
				//[LP:data,length]
				//Example : [LP:99992,12] -> "       99992" (padded left with spaces)
				arr=actVal.split(",");
				s=s.replace("[LP:"+actVal+"]", StringUtils.leftPad(arr[0],Integer.parseInt(arr[1])));
			}else if(sID.equals("LT")){
				//[LT:data,length]
				//Example : [LT:99992,12] -> 99992
				arr=actVal.split(",");
				s=s.replace("[LT:"+actVal+"]",StringUtils.left(arr[0],Integer.parseInt(arr[1])));
			}else if(sID.equals("DF")){
				//[DF:currentFormat,newFormat,date]
				//Example : [DF:rrrrmmdd,yyyymmdd,20120101] -> 20120101				
				arr=actVal.split(",");
				s=s.replace("[DF:"+actVal+"]",Utils.FormatDate(arr[0],arr[1],arr[2]));
			}else if(sID.equals("MD")){
				// Replaces the tag with Utils.MaxDate applied to the whole tag body.
				s=s.replace("[MD:"+actVal+"]", Utils.MaxDate(actVal));
			}else if(sID.equals("FN")){
				//Format Number
				arr=actVal.split(",");
				s=s.replace("[FN:"+actVal+"]",Utils.FormatNumberLocale(Long.parseLong(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2])));
			}else if(sID.equals("UN")){
				//UnFormat Number
				s=s.replace("[UN:"+actVal+"]",Utils.UnformatNumber(actVal));
			}else if(sID.equals("MP")){
				//Example :  [MP:1 * -1]
				//Example :  [MP:120 / 12]
				//Example :  [MP:120 - 12]
				s=s.replace("[MP:"+actVal+"]",String.valueOf(MathParser.processEquation(actVal)));
			}
			 
			
		} catch (Exception e) {
			
			log.error(e.getMessage(), e);
		}
		
		return s;
		
	}
	/**
	 * Looks up the DSN and query line for id, fills in nested tags and [key] parameters, runs the
	 * query on that DSN, and builds one formatted line per row, with lines separated by CRLF.
	 */
	private static String getQueryLine(String sText,String id,Map params){
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;;
		
		String s="";
		String strCode = "";
		String strData = "";
		String strRet="";
		String strSql="";
		int numberOfColumns=0;
		
		try {
			// The first eight characters of the text after the tag are dropped before it is used
			// as the row template.
			sText=sText.substring(8);
			//Get DB connection info and SQL Query Line 
			strSql = "SELECT b.DSN, a.QueryLine FROM MWRECON.DataQuery a join MWRECON.DBCONNECTION b " +
					"on a.DBCONNECTION_FK = b.DBCONNECTION_PK " +
					"WHERE DataQuery_PK=" + Utils.Quote(id);
			
			Map map = sqlConn.getConnectionAndQueryLine(strSql);
			
			log.info("<><><><>"+BeanUtil.dumpBean(map));
			//Replace Param before open connection
			strSql = (String) map.get("QUERYLINE");
			// Nested tags in the stored query are expanded before the parameter keys are replaced.
			strSql=formatString(strSql);
			log.info("strSql-before::"+strSql);
			if(params!=null){
				Iterator iter = params.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String)iter.next();
					// Only keys found in the query are replaced, and each value is quoted through
					// Utils.Quote.
					if(strSql.indexOf(key)>-1){
						strSql=strSql.replace("["+key+"]", Utils.Quote((String)params.get(key)));
					}
				} 
			}
			log.info("strSql-after::"+strSql);
			//Open Connection		
			conn = sqlConn.getConnection((String)map.get("DSN"));					
		
			//Begin Select Data
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			ResultSetMetaData rsMetaData = rs.getMetaData();
			numberOfColumns = rsMetaData.getColumnCount();			
		
			while (rs.next()) {
				// Each row starts again from the template; column i replaces the tag "A" plus i
				// padded by zeroLeftPad to width 2, so column 3 matches <A03>, and a null column
				// becomes empty.
				strRet=sText;
				//Length field start with 1 not 0
				for (int i = 1; i <= numberOfColumns; i++) {
					strCode = "A" + Utils.zeroLeftPad(String.valueOf(i), 2);
					strData = rs.getString(i);
					if(strData==null){
						strData="";
					}
					strRet = strRet.replace("<" + strCode + ">", strData);
				}
		
				s = s+formatString(strRet + "\r\n");
			}
			
			//remove trailing "\r\n"
			if (s.length() > 1) {
				// Every row added "\r\n", so any non-empty result ends in those two characters;
				// with no rows s stays empty.
				s = s.substring(0, s.length() - 2);
			}			
					
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
		}finally {
			// Runs on success and on failure; conn, stmt and rs may still be null here if the
			// lookup failed.
			sqlConn.closeConnection(conn, stmt, rs);			
		}

		return s;
		
	}
	
	/**
	 * QL expansion with no parameter map.
	 */
	private static String getQueryLine(String sText,String id){
		return getQueryLine(sText, id, null);
		
	}
	
	/**
	 * Like getQueryLine, but reads the query from the application database and fills [SD], [ED],
	 * [FD] and [LF]; returns an empty string when id has no DataQuery row.
	 */
	private static String getQueryLine2(String sText,String id,String sDate,String eDate,String fDate,String lFile){
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;;
		
		String s="";
		String strCode = "";
		String strData = "";
		String strRet="";
		String strSql="";
		int numberOfColumns=0;
		
		
	
		// Called outside the try, so sText must not be empty.
		if(sText.substring(0, 1).equals("]")){
		
			sText=sText.substring(1);
		}	
	
		try {
			
			//Get DB connection info and SQL Query Line 

			//Connect App Database
					
			strSql="SELECT a.QueryLine,b.DSN " +
				" FROM MWRECON.DataQuery a " +
				" JOIN MWRECON.DBConnection b ON a.DbConnection_FK=b.DbConnection_PK " +
				" WHERE a.DataQuery_PK=" + Utils.Quote(id);
			
			// The first connection is used only to read the query definition and the DSN of the
			// target database.
			conn = sqlConn.getConnApp();
			System.out.println("[[[[[[[[[[[[[[ conn getQueryLine2 : "+conn+" ]]]]]]]]]]]]]]]]]]]]]");
			stmt = conn.createStatement();
			rs= stmt.executeQuery(strSql);
			if (rs.next()){
				String dsn=rs.getString("DSN");
				strSql=rs.getString("QueryLine");
				
				// The date and file tags pass unchanged through formatString as unknown codes and
				// are replaced right after, with quoted values.
				strSql=formatString(strSql);
				strSql=strSql.replace("[SD]", Utils.Quote(sDate));
				strSql=strSql.replace("[ED]", Utils.Quote(eDate));
				strSql=strSql.replace("[FD]", Utils.Quote(fDate));
				strSql=strSql.replace("[LF]", Utils.Quote(lFile));
				
				
				log.info(strSql);
				
				//Open Connection (the app connection is done with)
				sqlConn.closeConnection(conn, stmt, rs);
				// The application connection is closed before the target connection is opened, so
				// only one is open at a time, and finally closes the second.
				conn = sqlConn.getConnection(dsn);
				
			
				//Begin Select Data
				stmt = conn.createStatement();
				rs = stmt.executeQuery(strSql);
				ResultSetMetaData rsMetaData = rs.getMetaData();
				numberOfColumns = rsMetaData.getColumnCount();			
			
				while (rs.next()) {
					strRet=sText;
					//Length field start with 1 not 0
					for (int i = 1; i <= numberOfColumns; i++) {
						strCode = "A" + Utils.zeroLeftPad(String.valueOf(i), 2);
						strData = rs.getString(i);
						if(strData==null){
							strData="";
						}
						strRet = strRet.replace("<" + strCode + ">", strData);
					}
			
					// Each row is formatted again, so tags produced by column values are expanded
					// too.
					s = s+formatString(strRet + "\r\n");
				}
				
				//remove trailing "\r\n"
				if (s.length() > 1) {
					s = s.substring(0, s.length() - 2);
				}
				
									
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
		}finally {
			sqlConn.closeConnection(conn, stmt, rs);
				
		
		}
		
		return s;
		
	}
	
	


	
}
