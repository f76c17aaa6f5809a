/*
 * Registers Quartz jobs for every reconciliation process marked automatic when the Struts plugin
 * starts. The cron template and the environment type come from scheduler.properties. The start
 * hour comes from each RECONPROCESS row, and three cron expressions are built from the template.
 * Each becomes a separate RekonJob with its own job and trigger keys, and the process, channel and
 * job name are put in the job data map that RekonJob.execute reads.
 */
package id.co.zenlabex.scheduler;

import id.co.zenlabex.btn.utils.SQLConnection;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class RekonSchedulerPlugin implements PlugIn {

	/**
	 * Logger named after the runtime class.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	
	public void destroy() {
	}

	public void init(ActionServlet actionServlet, ModuleConfig config)
			throws ServletException {
		JobDetail jobDetail;
		Trigger trigger;
		String query;
		int startRecon = 0;
		String cronExpression = "";
		String cronExpression2 = "";
		String cronExpression3 = "";
		String type = "";
		Properties prop = new Properties();
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
		
        // The Quartz factory must already be stored under this servlet context attribute before
        // init runs; without it, getScheduler below throws and is only logged.
        StdSchedulerFactory factory = (StdSchedulerFactory)actionServlet.getServletContext().getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");
        jobDetail = null;
		trigger = null;
        
        try {
			// The file is resolved through the servlet context's real path, so it must exist on
			// disk under WEB-INF/classes.
			String fileName = actionServlet.getServletContext().getRealPath("/WEB-INF/classes/scheduler.properties");
			File f = new File(fileName);
			FileInputStream fis = new FileInputStream(f);
			prop.load(fis);
			fis.close();
			// template with placeholders, filled per recon process below
			String cronTemplate = prop.getProperty("cron.PERTAMINA_PROC");
			// Selects which placeholder letters of the template get replaced below: "dev",
			// ignoring case, or anything else.
			type = prop.getProperty("type");
			conn = sqlConn.getConnApp(); 
			stmt = conn.createStatement();
			// Only processes flagged ISAUTOMATIC='1' get jobs; each such row yields three jobs.
			query = "SELECT a.RECONPROCESS_PK, a.STARTRECON , a.CHANNEL_FK FROM MWRECON.RECONPROCESS a " +
					"WHERE a.ISAUTOMATIC='1'";
			rs = stmt.executeQuery(query);
			Scheduler scheduler = factory.getScheduler();
			
			// The scheduler is started before jobs are added, so triggers take effect as soon as
			// they are scheduled.
			scheduler.start();
			while(rs.next()){
				log.info("== Prepare Scheduler ==");
				
				// The first two characters of STARTRECON are parsed as an integer; a value
				// starting "07" gives 7. A null or non-numeric value throws and ends the loop for
				// all remaining rows.
				startRecon = Integer.parseInt(rs.getString("STARTRECON").substring(0, 2));
				
				if(type.equalsIgnoreCase("dev")){
					// replaceAll swaps every occurrence of the letter, so the template must use
					// these letters only as placeholders.
					cronExpression = cronTemplate.replaceAll("m", String.valueOf(startRecon)).replaceAll("s", "0");
					
					cronExpression2 = cronTemplate.replaceAll("m", String.valueOf(startRecon)).replaceAll("s", "21");

					cronExpression3 = cronTemplate.replaceAll("m", String.valueOf(startRecon)).replaceAll("s", "43");
				}else{
					// Outside dev the start value fills "h" and minutes 0, 21 and 43 fill "m",
					// giving three runs in the start hour.
					cronExpression = cronTemplate.replaceAll("h", String.valueOf(startRecon)).replaceAll("m", "0");
					
					cronExpression2 = cronTemplate.replaceAll("h", String.valueOf(startRecon)).replaceAll("m", "21");

					cronExpression3 = cronTemplate.replaceAll("h", String.valueOf(startRecon)).replaceAll("m", "43");
				}
				
				// The job and the trigger share the same name and group: the process key and the
				// channel.
				jobDetail = JobBuilder.newJob(RekonJob.class)
						.withIdentity(rs.getString("RECONPROCESS_PK"), rs.getString("CHANNEL_FK")).build();
				
				//Trigger 1
				trigger = TriggerBuilder.newTrigger()
						.withIdentity(rs.getString("RECONPROCESS_PK"), rs.getString("CHANNEL_FK"))
						.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
						.build();

				// RECON_PROCESS and RECON_CHANNEL are the same for all three jobs; only JOB_NAME
				// gets the "_2"/"_3" suffix.
				jobDetail.getJobDataMap().put(RekonJob.RECON_PROCESS, rs.getString("RECONPROCESS_PK"));
				jobDetail.getJobDataMap().put(RekonJob.RECON_CHANNEL, rs.getString("CHANNEL_FK"));
				jobDetail.getJobDataMap().put(RekonJob.JOB_NAME, rs.getString("RECONPROCESS_PK"));
				
				// For an existing job only the trigger with the same key is replaced; the newly
				// built job detail and its data map are not stored.
				if(scheduler.checkExists(jobDetail.getKey())){
					scheduler.rescheduleJob(trigger.getKey(), trigger);
				}else{
					scheduler.scheduleJob(jobDetail, trigger);
				}
				
				log.info(rs.getString("RECONPROCESS_PK")+" "+cronExpression);
				
				//Trigger 2
				jobDetail = JobBuilder.newJob(RekonJob.class)
						.withIdentity(rs.getString("RECONPROCESS_PK")+"_2", rs.getString("CHANNEL_FK")+"_2").build();
				
				trigger = TriggerBuilder.newTrigger()
						.withIdentity(rs.getString("RECONPROCESS_PK")+"_2", rs.getString("CHANNEL_FK")+"_2")
						.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression2))
						.build();
				
				
				jobDetail.getJobDataMap().put(RekonJob.RECON_PROCESS, rs.getString("RECONPROCESS_PK"));
				jobDetail.getJobDataMap().put(RekonJob.RECON_CHANNEL, rs.getString("CHANNEL_FK"));
				jobDetail.getJobDataMap().put(RekonJob.JOB_NAME, rs.getString("RECONPROCESS_PK")+"_2");
				
				if(scheduler.checkExists(jobDetail.getKey())){
					scheduler.rescheduleJob(trigger.getKey(), trigger);
				}else{
					scheduler.scheduleJob(jobDetail, trigger);
				}
				
				log.info(rs.getString("RECONPROCESS_PK")+"_2 "+cronExpression2);
				
				//Trigger 3
				jobDetail = JobBuilder.newJob(RekonJob.class)
						.withIdentity(rs.getString("RECONPROCESS_PK")+"_3", rs.getString("CHANNEL_FK")+"_3").build();
				
				trigger = TriggerBuilder.newTrigger()
						.withIdentity(rs.getString("RECONPROCESS_PK")+"_3", rs.getString("CHANNEL_FK")+"_3")
						.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression3))
						.build();
				
				
				jobDetail.getJobDataMap().put(RekonJob.RECON_PROCESS, rs.getString("RECONPROCESS_PK"));
				jobDetail.getJobDataMap().put(RekonJob.RECON_CHANNEL, rs.getString("CHANNEL_FK"));
				jobDetail.getJobDataMap().put(RekonJob.JOB_NAME, rs.getString("RECONPROCESS_PK")+"_3");
				
				if(scheduler.checkExists(jobDetail.getKey())){
					scheduler.rescheduleJob(trigger.getKey(), trigger);
				}else{
					scheduler.scheduleJob(jobDetail, trigger);
				}
				
				log.info(rs.getString("RECONPROCESS_PK")+"_3 "+cronExpression3);
				log.info("== Scheduler "+rs.getString("RECONPROCESS_PK")+" Started ==");
				
				// The stream was closed after loading; closing it again does nothing.
				fis.close();
			}
				 
		} catch (SchedulerException  e) {
			log.error(e.getMessage(), e);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			// Closes the connection, statement and result set of the RECONPROCESS query whether or
			// not scheduling succeeded.
			sqlConn.closeConnection(conn, stmt, rs);
		}
	}//end init
	
	/**
	 * Returns false if any PERTAMINA_IP row differs from this host's local address. It returns
	 * true when there are no rows, or when an exception occurs before any mismatch is seen.
	 */
	private boolean cekValidIP(SQLConnection sqlConn){
		boolean isValid = true;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "SELECT PARAM_VALUE FROM MWAPP.SYS_PARAM WHERE CODE='PERTAMINA_IP'";
		
		String ip = "";
		
		try{
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			
			ip = InetAddress.getLocalHost().getHostAddress(); 
			rs = stmt.executeQuery(query);
			
			while(rs.next()){
				if(!ip.equals(rs.getString("PARAM_VALUE"))){
					isValid = false;
					log.info("IP not valid == Scheduler Not Started ==");
				}
			}
			
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return isValid;
	}

}
