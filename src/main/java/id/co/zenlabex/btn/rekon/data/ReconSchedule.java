/*
 * Runs reconciliation actions of a channel or of a process, dispatching each by its type number to
 * a ReconAction method such as FTP fetch, file-to-database load, join, compare or text print. run
 * reads every action of the channel given to the constructor, builds a cron pattern from each
 * action's start time and starts one cron4j scheduler per action. Each firing checks the schedule
 * type and, for types other than 1, today's calendar entry. The two manual methods run actions
 * immediately for a given date range and file date. The instance fields are shared by all these
 * methods and overwritten for each row read.
 */
package id.co.zenlabex.btn.rekon.data;

import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.btn.utils.Utils;

import it.sauronsoftware.cron4j.Scheduler;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReconSchedule implements Runnable {
	protected Log log = LogFactory.getLog(getClass());
	/**
	 * These are working values for the current row, written by the loops in run and in the manual
	 * methods; each scheduled task copies them when it is created.
	 */
	int reconTypeId;
	String reconActionId;
	int scheduleTypeId;
	/**
	 * Set only by the one-argument constructor; run binds it as the Channel_FK filter, while the
	 * manual methods never read it.
	 */
	String channelId;
	
	public ReconSchedule(){
		
	}
	
	public ReconSchedule(String channelId){
		this.channelId = channelId;			
	}
		
	public void run(){	
		SQLConnection sqlConn = new SQLConnection();	
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;		
		String startRecon ="";
		
		// The five cron fields are minute, hour, day of month, month and day of week, and at most
		// the first two are replaced from each row's StartRecon. aCron is reused across rows, so a
		// field a row does not supply keeps the value set by an earlier row.
		String cron = "* * * * *";
		String [] aCron = cron.split(" ");
		
		try {			
			String strSql = "SELECT a.ReconAction_PK,a.StartRecon,b.Name ReconType,c.Name ScheduleType "+
					" FROM MWRECON.ReconAction a "+
			        " JOIN MWAPP.Attribute b ON a.ReconType_FK=b.Id "+
			        " JOIN MWAPP.Attribute c ON a.ScheduleType_FK=c.Id "+
					" WHERE Channel_FK=?";
			
			conn = sqlConn.getConnApp();   
			PreparedStatement ps = conn.prepareStatement(strSql);
			stmt = ps;
			ps.setString(1, channelId);
		    rs = ps.executeQuery();	    
		        	    	    	    
		    System.out.println("----------------- strSql : run "+strSql);
		    
		    int ix=0;
		    for(; rs.next();ix++) {
		    	reconActionId = rs.getString("ReconAction_PK");
		    	reconTypeId = rs.getInt("ReconType");
		    	scheduleTypeId = rs.getInt("ScheduleType");
		    	
		    	startRecon = rs.getString("StartRecon"); 
		    	// StartRecon is "hour:minute"; fill the minute and hour fields of the cron pattern
		    	String[] aStartRecon = startRecon.split(":");
		    	if (aStartRecon.length > 0) {
		    		aCron[1] = aStartRecon[0];		    		
		    	}
		    	if (aStartRecon.length > 1){
		    		aCron[0] = aStartRecon[1]; 
		    	} 	    		   
		    		    	
		    	// For StartRecon "08:30", aCron[1] becomes "08" and aCron[0] becomes "30", giving
		    	// "30 08 * * *", which fires at 08:30 every day.
		    	cron = StringUtils.join(aCron, " ");
	    		log.info(cron);
		    		
		    	// Each row gets its own scheduler holding one task, started below and left running
		    	// after run returns, since nothing in this class stops it.
		    	Scheduler s = new Scheduler();		    	
		    	s.schedule(cron, new Runnable() {
		    	
		    	// this row's action, kept as the task is made: the loop goes on to the next rows
		    	String reconActionId = ReconSchedule.this.reconActionId;
		    	int reconTypeId = ReconSchedule.this.reconTypeId;
		    	int scheduleTypeId = ReconSchedule.this.scheduleTypeId;
		    	ReconAction recData = new ReconAction();
		    	  	    
		    	public void run() {
		    		boolean isRecon = false;
		    		// Schedule type 1 runs on every firing without any calendar lookup.
		    		if (scheduleTypeId == 1) {
		    			isRecon = true;
		    		}else {  // run only when today is listed in the action's schedule
		    			String strSql="SELECT COUNT(a.ReconSchedule_PK)  FROM MWRECON.ReconSchedule a "
		    					+" JOIN CalendarDate b ON a.CalendarDate_FK=b.CalendarDate_PK "
		    					+" WHERE a.ReconAction_FK="+reconActionId
		    					+" AND b.CalendarDate="+Utils.Quote(Utils.CurrentDate("yyyy-MM-dd"));
		    			// The scalar query returns the count as text, which is parsed here; a
		    			// count of 2 for today gives isRecon true, and 0 skips this firing.
		    			int dataExist = Integer.parseInt(new SQLConnection().setExecuteScalar(strSql));
		    			isRecon = dataExist > 0;		    				    					
		    		}
		    		
		    		if (!isRecon)
		    			return;
		    		
		    		// Types outside 1 to 5 do nothing on a scheduled firing, and the boolean
		    		// results of the ReconAction calls are not checked.
		    		if (reconTypeId == 1) { //FTP
		    			recData.connectFTP(reconActionId);	
					} else if (reconTypeId == 2) { //UpdateFile2Db
						recData.fileDb(reconActionId);
					} else if (reconTypeId == 3) { //JoinFile
						recData.joinFile(reconActionId);
					}else if (reconTypeId == 4) { //CompareFile
						recData.compareFile(reconActionId);
					}else if (reconTypeId == 5) {
						recData.printText(reconActionId);
					}					
		    	}
		    	});
		    	
		    	s.start();

		    }
		    System.out.println("result : run "+ix+" record");
		}
		catch(Exception e) {
			// A failure in the query or while scheduling a row is only logged; schedulers already
			// started for earlier rows keep running.
			log.error(e.getMessage(),e);
		}
		finally {			
			sqlConn.closeConnection(conn, stmt, rs);	
		}
	}
	
	/**
	 * Delegates to the five-argument form with no map, so ReconAction is built from the three date
	 * strings alone.
	 */
	public boolean ManualReconAction(String reconProcessId,String startdate,String endDate,String fileDate) {
		return ManualReconAction(reconProcessId,startdate,endDate,fileDate,null);
	}
	
	/**
	 * Runs every active action of one reconciliation process in ReconStep order for the given
	 * dates. Each branch requires isOK, so after the first step that returns false no later step
	 * runs and no activity is logged. A thrown exception is logged and rethrown as
	 * RuntimeException. The result is the final isOK.
	 */
	public boolean ManualReconAction(String reconProcessId,String startdate,String endDate,String fileDate, Map map) {
		SQLConnection sqlConn = new SQLConnection();	
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;		
		boolean isOK = true;
		
		String channelName = "";
		String reconProcess ="";
		String reconDesc = "";
		String reconType ="";
		
		try {	
			ReconAction recData = null;
			if (map == null)
				recData = new ReconAction(startdate,endDate,fileDate);
			else
				recData =new ReconAction(startdate,endDate,fileDate,map);
											
			String strSql = "SELECT a.ChannelName,b.ReconProcess,c.ReconAction_PK,d.Name AS ReconType,c.ReconDesc " +
					" FROM MWRECON.Channel a "+
			        " JOIN MWRECON.ReconProcess b ON a.Channel_PK=b.Channel_FK "+
			        " JOIN MWRECON.ReconAction c ON b.ReconProcess_PK=c.ReconProcess_FK "+
			        " JOIN MWAPP.Attribute d ON c.ReconType_FK=d.Id "+
			        " WHERE c.ActionStatus=1 AND b.ReconProcess_PK=?"+
			        " ORDER BY c.ReconStep";
			log.info(strSql);
		     	    	    	    
		    System.out.println("----------------- strSql : ManualReconAction "+strSql);
		    
		    conn = sqlConn.getConnApp();
			PreparedStatement ps = conn.prepareStatement(strSql);
			stmt = ps;
			ps.setString(1, reconProcessId);
		    rs = ps.executeQuery();
		    		    
            int ix=0;
		    for(; rs.next();ix++) {
		             
		    	reconActionId = rs.getString("ReconAction_PK");
		    	reconTypeId = rs.getInt("ReconType");
		    	channelName = rs.getString("ChannelName");
		    	reconProcess = rs.getString("ReconProcess");
		    	reconDesc = rs.getString("ReconDesc");
		    	
		    	log.info("===== START OF " +reconDesc+" "+reconTypeId+" =====");		    	
		    	// The FTP and FTPS branches set isOK back to true after the call, so their outcome
		    	// never stops the later steps.
		    	if (isOK && reconTypeId == 1) { //FTP
		    		isOK = recData.connectFTP(reconActionId);
		    		isOK = true;		    		
		    		reconType = "FTP";
		    	} else if (isOK && reconTypeId == 2) { //UpdateFile2Db
		    		isOK = recData.fileDb(reconActionId);
		    		reconType = "UpdateFile2Db";
		    	} else if (isOK && reconTypeId == 3) { //JoinFile
		    		isOK = recData.joinFile(reconActionId);  
		    		reconType = "JoinFile";
		    	}else if (isOK && reconTypeId == 4) { //CompareFile
					isOK = recData.compareFile(reconActionId);  
					reconType = "CompareFile";
				} else if (isOK && reconTypeId == 5) { //Print Text File
					isOK = recData.printText(reconActionId);
					reconType = "PrintText";
				}else if (isOK && reconTypeId == 6) { //UpdateDb
		    		isOK = recData.updateDb(reconActionId);		
		    		reconType = "UpdateDb";
		    	}else if (isOK && reconTypeId == 8) { //FTPS
					isOK = recData.connectFTPS(reconActionId);
					isOK = true;
					reconType = "FTPS";
				}
		    	
		    	// A type with no branch here, such as 7, leaves isOK unchanged, so the row is
		    	// still logged with the reconType left over from the earlier step.
		    	if (isOK) 
		    		insertActivity(channelName,reconType,reconProcess,reconDesc+" "+recData.fileList.toString());
		    		
		    	
		    	log.info("===== END OF " +reconDesc+" =====");
		    		
		    }
		    System.out.println("result : run "+ix+" record");		    
		}
		catch(Exception e) {
			log.error(e.getMessage(),e);	
			throw new RuntimeException(e.getMessage(),e);
		}
		finally {	
			sqlConn.closeConnection(conn, stmt, rs);	
		}
		
		return isOK;
	}
	
	/**
	 * Writes one MWLOG.LOG_ACTIVITY row through the log connection, with user SYSTEM because
	 * callerPrincipal is null, the local host address as IP, and FROM_APP set to RECON. Any error,
	 * including a local host that cannot be resolved, is logged and swallowed.
	 */
	private void insertActivity(String channelName,String reconType, String reconProcess,String reconDesc) {
		SQLConnection sqlConn = new SQLConnection();	
		try {
			// Descriptions longer than 255 characters are cut to their first 254, so a
			// 300-character text is stored as 254 characters.
			if (reconDesc.length() > 255)
				reconDesc = reconDesc.substring(0, 254);
			
			String callerPrincipal = null;			
			String strSql = "INSERT INTO MWLOG.LOG_ACTIVITY(USER,ACTIVITY_DATE,IP,DESC,TYPE,BILLER,NAME,FROM_APP)"+
				    " VALUES ("+Utils.Quote(callerPrincipal == null ?  "SYSTEM" : callerPrincipal)+
				    ",CURRENT_TIMESTAMP,"+Utils.Quote(InetAddress.getLocalHost().getHostAddress()) +
				    ","+Utils.Quote(reconDesc)+","+Utils.Quote(reconType)+","+Utils.Quote(channelName)+","+Utils.Quote(reconProcess) +",'RECON')"; 
			System.out.println("----------------- strSql "+strSql);
			log.info(strSql);			
			boolean isOk = sqlConn.setExecuteUpdate(sqlConn.jdbcLog, strSql);
			log.info("done insert activity "+isOk);
		}
		catch(Exception e) {
			log.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Runs the single active action with the given key and handles types 1 to 7; type 8 has no
	 * branch here. Unlike ManualReconAction, it logs no activity and turns an exception into a
	 * false result instead of throwing.
	 */
	public boolean ManualReconAction2(String reconActionId,String startdate,String endDate,String fileDate) {
		SQLConnection sqlConn = new SQLConnection();	
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;		
		boolean isOK = true;
		String reconDesc = "";
		
		try {	
			ReconAction recData = new ReconAction(startdate,endDate,fileDate);					
			
			String strSql = "SELECT ReconAction_PK,ReconType_FK,ScheduleType_FK,ReconDesc " +
					" FROM MWRECON.ReconAction "+			        
			        " WHERE ActionStatus=1 AND ReconAction_PK=?"+
			        " ORDER BY ReconStep";
			log.info(strSql);
		     	    	    	    
		    System.out.println("----------------- strSql : ManualReconAction2 "+strSql);
		    
		    conn = sqlConn.getConnApp();   
			PreparedStatement ps = conn.prepareStatement(strSql);
			stmt = ps;
			ps.setString(1, reconActionId);
		    rs = ps.executeQuery();
		    		    
            int ix=0;
		    for(;rs.next();ix++) {
		             
		    	// The key read back equals the one bound to the query, so the parameter variable
		    	// is reused to hold it.
		    	reconActionId = rs.getString("ReconAction_PK");
		    	reconTypeId = rs.getInt("ReconType_FK");
		    	reconDesc = rs.getString("ReconDesc");
		    	
		    	log.info("===== START OF " +reconDesc+" =====");		    	
		    	if (isOK && reconTypeId == 1) { //FTP
		    		isOK = recData.connectFTP(reconActionId);		    	
		    	} else if (isOK && reconTypeId == 2) { //UpdateFile2Db
		    		isOK = recData.fileDb(reconActionId);		    		
		    	} else if (isOK && reconTypeId == 3) { //JoinFile
		    		isOK = recData.joinFile(reconActionId);
		    	}else if (isOK && reconTypeId == 4) { //CompareFile
					isOK = recData.compareFile(reconActionId);
				} else if (isOK && reconTypeId == 5) { //Print Text File
					log.info("Rekon TODO PRINT TEXT");
					isOK = recData.printText(reconActionId);
				} else if (isOK && reconTypeId == 6) { //UpdateDb
		    		isOK = recData.updateDb(reconActionId);
		    	} else if (isOK && reconTypeId == 7) { //FileBlob
		    		isOK = recData.fileBlob(reconActionId);
		    	}
		    	
		    	log.info("===== END OF " +reconDesc+" =====");
		    		
		    }
		    System.out.println("result : run "+ix+" record");		    
		}
		catch(Exception e) {
			log.error(e.getMessage(),e);	
			isOK = false;
		}
		finally {	
			sqlConn.closeConnection(conn, stmt, rs);	
		}
		
		return isOK;
	}	
}
