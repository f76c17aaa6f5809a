/*
 * Handles the PRIMA reconciliation screen and turns the request parameter "action" into one of
 * several operations. These either run reconciliation steps through ReconSchedule, report which
 * expected files are present, or stream a stored file back. Request parameters become a
 * RekonCommand in setupRekonPrimaCommand. File locations come from the MWRECON.ReconFTP table
 * (downloaded inputs) or MWRECON.PrintText (printed results), and getDownloadedFiles checks each
 * location against temp storage through tempStorageDao. Every service and DAO field is set at the
 * start of execute, so the other methods rely on execute having run first on the same instance.
 */
package id.co.zenlabex.btn.rekon.action;

import com.google.gson.Gson;
import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.rekon.dao.IChannelDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.data.ReconAction;
import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.rekon.domain.Channel;
import id.co.zenlabex.btn.rekon.domain.ErrorMessage;
import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonConfig;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IRekonQueryService;
import id.co.zenlabex.btn.rekon.service.IRekonService;
import id.co.zenlabex.btn.utils.LoopFile;
import id.co.zenlabex.shared.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Struts action whose methods write either a forward, a JSON body or raw file bytes, depending on
 * the operation chosen in execute.
 */
public class RekonPrimaAction extends Action {
	protected Log	log	= LogFactory.getLog(getClass());
	/**
	 * Put into the info map in place of a list when no file was found, so the JSON client receives
	 * this string instead of an empty array.
	 */
	protected static final String	NOT_EXISTS		= "NOT_EXISTS";

	/**
	 * Filled again on every call to execute from the servlet context; it stays null until the
	 * first request.
	 */
	WebApplicationContext			context			= null;
	/**
	 * These four references are looked up by bean name in execute rather than injected, so they
	 * are null before the first request.
	 */
	IRekonService	rekonService;
	IRekonQueryService rekonQueryService;
	ITempStorageDao tempStorageDao;
	IChannelDao	channelDao;

	/**
	 * Only "list", "view" and any unknown or missing action return a forward. The other operations
	 * write straight to the response and return null, so Struts does no further forwarding for
	 * them.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		String action = request.getParameter("action");
		// Asks clients not to cache, because the same URL returns different JSON or file data
		// depending on the parameters.
		response.setHeader("Pragma", "no-cache");
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());

		rekonService = (IRekonService) context.getBean("rekonService");
		rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
		tempStorageDao = (ITempStorageDao) context.getBean("tempStorageDao");
		channelDao = (IChannelDao) context.getBean("channelDao");

		// user theme management
		String themes = (String)request.getSession().getAttribute("user.themes");
		// A session with no theme, or an empty one, gets "default" stored, so later pages always
		// find a theme value.
		if (Util.isNullOrEmpty(themes)) {
			themes = "default";
			request.getSession().setAttribute("user.themes", themes);
		}		

		log.info("action: " + action);
		if ("list".equalsIgnoreCase(action)) {
			forward = doList(mapping, form, request, response);
		} else if ("downloadPrima".equalsIgnoreCase(action)) {
			downloadPrima(mapping, form, request, response);
		} else if ("downloadKonven".equalsIgnoreCase(action)) {
			downloadKonven(mapping, form, request, response);
		} else if ("rekonPrima".equalsIgnoreCase(action)) {
			rekonPrima(mapping, form, request, response);
		} else if ("viewRekonInfo".equalsIgnoreCase(action)) {
			doViewRekonInfo(mapping, form, request, response);
		} else if ("view".equalsIgnoreCase(action)) {
			forward = doView(mapping, form, request, response);
		} else if ("download".equalsIgnoreCase(action)) {
			doDownload(mapping, form, request, response);
		} else {
			// Any action name not matched above, including a missing parameter, shows the list
			// page.
			forward = doList(mapping, form, request, response);
		}
		
		return forward;
	}

	/**
	 * Runs the step from "step", then the optional "step2", and then reports the result files
	 * configured in PrintText for "rekonAction2" and "rekonAction3". The reply is a JSON array of
	 * FileInfo, or an ErrorMessage with "CompareError" when the first step returns false, or with
	 * "FileNotExists" when no file is found.
	 */
	private void rekonPrima(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// All three dates go to ManualReconAction as yyyy-MM-dd text. setupRekonPrimaCommand fills
		// them from the same fileDate parameter, so all three strings are equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();

		// The writer is taken before the try block so that the catch can print its error JSON to
		// the same response.
		PrintWriter out = response.getWriter();
		Gson gson = new Gson();

		try {
			RekonCommand rekonCommand = setupRekonPrimaCommand(request);
			// Only a true result from this first step leads on to step2 and the file lookup. False
			// is reported as "CompareError".
			boolean isTrue = reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));

			if (isTrue) {
				String step2 = request.getParameter("step2");
				log.info("STEP2 ::" + step2);
				// step2 is optional and runs with the same three dates only when the parameter is
				// present and not empty.
				if (!Util.isNullOrEmpty(step2)) {
					isTrue = reconSchedule.ManualReconAction(step2, sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
				}
				
				// Each call to setupRekonFileConfig2 opens its own connection. The configs for
				// rekonAction3 are appended after those for rekonAction2, which keeps that order
				// in the reply.
				String req = request.getParameter("rekonAction2");
				List<RekonConfig> rekonConfig = setupRekonFileConfig2(req);
				req = request.getParameter("rekonAction3");
				rekonConfig.addAll(setupRekonFileConfig2(req));
				
				List<FileInfo> listFiles = new LinkedList<FileInfo>();
				Iterator<RekonConfig> iter = rekonConfig.iterator();
				while (iter.hasNext()) {
					RekonConfig rc = iter.next();
					FileInfo fileInfo = getDownloadedFiles(rekonCommand, rc);
					// A config with no matching stored file yields null and is dropped, so the
					// array can be shorter than the config list.
					if (fileInfo != null) {
						listFiles.add(fileInfo);
					}
				}

				log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
				// listFiles is created above and is never null here, so only an empty list reaches
				// the "FileNotExists" branch.
				if (listFiles != null && listFiles.size() > 0) {
					log.info("SUKSES");
					out.print(gson.toJson(listFiles));
					log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
				} else {
					log.info("GAGAL");
					error.setErrorCode("Null");
					error.setErrorMessage("FileNotExists");
					out.print(gson.toJson(error));
				}
			} else {
				log.info("GAGAL");
				error.setErrorCode("Null");
				error.setErrorMessage("CompareError");
				out.print(gson.toJson(error));
			}
		} catch (Exception e) {
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}
	}
	
	/**
	 * Removes the appUser list state (filters, sort field, sort order and start offset) from the
	 * session. doList calls it only when the request has clear=true.
	 */
	public void clearSession(HttpServletRequest request) throws Exception {
		request.getSession().removeAttribute("appUser");
		request.getSession().removeAttribute("appUser_status");
		request.getSession().removeAttribute("appUser_fieldOrder");
		request.getSession().removeAttribute("appUser_orderType");
		request.getSession().removeAttribute("appUser_start");
		request.getSession().removeAttribute("appUser_username_filter");
		request.getSession().removeAttribute("appUser_firstName_filter");
		request.getSession().removeAttribute("appUser_lastName_filter");
	}
	
	/**
	 * Returns the "list" forward. If that lookup throws, the error is logged, the client is
	 * redirected to "./" and null is returned, so Struts does not forward a second time.
	 */
	public ActionForward doList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ActionForward forward = null;

		// clear all session
		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear")))
			clearSession(request);

		try {
			forward = mapping.findForward("list");
			return forward;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
			response.sendRedirect("./");
			return null;
		}
	}

	/**
	 * Runs the single "step" for the fileDate, then asks rekonQueryService which of the ReconFTP
	 * files configured for "rekonAction" are present. Unlike rekonPrima, the step's boolean result
	 * does not decide whether the lookup happens.
	 */
	private void downloadPrima(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.info(">>>>>>>>>>>>>>>>>>>> start run download prima <<<<<<<<<<<<<<<<<<<<<<<<");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();
		
		PrintWriter out = response.getWriter();
		Gson gson =  new Gson();		

		try {
			RekonCommand rekonCommand = setupRekonPrimaCommand(request);
			// Configs are read before the step runs. A database failure therefore stops the
			// request before ManualReconAction is called.
			List<RekonConfig> list = setupRekonPrimaConfigList(request);
			log.info(BeanUtil.dumpBean("rekonCommand " + rekonCommand));
			reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
			// This list comes from the query service, not from the local getDownloadedFiles used
			// by the other operations.
			List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, list);
			
			log.info("list size " + listFiles.size());
			if (listFiles != null && listFiles.size() > 0) {
				log.info("SUKSES");
				out.print(gson.toJson(listFiles));
				log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
			} else {
				log.info("GAGAL");
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
		} catch (Exception e) {
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}
		log.info(">>>>>>>>>>>>>>>>>>>> end run download prima <<<<<<<<<<<<<<<<<<<<<<<<");
	}

	/**
	 * Runs "step" and then the optional "step2" for the fileDate, and replies with the JSON string
	 * "SUCCESS" when every step that ran returned true.
	 */
	private void downloadKonven(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();

		PrintWriter out = response.getWriter();
		Gson gson = new Gson();

		try {
			RekonCommand rekonCommand = setupRekonPrimaCommand(request);
			boolean isTrue = reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));

			// If the first step fails, the reply is "CompareError".
			if (isTrue) {
				String step2 = request.getParameter("step2");
				log.info("STEP2 ::" + step2);
				if (!Util.isNullOrEmpty(step2)) {
					isTrue = reconSchedule.ManualReconAction(step2, sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
				}
				
				// If step2 ran and returned false, neither branch writes anything, so the response
				// body is left empty.
				if (isTrue) {
					String s = "SUCCESS";
					log.info("SUKSES");
					out.print(gson.toJson(s));
				}
			} else {
				log.info("GAGAL");
				error.setErrorCode("Null");
				error.setErrorMessage("CompareError");
				out.print(gson.toJson(error));
			}
		} catch (Exception e) {
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}
	}
	
	/**
	 * Replies with a JSON object that lists the ReconFTP input files for "rekonAction" and the
	 * PrintText result files for "rekonAction2" and "rekonAction3". A failure while reading
	 * parameters or configs replies with an ErrorMessage and stops there.
	 */
	public void doViewRekonInfo(ActionMapping mapping, ActionForm form,	HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		PrintWriter out = null;
		RekonCommand rekonCommand = null;
		List<RekonConfig> list = null;
		List<RekonConfig> rekonConfig2 = null;
		Gson gson = new Gson();

		try {		
			rekonCommand = setupRekonPrimaCommand(request); 
			list = setupRekonPrimaConfigs(request);
			String req = request.getParameter("rekonAction2");
			rekonConfig2 = setupRekonFileConfig2(req);
			req = request.getParameter("rekonAction3");
			rekonConfig2.addAll(setupRekonFileConfig2(req));

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			response.getWriter().print(gson.toJson(error));
			// Returning here keeps getRekonKonvenInfo from running on half-built lists.
			return;
		}

		log.info("reconCommand: " + BeanUtil.dumpBean(rekonCommand));
		log.info("rekonConfig2: " + BeanUtil.dumpBean(rekonConfig2));

		// Exceptions raised while looking up files are not caught here and leave this method.
		Map map = getRekonKonvenInfo(rekonCommand, list, rekonConfig2);
		out = response.getWriter();
		out.println(gson.toJson(map));
	}
	
	/**
	 * Builds a map with the keys "downloadedFiles" and "rekonFiles". Each value is a list of found
	 * files or the NOT_EXISTS string, which is why a raw HashMap is used even though the signature
	 * declares lists. For example, two input configs with one stored file and no result configs
	 * give a one-element "downloadedFiles" list and "rekonFiles" = "NOT_EXISTS".
	 */
	public Map<String, List<FileInfo>> getRekonKonvenInfo(RekonCommand rekonCommand, List<RekonConfig> list, List<RekonConfig> rekonConfig2){

		Map map = new HashMap();
		List<FileInfo> downloadedFiles = new ArrayList<FileInfo>();
		List<FileInfo> primaResult = new ArrayList<FileInfo>();
		
		// The first pass checks the input-file configs.
		Iterator<RekonConfig> iter = list.iterator();			
		while (iter.hasNext()) {
			RekonConfig rc = iter.next();
			FileInfo fileInfo = getDownloadedFiles(rekonCommand, rc);
			log.info("FileInfo >>>>> " + BeanUtil.dumpBean(fileInfo));
			if (fileInfo != null) {
				downloadedFiles.add(fileInfo);
			}
		}
		
		// The second pass checks the result-file configs and collects them separately.
		iter = rekonConfig2.iterator();
		while (iter.hasNext()) {
			RekonConfig rc = iter.next();
			FileInfo fileInfo = getDownloadedFiles(rekonCommand, rc);
			log.info("FileInfo >>>>><<<<< " + BeanUtil.dumpBean(fileInfo));
			if (fileInfo != null) {
				primaResult.add(fileInfo);
			}
		}

		if (!downloadedFiles.isEmpty()) {
			map.put("downloadedFiles", downloadedFiles);
		}else{
			map.put("downloadedFiles", NOT_EXISTS);
		}
		
		if (!primaResult.isEmpty()) {
			map.put("rekonFiles", primaResult);
		} else {
			map.put("rekonFiles", NOT_EXISTS);
		}
		
		return map;
	}
	
	/**
	 * Finds the stored file for one config on the command's dates. ReconAction expands the
	 * config's file name into LoopFile candidates, and each candidate is searched in temp storage
	 * by name and folder. It returns null when no candidate is stored.
	 */
	public FileInfo getDownloadedFiles(RekonCommand rekonCommand, RekonConfig rekonConfig){
		FileInfo fin =null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		// This changes the caller's RekonConfig object, which keeps the command's file date after
		// the call.
		rekonConfig.setFileDate(rekonCommand.getFileDate());

		String fileName = rekonConfig.getFileName();
		log.info("fileName ::" + fileName);
		
		// The three dates are passed as yyyy-MM-dd strings, the same form used for
		// ManualReconAction.
		ReconAction r = new ReconAction(sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
		List<LoopFile> vLoopFile = r.getDataFile(fileName);
		
		log.info("LoopFile ::" + BeanUtil.dumpBean(vLoopFile));

		for(LoopFile loopFile :vLoopFile){
			String fileSearch = loopFile.getFileName();
			String folder = rekonConfig.getDownloadedDir();
			 // When a candidate has a data file name, that name and the candidate's own folder are
			 // used. Otherwise the candidate's file name is searched in the config's downloaded
			 // directory.
			 if(!loopFile.getDataFileName().equalsIgnoreCase("")){
				 fileSearch = loopFile.getDataFileName();
				 folder = loopFile.getFolder();
			 }
			 
			 log.info("FILESEARCH::"+fileSearch);
			 log.info("FOLDER::"+folder);
			 
			TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolder(fileSearch, folder);
			log.info("TEMP STORAGE::" + BeanUtil.dumpBean(tempStorage));
			// Each match replaces fin, so with several stored candidates only the last one found
			// is returned.
			if (tempStorage != null) {
				fin = new FileInfo();
				// The created value and the timestamp come from two different getters on
				// TempStorage. dateTime holds the timestamp formatted as dd/MM/yyyy HH:mm:ss for
				// display.
				fin.setCreated(tempStorage.getTimestamp());
				fin.setFileName(tempStorage.getName());
				fin.setFileSize(tempStorage.getDataLength());
				fin.setDirectory(tempStorage.getFolder());
				fin.setTimestamp(tempStorage.getTimeStamp());
				fin.setDateTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tempStorage.getTimeStamp()));
			}
		}
		
		return fin;
	}

	/**
	 * Builds the command for the PRIMA channel. "step" is trimmed and optional, while start, end
	 * and file date are all parsed from the single "fileDate" parameter with Util.DATE_PATTERN. A
	 * missing fileDate makes trim throw a NullPointerException, which is rethrown below.
	 */
	public RekonCommand setupRekonPrimaCommand(HttpServletRequest request) throws Exception {
		RekonCommand rekonCommand = new RekonCommand();
		try {
			String step = request.getParameter("step");
			log.info("STEP::" + step);
			if (!Util.isNullOrEmpty(step))
				rekonCommand.setStep(step.trim());
			
			rekonCommand.setChannel("PRIMA");
			rekonCommand.setStartDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setEndDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setFileDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));

			return rekonCommand;
		} catch (Exception e) {
			// Every failure is rethrown as a checked Exception that keeps the original message and
			// cause, and callers put that message in their error JSON.
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Variant for a date range. "rekonAction" and "rekonAction2" become action1 and action2,
	 * startDate gives the start, and endDate gives both the end and the file date.
	 */
	public RekonCommand setupRekonKonvenMonthlyCommand(HttpServletRequest request) throws Exception {
		RekonCommand rekonCommand = new RekonCommand();
		try {
			String rekonAction = request.getParameter("rekonAction");
			log.info("REKON ACTION 1::" + rekonAction);
			if (!Util.isNullOrEmpty(rekonAction))
				rekonCommand.setAction1(rekonAction.trim());

			String rekonAction2 = request.getParameter("rekonAction2");
			log.info("REKON ACTION 2::" + rekonAction2);
			if (!Util.isNullOrEmpty(rekonAction2))
				rekonCommand.setAction2(rekonAction2.trim());
			
			// startDate and endDate are required. A missing one fails on trim and is rethrown.
			rekonCommand.setStartDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setEndDate(Util.format(request.getParameter("endDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setFileDate(Util.format(request.getParameter("endDate").trim(), Util.DATE_PATTERN));

			return rekonCommand;
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Returns one RekonConfig per ReconFTP row whose ReconAction_FK equals the "rekonAction"
	 * parameter, with LocalFolder as the directory and FTPFileName as the file name, both trimmed.
	 * The join keeps only rows whose FTPType has a matching Attribute row. No rows gives an empty
	 * list.
	 */
	public List<RekonConfig> setupRekonPrimaConfigList(HttpServletRequest request) throws Exception {
		List<RekonConfig> result = new LinkedList<RekonConfig>();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		try {
			log.info("before connect");
			// A new connection is taken from the JNDI data source on every call and closed in the
			// finally block.
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id  WHERE a.ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				RekonConfig rekonConfig  = new RekonConfig();
				// A null LocalFolder or FTPFileName makes trim throw, and the whole call fails
				// instead of skipping that row.
				rekonConfig.setDownloadedDir(rsg.getString(1).trim());
				rekonConfig.setFileName(rsg.getString(2).trim());
				result.add(rekonConfig);
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs the same ReconFTP query as setupRekonPrimaConfigList and gives the same result.
	 * doViewRekonInfo uses this one.
	 */
	private List<RekonConfig> setupRekonPrimaConfigs(HttpServletRequest request) throws Exception {
		List<RekonConfig> result = new LinkedList<RekonConfig>();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id  WHERE a.ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				RekonConfig rc = new RekonConfig();
				rc.setDownloadedDir(rsg.getString(1).trim());
				rc.setFileName(rsg.getString(2).trim());
				result.add(rc);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Single-config form of the ReconFTP query. The loop overwrites folder and fileName on each
	 * row, so only the last row counts, and no rows leaves both as empty strings.
	 */
	public RekonConfig setupRekonPrimaConfig(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		String folder = "";
		String fileName = "";
		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id  WHERE a.ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				folder = rsg.getString(1).trim();
				fileName = rsg.getString(2).trim();
			}

			rekonConfig.setDownloadedDir(folder);
			rekonConfig.setFileName(fileName);

		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return rekonConfig;
	}

	/**
	 * Reads PrintFileName for "rekonAction" (the last row wins) and splits it at the
	 * "PRIMA-WITHDRAWAL-" prefix. For example "/out/PRIMA-WITHDRAWAL-A.TXT" gives the name
	 * "PRIMA-WITHDRAWAL-A.TXT" and the folder "/out".
	 */
	public RekonConfig setupRekonFileConfig(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		String name = "";
		String folder = "";
		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				folder = rsg.getString(1).trim();
			}


			log.info("FOLDER::!!!"
					+ folder);
			// If the prefix is absent, or no row was found, indexOf returns -1 and substring
			// throws, which is rethrown as an Exception.
			name = folder.substring(folder.indexOf("PRIMA-WITHDRAWAL-"));
			folder = folder.substring(0, folder.indexOf("/PRIMA-WITHDRAWAL-"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return rekonConfig;
	}
	
	/**
	 * Turns every PrintText row for the given ReconAction_FK into a config by splitting its
	 * PrintFileName at the last "/". For example "/a/b/RESULT.TXT" gives the name "RESULT.TXT" and
	 * the folder "/a/b".
	 */
	private List<RekonConfig> setupRekonFileConfig2(String req) throws Exception {
		List<RekonConfig> result = new LinkedList<RekonConfig>();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		String name = "";
		String folder = "";
		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, req);
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				folder = rsg.getString(1).trim();
				log.info("FOLDER::!!!" + folder);
				// A path without "/" keeps the whole string as the name, but substring(0, -1) on
				// the next line throws and fails the whole call.
				name = folder.substring(folder.lastIndexOf("/")+1);
				folder = folder.substring(0, folder.lastIndexOf("/"));
				RekonConfig rekonConfig = new RekonConfig();
				rekonConfig.setFileName(name);
				rekonConfig.setDownloadedDir(folder);
				result.add(rekonConfig);
			}
			
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return result;
	}
	
	/**
	 * Like setupRekonFileConfig, but it reads the row for "rekonAction2" and splits at "KONVEN-".
	 * Text before "/KONVEN-" becomes the folder, and text from "KONVEN-" on becomes the name.
	 */
	public RekonConfig setupRekonFileHajKonvenActionPrint(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		String folder = "";
		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction2"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				folder = rsg.getString(1).trim();
			}


			log.info("FOLDER::!!!"
					+ folder);
			// A missing marker or an empty result makes indexOf return -1, so substring throws.
			String name = folder.substring(folder.indexOf("KONVEN-"));
			folder = folder.substring(0, folder.indexOf("/KONVEN-"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return rekonConfig;
	}
	
	/**
	 * Reads the PrintText row for "rekonAction3" and splits it at "RESULT".
	 */
	public RekonConfig setupRekonFileHajKonvenPrintAction(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;

		String folder = "";
		try {
			log.info("before connect");
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			log.info("SQL STATEMENT::" + sql);
			stmtg = xconn.prepareStatement(sql);
			stmtg.setString(1, request.getParameter("rekonAction3"));
			rsg = stmtg.executeQuery();

			while (rsg.next()) {
				folder = rsg.getString(1).trim();
			}

			// The name starts at the first "RESULT" anywhere in the path, and the folder ends
			// before the first "/RESULT". For "/RESULTS/x/RESULT-1.TXT" the name is everything
			// after the leading "/", and the folder is empty.
			String name = folder.substring(folder.indexOf("RESULT"));
			folder = folder.substring(0, folder.indexOf("/RESULT"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}
		return rekonConfig;
	}
	
	/**
	 * Looks up the DB2 data source by JNDI name on every call and returns a new connection. A
	 * failed lookup or connect is logged and thrown as a RuntimeException.
	 */
	private Connection initialDb2Connection(Connection conn) {
		Connection c = null;
		try {
			// lookup db2 data source
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup("jdbc/db2/mwapp_rekon_ds");
			c = ds.getConnection();
			log.info("connected");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}

		return c;
	}
	
	/**
	 * Puts the active channels in the request attribute "channels". A failure is added to the
	 * errors passed in rather than thrown, so the page can still render.
	 */
	public void setupPage(HttpServletRequest request, ActionForm form, ActionMessages errors) throws Exception {
		try {
			List<Channel> channels = channelDao.getActiveChanels();
			request.setAttribute("channels", channels);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", e.getMessage()));
		}
	}
	
	/**
	 * Streams the stored result file for a day. fileDate must be dd/MM/yyyy and is turned into the
	 * name "RESULT-yyyyMMdd.TXT". On success it returns null because the response already holds
	 * the bytes. On any error it saves a general message and shows the list page.
	 */
	private ActionForward doView(ActionMapping			mapping	,	ActionForm			form	,	HttpServletRequest request,	HttpServletResponse	response) throws Exception {
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		ActionMessages errors = new ActionMessages();
		try {
			String folder = request.getParameter("folder");
			String fileDate = request.getParameter("fileDate");
			// A missing or badly formed fileDate fails here and ends up as the general error.
			Date dateSdf = sdf1.parse(fileDate);
			fileDate = "RESULT-" + sdf2.format(dateSdf) + ".TXT";
			
			if(!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)) {
				log.info(folder + "-" + fileDate);

				TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
				// A file with no stored record becomes an error and the list page. A record whose
				// data stream is null returns null and writes nothing.
				if (tempStorage == null) {
					throw new Exception("Data not found");
				}
				InputStream dataFile = tempStorage.getDataFile();
				if (dataFile != null) {
					// Backslashes and slashes are stripped so the header carries a bare file name.
					// The regex "\\\\" matches a single backslash.
					response.setHeader("Content-disposition", "attachment; filename=" + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
					response.addHeader("Content-Type", "application/force-download");
					OutputStream out = response.getOutputStream();
					InputStream in = null;
					try {
						in = dataFile;
						// The data is copied in 1 KB chunks. read returns -1 at end of stream,
						// which ends the loop.
						byte[] b = new byte[1024];
						int len;
						while ((len = in.read(b)) > 0) {
							if (len > 0)
								out.write(b, 0, len);
						}
					} finally {
						// Errors while closing the input are ignored so they cannot replace a copy
						// that already finished. The output stream is not closed here.
						try {
							in.close();
						} catch (Exception e) { }
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", e.getMessage()));
		}
		
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			return mapping.findForward("list");
		}
		
		return null;
	}
	
	/**
	 * Streams the stored file named by "file" from "folder". If either parameter is missing
	 * nothing is written. A missing record gets a JSON "FileNotExists" reply. A record with no
	 * data stream writes nothing.
	 */
	public void doDownload(ActionMapping		mapping	,	ActionForm			form	,	HttpServletRequest	request	,	HttpServletResponse	response) throws Exception {
		ErrorMessage error = new ErrorMessage();

		try {
			String folder = request.getParameter("folder");
			String fileDate = request.getParameter("file");
			
			if(!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)){
				log.info(folder + "-" + fileDate);
				
				TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
				if (tempStorage != null) {
					InputStream dataFile = tempStorage.getDataFile();
					if(dataFile != null){
						log.info("MASUK");
						// The file name in the header has slashes and backslashes removed, but the
						// stored name is looked up unchanged.
						response.setHeader("Content-disposition", "attachment; filename=" + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
						response.addHeader("Content-Type", "application/force-download");
						OutputStream out = response.getOutputStream();
						InputStream in = null;
						try {
							in = dataFile;
							byte[] b = new byte[1024];
							int len;
							while ((len = in.read(b)) > 0) {
								if (len > 0)
									out.write(b, 0, len);
							}
						} finally {
							try {
								in.close();
							} catch (Exception e) { }
						}
					}
				} else {
					// The writer is only requested when no bytes have been streamed, so this
					// branch never mixes the writer with the output stream.
					PrintWriter out = response.getWriter();
					Gson gson = new Gson();
					log.info("GAGAL");
					error.setErrorCode("Null");
					error.setErrorMessage("FileNotExists");
					out.print(gson.toJson(error));					
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged. The client then receives whatever was already written,
			// or an empty body.
			log.error(e.getMessage(), e);
		} 
	}
}
