/*
 * Runs one scheduled reconciliation pass for a channel, using the channel, process and job name
 * that Quartz hands over in the job data map. execute reads the channel's accounts from
 * SCHEDULER_PARAMETER and works out each account's target date. cekSuccessStatus is asked whether
 * that date is already marked successful. If not, ReconSchedule runs the process and then its
 * "_UPLOAD" variant. Accounts are gathered into success and failure lists, then
 * updateSchedulerStatus writes the per-account status and insertActivity writes one log row per
 * account.
 */
package id.co.zenlabex.scheduler;

import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.btn.utils.Utils;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class RekonJob implements Job {
	/**
	 * Keys into the Quartz job data map; RekonSchedulerPlugin fills them for each job it
	 * schedules.
	 */
	public static final String RECON_PROCESS = "RECON_PROCESS";
    public static final String RECON_CHANNEL = "RECON_CHANNEL";
    public static final String JOB_NAME = "JOB_NAME";
    
    protected Log log = LogFactory.getLog(this.getClass());
    
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		log.info("Start Rekon Job");
		
		String channelName = ctx.getJobDetail().getJobDataMap().getString(RECON_CHANNEL);
    	String reconProcess = ctx.getJobDetail().getJobDataMap().getString(RECON_PROCESS);
    	String jobName = ctx.getJobDetail().getJobDataMap().getString(JOB_NAME);
    	log.info("1; channelName :: "+channelName+"; reconProcess :: "+reconProcess+"; jobName :: "+jobName);
		
		SQLConnection sqlConn = new SQLConnection();
    	Map<String, String> paramMap = null;
    	ArrayList<String> noRekSuccess = new ArrayList<String>();
    	ArrayList<String> noRekFailed = new ArrayList<String>();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateNow = new Date();
        Calendar cal = Calendar.getInstance();
        Date dateBefore = null;
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        
		// Each row is one account of the channel: PARAMETER is the account passed as
		// param_account, and SCHEDULER_GET_DAY is a day offset from today.
		String query = "SELECT PARAMETER, SCHEDULER_GET_DAY FROM " +
						"MWRECON.SCHEDULER_PARAMETER " +
						 "WHERE CHANNEL=?";
		
		try {
			conn = sqlConn.getConnApp();
			PreparedStatement pstmt = conn.prepareStatement(query);
			stmt = pstmt;
			pstmt.setString(1, channelName);
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				try {
					paramMap = new HashMap<String, String>();
					paramMap.put("param_account", rs.getString("PARAMETER"));
					
					cal.setTime(dateNow);
					// The offset is added to the current date, so -1 targets yesterday and 0
					// targets today; dateBefore keeps the result for the catch block below.
					cal.add(Calendar.DAY_OF_YEAR, rs.getInt("SCHEDULER_GET_DAY"));
					dateBefore = cal.getTime();
					
					//Cek jika success sudah pasti tdk akan dijalankan
					log.info("2; param_account :: "+paramMap.get("param_account")+"; dateBefore :: "+dateBefore);
					// A true result means the stored status does not already show success for this
					// account and target date, so the reconciliation runs.
					if(cekSuccessStatus(sqlConn, channelName, rs.getString("PARAMETER"), dateBefore)){
						log.info("Execute job "+jobName+" for date "+dateFormat.format(dateBefore));
						
						ReconSchedule reconSchedule = new ReconSchedule();
						// The target date fills all three date arguments. The upload step runs
						// only when this call returns true; on false the account lands in neither
						// list, so its status and activity log are left untouched.
						if(reconSchedule.ManualReconAction(reconProcess, dateFormat.format(dateBefore), dateFormat.format(dateBefore), dateFormat.format(dateBefore), paramMap)){
							
							reconSchedule.ManualReconAction(reconProcess+"_UPLOAD", dateFormat.format(dateBefore), dateFormat.format(dateBefore), dateFormat.format(dateBefore), paramMap);
							
							// Entries are "<account>+<yyyyMMdd>"; updateSchedulerStatus and
							// insertActivity split them on '+' to get the account back as the
							// first piece and the date as the second.
							noRekSuccess.add(rs.getString("PARAMETER")+"+"+new SimpleDateFormat("yyyyMMdd").format(dateBefore));
							log.info(reconProcess+"_"+paramMap.get("param_account")+"_success");
						}
					}
					
				}catch(Exception e){
					log.error(reconProcess+"_"+paramMap.get("param_account")+"_failed\n"+e.getMessage(), e);
					// A failure for one account is recorded and the loop moves on to the next row.
					noRekFailed.add(rs.getString("PARAMETER")+"+"+new SimpleDateFormat("yyyyMMdd").format(dateBefore));
				}
			}
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}finally{
			// Each list is written in its own try, so an error while recording successes still
			// lets failures be recorded; the connection is closed only after both.
			try{
				if(!noRekSuccess.isEmpty()){
					updateSchedulerStatus(noRekSuccess, channelName, "1");
					insertActivity(noRekSuccess, sqlConn, "Scheduler "+channelName, reconProcess, " success");
				}
			}catch(Exception ex){
				log.error(ex.getMessage(), ex);
			}
			try{
				if(!noRekFailed.isEmpty()){
					updateSchedulerStatus(noRekFailed, channelName, "0");
					insertActivity(noRekFailed, sqlConn, "Scheduler "+channelName, reconProcess, " failed");	
				}
			}catch(Exception ex){
				log.error(ex.getMessage(), ex);
			}
			try { sqlConn.closeConnection(conn, stmt, rs); }catch(Exception ex){ log.error(ex.getMessage(), ex); }
			log.info("End RekonJob "+jobName);
		}
	}
	
	/**
	 * Returns false only when a SCHEDULER_STATUS row for this channel and account has the form
	 * "<yyyyMMdd>_1" and its date part equals the given date, formatted as yyyyMMdd. Every other
	 * case returns true, including no row, another date, or a flag other than "1".
	 */
	private boolean cekSuccessStatus(SQLConnection sqlConn, String channelName, String rekening, Date dateNow) throws Exception{
		boolean isSuccess = true;
		String query = "";
		
		Connection conn = sqlConn.getConnApp();
		Statement stmt = null;
		ResultSet rs = null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		
		String schedulerStatus = "";
		
		query = "SELECT SCHEDULER_STATUS FROM MWRECON.SCHEDULER_PARAMETER " +
				 "WHERE CHANNEL="+Utils.Quote(channelName)+" AND PARAMETER="+
				 Utils.Quote(rekening);
		
		try{
			stmt = conn.createStatement();
			log.info("3; query :: "+query);
			rs = stmt.executeQuery(query);
			while(rs.next()){
				schedulerStatus = rs.getString("SCHEDULER_STATUS");
				log.info("3; schedulerStatus :: "+schedulerStatus);
				// A status that is null or has no '_' (no run yet) marks no date.
				if(schedulerStatus != null && schedulerStatus.indexOf("_") >= 0 && dateFormat.format(dateNow).equals(schedulerStatus.substring(0,schedulerStatus.indexOf("_")))){
					log.info("4;");
					// Only flag "1" blocks a run. A "_0" status written after a failure lets the
					// same date be retried when the next trigger of the day fires.
					if(schedulerStatus.substring(schedulerStatus.indexOf("_")+1).equals("1")){
						isSuccess = false;
						log.info(channelName+"_"+rekening+" "+dateFormat.format(dateNow)+" status = 1");
					}
				}
			}
			
		}finally{
			sqlConn.closeConnection(conn, stmt, null);
		}
		log.info("4; isSuccess :: "+isSuccess);
		return isSuccess;
	}
	
	private void insertActivity(ArrayList<String> noRek, SQLConnection sqlConn,String reconType,String reconProcess,String result){
		try
    	{
    		for(String rekening:noRek){
	    	    // The description takes the form "Scheduler <process>_<account>_<yyyyMMdd>
	    	    // success" or "... failed"; result carries its own leading space.
	    	    String reconDesc = "Scheduler "+reconProcess+"_"+rekening.split("\\+")[0]+"_"+rekening.split("\\+")[1]+result;
		    	    	
	    	    // Descriptions longer than 255 characters are cut to their first 254.
	    	    if (reconDesc.length () > 255) 
	    		{
	    			reconDesc = reconDesc.substring (0, 254); 
	    		}
	    	    
	    	    String strSql  = "INSERT INTO MWLOG.LOG_ACTIVITY(USER,ACTIVITY_DATE,IP,DESC,TYPE,FROM_APP) VALUES "
	                    + "('SYSREKON',CURRENT_TIMESTAMP,"+Utils.Quote(InetAddress.getLocalHost().getHostAddress())+","
	                    + Utils.Quote(reconDesc)+","  //desc
	                    + Utils.Quote(reconType)+","  //type
	                    + "'RECON')";
	    	    log.info(strSql);
	    	        
	    		// The insert goes through the jdbcLog target. Any exception leaves the loop, so
	    		// accounts after the failing one get no log row.
	    		boolean isOk = sqlConn.setExecuteUpdate(sqlConn.jdbcLog, strSql);

	    		log.info("done insert activity " + isOk);
    		}
    	}
    	catch(Exception e)
    	{
            log.error(e.getMessage(), e);
    	}      
	}
	
	/**
	 * Sets SCHEDULER_STATUS to "<yyyyMMdd>_<status>" for every listed account of the channel,
	 * using one statement on its own SQLConnection. That is the value cekSuccessStatus later reads
	 * back.
	 */
	private void updateSchedulerStatus(ArrayList<String> noRek, String channelName, String status){
		Date dateNow = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String schedulerStatus = null;
		String query = "";
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = sqlConn.getConnApp();
		Statement stmt = null;
		
		try{
			
			stmt = conn.createStatement();
			for(String rekening:noRek){
				// The date comes from the entry, which is the recon target date, not the date the
				// job ran.
				schedulerStatus = rekening.split("\\+")[1]+"_"+status;
				query = "UPDATE MWRECON.SCHEDULER_PARAMETER SET SCHEDULER_STATUS="+Utils.Quote(schedulerStatus)
						+" WHERE CHANNEL="+Utils.Quote(channelName)+" AND PARAMETER="+Utils.Quote(rekening.split("\\+")[0]);
				stmt.executeUpdate(query);		
			}
			
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}finally{
			sqlConn.closeConnection(conn, stmt, null); 
		}
		
	}

}
