/*
 * Starts RekonSchedulerPlugin on a fake servlet, each time with its own Quartz factory, then
 * checks the triggers it creates and the work a fired job does. startPlugin keeps the scheduler in
 * a field so that the @After method shuts it down. A test that starts a second scheduler calls
 * stop itself before doing so. Job results are read through the database helpers and the stored
 * files, after polling the activity log.
 */
package id.co.zenlabex.scheduler;

import static id.co.zenlabex.Db.exec;
import static id.co.zenlabex.Db.process;
import static id.co.zenlabex.Db.query;
import static id.co.zenlabex.Db.rows;
import static id.co.zenlabex.Db.store;
import static id.co.zenlabex.Db.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.junit.After;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/** RekonSchedulerPlugin started as the Struts servlet starts it, and the RekonJob it schedules. */
public class RekonSchedulerTest {

	/**
	 * Holds the last scheduler started. Every startPlugin call reassigns it, so only that
	 * scheduler is shut down after the test.
	 */
	private Scheduler scheduler;

	/** Starts the plug-in on a servlet whose context holds a Quartz factory and the given scheduler.properties. */
	private Scheduler startPlugin(String name, final File schedulerProperties) throws Exception {
		Properties quartz = new Properties();
		// A separate instance name per call keeps Quartz's scheduler repository from handing back
		// a scheduler that another call started.
		quartz.setProperty("org.quartz.scheduler.instanceName", name);
		quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		// One worker thread runs fired jobs one at a time.
		quartz.setProperty("org.quartz.threadPool.threadCount", "1");
		final StdSchedulerFactory factory = new StdSchedulerFactory(quartz);
		// The proxy answers just two calls. getAttribute for the factory key returns the factory,
		// getRealPath for the properties path returns the given file, and every other call returns
		// null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletContext.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getAttribute") && "org.quartz.impl.StdSchedulerFactory.KEY".equals(args[0])) {
							return factory;
						}
						return method.getName().equals("getRealPath") && "/WEB-INF/classes/scheduler.properties".equals(args[0])
								? schedulerProperties.getAbsolutePath() : null;
					}
				});
		new RekonSchedulerPlugin().init(new ActionServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return context;
			}
		}, null);
		// This is the factory handed to the plug-in through the context, so the scheduler read
		// here is the one the plug-in set up.
		scheduler = factory.getScheduler();
		return scheduler;
	}

	@After
	public void stop() throws Exception {
		if (scheduler != null) {
			scheduler.shutdown(true);
		}
	}

	private static String cron(Scheduler scheduler, String name, String group) throws Exception {
		// Throws ClassCastException when the trigger is not a cron trigger, and
		// NullPointerException when no trigger has that key.
		return ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey(name, group))).getCronExpression();
	}

	@Test
	public void startUpSchedulesThreeRunsPerAutomaticProcessFromTheCronTemplate() throws Exception {
		process("T9CRON");
		exec("UPDATE MWRECON.RECONPROCESS SET ISAUTOMATIC = '1', STARTRECON = '08:30', CHANNEL_FK = 'T9C' WHERE RECONPROCESS_PK = 'T9CRON'");

		Scheduler prod = startPlugin("T9Prod", new File("src/main/resources/scheduler.properties"));
		// A start of 08:30 is expected to use only hour 8, with runs at minutes 0, 21 and 43. The
		// triggers are named key, key_2 and key_3 in the groups channel, channel_2 and channel_3.
		assertEquals(Arrays.asList("0 0 8 * * ?", "0 21 8 * * ?", "0 43 8 * * ?"),
				Arrays.asList(cron(prod, "T9CRON", "T9C"), cron(prod, "T9CRON_2", "T9C_2"), cron(prod, "T9CRON_3", "T9C_3")));
		// Shuts the first scheduler down before the second starts; @After then stops the dev one.
		stop();

		File dev = File.createTempFile("scheduler", ".properties");
		// In the dev template the hour lands in the minute slot and the run offsets in the seconds
		// slot, so s m becomes 0 8, 21 8 and 43 8.
		Files.write(dev.toPath(), "type=dev\ncron.PERTAMINA_PROC=s m * * * ?\n".getBytes());
		Scheduler devScheduler = startPlugin("T9Dev", dev);
		assertEquals(Arrays.asList("0 8 * * * ?", "21 8 * * * ?", "43 8 * * * ?"),
				Arrays.asList(cron(devScheduler, "T9CRON", "T9C"), cron(devScheduler, "T9CRON_2", "T9C_2"), cron(devScheduler, "T9CRON_3", "T9C_3")));
	}

	@Test
	public void aFiredJobRunsTheProcessAndItsUploadPerAccountSkipsDoneDaysAndMarksFailures() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		process("T9JOB", 2, 5);
		process("T9JOB_UPLOAD", 5);
		// ACC1 (NULL status) and ACC3 (empty status) are due. ACC2 already carries today's _1
		// status and is expected to be skipped.
		exec("UPDATE MWRECON.RECONPROCESS SET ISAUTOMATIC = '1', STARTRECON = '23', CHANNEL_FK = 'T9J' WHERE RECONPROCESS_PK = 'T9JOB'",
				"MERGE INTO MWRECON.CHANNEL (CHANNEL_PK, CHANNELNAME, CHANNELSTATUS) KEY (CHANNEL_PK) VALUES ('T9J', 'Scheduled channel', 1)",
				"DELETE FROM MWRECON.SCHEDULER_PARAMETER WHERE CHANNEL = 'T9J'",
				"INSERT INTO MWRECON.SCHEDULER_PARAMETER (CHANNEL, PARAMETER, SCHEDULER_GET_DAY, SCHEDULER_STATUS) VALUES ('T9J', 'ACC1', 0, NULL), ('T9J', 'ACC3', 0, '')",
				"INSERT INTO MWRECON.SCHEDULER_PARAMETER (CHANNEL, PARAMETER, SCHEDULER_GET_DAY, SCHEDULER_STATUS) VALUES ('T9J', 'ACC2', 0, '" + day + "_1')",
				"DELETE FROM MWLOG.LOG_ACTIVITY WHERE TYPE = 'Scheduler T9J'",
				"INSERT INTO MWAPP.SYS_PARAM (NAME, CODE, PARAM_VALUE) VALUES ('FOLDER_DELETION', 'T9JOB', 'CURRENT_TIMESTAMP')");
		// [param_account] is filled with the account being run, so IN-[QL:T9JOB_ACC]-[FD].TXT
		// resolves to IN-ACC1-<today>.TXT and so on.
		query("T9JOB_ACC", "APP", "SELECT [param_account] FROM MWRECON.CHANNEL WHERE CHANNEL_PK = 'T_CH'");
		query("T9JOB_LOAD", "TEMP", "INSERT INTO MWTEMP.TEMPTABLE (CHANNEL_FK, A01) VALUES ('T9JOB', <X01>)");
		exec("INSERT INTO MWRECON.FILEDB (RECONACTION_FK, FILENAME, COLS, DATAQUERY_FK, COLTYPE) VALUES ('T9JOB_A1', 'T9JOB/IN-[QL:T9JOB_ACC]-[FD].TXT', ';', 'T9JOB_LOAD', 22)",
				"INSERT INTO MWRECON.PRINTTEXT (PRINTTEXT_PK, RECONACTION_FK, PRINTFILENAME, PRINTTYPE) VALUES ('T9JOB_P', 'T9JOB_A2', 'T9JOB/OUT-[QL:T9JOB_ACC]-[FD].TXT', 54),"
						+ " ('T9JOB_UPLOAD_P', 'T9JOB_UPLOAD_A1', 'T9JOB/UP-[QL:T9JOB_ACC]-[FD].TXT', 54)",
				"INSERT INTO MWRECON.PRINTDETAIL (PRINTTEXT_FK, LINENUMBER, LINETEXT) VALUES ('T9JOB_P', 1, 'statement'), ('T9JOB_UPLOAD_P', 1, 'uploaded')");
		// Only ACC1 and ACC2 get input files, so ACC3's run has nothing to load and is expected to
		// fail.
		for (String account : new String[] {"ACC1", "ACC2"}) {
			store("T9JOB", "IN-" + account + "-" + today + ".TXT", "line of " + account + "\n");
		}

		Scheduler started = startPlugin("T9Job", new File("src/main/resources/scheduler.properties"));
		// Fires the job at once under the key process / channel, without waiting for its cron
		// time.
		started.triggerJob(JobKey.jobKey("T9JOB", "T9J"));
		// The job runs on the Quartz thread, so the test polls up to 100 × 200 ms = 20 s until
		// both expected log rows exist.
		for (int i = 0; i < 100 && rows("SELECT 1 FROM MWLOG.LOG_ACTIVITY WHERE TYPE = 'Scheduler T9J'").size() < 2; i++) {
			Thread.sleep(200);
		}

		assertEquals("statement", stored("T9JOB", "OUT-ACC1-" + today + ".TXT"));
		assertEquals("uploaded", stored("T9JOB", "UP-ACC1-" + today + ".TXT"));
		// ACC2 was already done, so nothing is printed for it.
		assertNull(stored("T9JOB", "OUT-ACC2-" + today + ".TXT"));
		// Statuses read day_1 after a success or a skip, and day_0 after the failure.
		assertEquals(Arrays.asList("ACC1|" + day + "_1", "ACC2|" + day + "_1", "ACC3|" + day + "_0"),
				rows("SELECT PARAMETER, SCHEDULER_STATUS FROM MWRECON.SCHEDULER_PARAMETER WHERE CHANNEL = 'T9J' ORDER BY PARAMETER"));
		// Only runs that took place are logged, under user SYSREKON, with process_account_day and
		// the outcome.
		assertEquals(Arrays.asList("SYSREKON|Scheduler T9JOB_ACC1_" + day + " success", "SYSREKON|Scheduler T9JOB_ACC3_" + day + " failed"),
				rows("SELECT \"USER\", DESC FROM MWLOG.LOG_ACTIVITY WHERE TYPE = 'Scheduler T9J' ORDER BY DESC"));
	}
}
