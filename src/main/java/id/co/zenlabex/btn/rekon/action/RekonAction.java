/*
 * Handles the reconciliation web screens as a Struts action that picks a handler from the "action"
 * request parameter. Each call to execute first fetches the Spring context and the service and DAO
 * beans into instance fields, and the handlers then use those fields. The handlers for generate,
 * FTP download, upload, settlement, file download and info views write their result straight to
 * the response, mostly as JSON, and return no forward. Only the list and "list_depag" paths return
 * a Struts forward. Request parameters become RekonCommand and RekonConfig objects through setup
 * methods that skip any parameter that is missing.
 */
package id.co.zenlabex.btn.rekon.action;

import com.google.gson.Gson;
import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.rekon.dao.IChannelDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.domain.Channel;
import id.co.zenlabex.btn.rekon.domain.ErrorMessage;
import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.LogActivity;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonConfig;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IRekonQueryService;
import id.co.zenlabex.btn.rekon.service.IRekonService;
import id.co.zenlabex.btn.rekon.service.impl.NoSuchReportException;
import id.co.zenlabex.shared.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

public class RekonAction extends Action {

	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * Looked up again on every execute call, not once when the action is built.
	 */
	WebApplicationContext context = null;

	/**
	 * These four fields are set in execute before any handler runs. A handler called without going
	 * through execute would see null or whatever the previous request left.
	 */
	IRekonService rekonService;
	IRekonQueryService rekonQueryService;
	ITempStorageDao tempStorageDao;
	IChannelDao channelDao;

	/**
	 * Dispatch matching ignores case. A missing or unknown action falls through to doList. The
	 * handlers that write output themselves leave forward null, so Struts does not forward after
	 * the response has been written.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward = null;
		String action = request.getParameter("action");
		// Stops the browser from reusing a cached copy of the JSON or page.
		response.setHeader("Pragma", "no-cache");
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

		rekonService = (IRekonService) context.getBean("rekonService");
		rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
		tempStorageDao = (ITempStorageDao) context.getBean("tempStorageDao");
		channelDao = (IChannelDao) context.getBean("channelDao");

		// A missing or empty theme is replaced by "default" and saved back to the session, so
		// later requests find it already set.
		String themes = (String) request.getSession().getAttribute("user.themes");
		if (Util.isNullOrEmpty(themes)) {
			themes = "default";
			request.getSession().setAttribute("user.themes", themes);
		}
		log.info("action: " + action);
		if ("generate".equalsIgnoreCase(action)) {
			doGenerate(mapping, form, request, response);
		} else if ("viewGeneratedFile".equalsIgnoreCase(action)) {
			doViewGeneratedFile(mapping, form, request, response);
		} else if ("downloadFtp".equalsIgnoreCase(action)) {
			downloadFtp(mapping, form, request, response);
		} else if ("viewRekonInfo".equalsIgnoreCase(action)) {
			doViewRekonInfo(mapping, form, request, response);
		} else if ("upload".equalsIgnoreCase(action)) {
			doUpload(mapping, form, request, response);
		} else if ("runSettlement".equalsIgnoreCase(action)) {
			doRunSattlement(mapping, form, request, response);
		} else if ("download".equalsIgnoreCase(action)) {
			doDownload(mapping, form, request, response);
		} else if ("list_depag".equalsIgnoreCase(action)) {
			forward = doListDepag(mapping, form, request, response);
		} else {
			forward = doList(mapping, form, request, response);
		}

		return forward;
	}

	/**
	 * Removes the "appUser" list state from the session (the record, status, sort field and order,
	 * paging start and the three name filters), which returns that list to its initial state.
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
	 * Resets the list state when clear=true, puts the active channels in the request and forwards
	 * to "list".
	 */
	public ActionForward doList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward = null;
		ActionMessages errors = new ActionMessages();
		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
			clearSession(request);
		}
		try {
			// a failing page setup does not block the list view
			try {
				setupPage(request, form, errors);
			} catch (Exception e) {
			}
			forward = mapping.findForward("list");
			log.info("FORWARD::" +forward);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// On failure the client is redirected to the application root and the method returns a
			// null forward.
			response.sendRedirect("./");
		} finally {
		}
		return forward;

	}
	/**
	 * Handles clear=true the same way as doList, but does not call setupPage, so no "channels"
	 * attribute is set before forwarding to "depag".
	 */
	public ActionForward doListDepag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.info("MASUK DO list depag");
		ActionForward forward = null;
		ActionMessages errors = new ActionMessages();
		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
			clearSession(request);
		}
		try {
			forward = mapping.findForward("depag");
			log.info("FORWARD::" +forward);
		} catch (Exception e) {
			log.info("ERROR");
			log.error(e.getMessage(), e);
			response.sendRedirect("./");
		} finally {
		}
		return forward;

	}

	/**
	 * Runs generation for the command built from the request, then asks the query service for the
	 * files produced for that same command. The result is written as a JSON array.
	 */
	public void doGenerate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.info("-------------------------->>>>>>>>>>>>>>>>>>>>>>>>>> start :: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		PrintWriter out = response.getWriter();
		RekonCommand rekonCommand = setupRekonCommand(request);
		Gson gson = new Gson();

		try {
			rekonService.generate(rekonCommand);
			
			List<FileInfo> listFin = rekonQueryService.getGeneratedFiles(rekonCommand);
			System.out.println("listFin result :: "+BeanUtil.dumpBean(listFin));

			System.out.println("---- rekonCommand.getStep() : " +rekonCommand.getStep());
			System.out.println("---- rekonCommand.getFolder() : " +rekonCommand.getFolder());

			// An empty list is answered with an ErrorMessage whose code is "Null" and message is
			// "FileNotExists", instead of "[]".
			if(listFin.size() > 0 ){
				out.print(gson.toJson(listFin));
			}else{
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure in generation or the query is logged, and the client gets a redirect to
			// the root instead of JSON.
			response.sendRedirect("./");
		} finally {

		}
		log.info("-------------------------->>>>>>>>>>>>>>>>>>>>>>>>>> end :: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}


	/**
	 * Needs both "folder" and "file". If either is missing or empty, nothing is written. Otherwise
	 * the stored record is loaded together with its data and streamed to the client in 1024-byte
	 * chunks.
	 */
	public void doDownload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String folder = request.getParameter("folder");
			String fileName = request.getParameter("file");
			if (!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileName)) {
				TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileName, folder);
				InputStream dataFile = tempStorage.getDataFile();
				
				if (dataFile != null) {
					// Backslashes and then slashes are removed from the header name. For example,
					// a/b\c.txt becomes a/bc.txt and then abc.txt.
					response.setHeader("Content-disposition", "attachment; filename=" + fileName.replaceAll("\\\\","").replaceAll("/", ""));

					// This content type makes the browser save the body as a file instead of
					// showing it.
					response.addHeader("Content-Type","application/force-download");
					OutputStream out = response.getOutputStream();
					InputStream in = null;
					try {
						in = dataFile;
						byte[] b = new byte[1024];
						// Ends when read returns -1 at the end of the stream.
						for (int len; (len = in.read(b)) > 0;) {
							if (len > 0) {
								out.write(b, 0, len);
							}
						}
					} finally {
						try {
							// Runs even if a write fails, and any error from close is ignored.
							in.close();
						} catch (Exception e) {
						}
					}

				}
			}
		} catch (Exception e) {
			// Failures, including a lookup that yields no record, are only logged. The client
			// receives whatever bytes had already been sent.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds both the command and the config from the request and writes the info map from the
	 * query service as JSON. There is no catch here, so exceptions propagate out of execute.
	 */
	public void doViewRekonInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = null;

		Map map;
		RekonCommand rekonCommand = null;
		RekonConfig rekonConfig = null;
		Gson gson = new Gson();

		rekonCommand = setupRekonCommand(request);
		rekonConfig = setupRekonConfig(request);
		log.info("reconCommand: "+BeanUtil.dumpBean(rekonCommand));
		map = rekonQueryService.getRekonInfoConfig(rekonCommand,rekonConfig);

		out = response.getWriter();

		out.println(gson.toJson(map));

	}

	/**
	 * Follows the same generate-then-list flow as doGenerate, but first applies the clear=true
	 * session reset.
	 */
	public void doViewGeneratedFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		PrintWriter out = response.getWriter();
		RekonCommand rekonCommand = setupRekonCommand(request);
		Gson gson = new Gson();

		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
			clearSession(request);
		}

		log.info(BeanUtil.dumpBean(rekonCommand));
		try {
			rekonService.generate(rekonCommand);			
			List<FileInfo> listFin = rekonQueryService.getGeneratedFiles(rekonCommand);

			if(listFin.size() > 0 ){
				out.print(gson.toJson(listFin));
			}else{
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.sendRedirect("./");
		} finally {

		}

	}

	/**
	 * Runs the FTP download and then lists the downloaded files using both the command and the
	 * config. A null list gets the "FileNotExists" error object, but an empty list is written as
	 * "[]".
	 */
	public void downloadFtp(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		Gson gson = new Gson();
		RekonCommand rekonCommand = setupRekonCommand(request);
		RekonConfig rekonConfig = setupRekonConfig(request);
		
		try {
			rekonService.download(rekonCommand);
			List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
			System.out.println("--------------------- listFiles.size() : " +(listFiles != null ? listFiles.size() : null));
			System.out.println("--------------------- listFiles : " +listFiles);
			if(listFiles != null){
				out.print(gson.toJson(listFiles));
			}else{
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
		} catch (Exception e) {
			// Exceptions are turned into JSON with an empty code and the exception message, so the
			// caller always receives a JSON body.
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			
			out.print(gson.toJson(error));
		}finally{
		}
	}


	/**
	 * Each parameter is read in its own try block. If a parameter is absent, getParameter returns
	 * null and trim throws, which leaves only that field unset without affecting the others.
	 * Values that are present are trimmed of surrounding whitespace.
	 */
	private RekonConfig setupRekonConfig(HttpServletRequest request) {
		RekonConfig rc = new RekonConfig();
		System.out.println("RECON CONFIG PRINT ============================== ");
		
		try {
			rc.setBillerId(request.getParameter("billerId").trim());
		} catch (Exception e) {
		}

		try {
			rc.setDownloadedDir(request.getParameter("downloadedDir").trim());
		} catch (Exception e) {
		}
		
		try {
			rc.setDownloadedFileExtension(request.getParameter("downloadedFileExtension").trim());
		} catch (Exception e) {
		}
		
		try {
			rc.setFileName(request.getParameter("fileName").trim());
		} catch (Exception e) {
		}
		
		try {
			rc.setRegionCode(request.getParameter("regionCode").trim());
		} catch (Exception e) {
		}
		
		try {
			rc.setUploadedDir(request.getParameter("uploadedDir").trim());
		} catch (Exception e) {
		}
		
		try {			
			rc.setUploadedFileExtension(request.getParameter("uploadedFileExtension").trim());
		} catch (Exception e) {
		}
		
		
		System.out.println("rc.getDownloadedDir() : " +rc.getDownloadedDir());
		System.out.println("rc.getUploadedDir(): " +rc.getUploadedDir());
		System.out.println("RECON CONFIG PRINT ============================== END ");

		log.info("dumb bean :: " + BeanUtil.dumpBean(rc));
		return rc;
	}

	/**
	 * Runs settlement, then writes the settlement report list as JSON. Every outcome, including a
	 * failure, is reported as JSON rather than thrown.
	 */
	public void doRunSattlement(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		Gson gson = new Gson();

		RekonCommand rekonCommand = setupRekonCommand(request);
		rekonCommand.setChannel(rekonCommand.getChannel());

		try {
			rekonService.runSattlement(rekonCommand);
			List<FileInfo> listFiles = rekonQueryService.getSattlementReports(rekonCommand);			

			if(listFiles != null){
				out.print(gson.toJson(listFiles));
			}else{
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
		} catch (NoSuchReportException e) {
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("NoReport");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}catch (Exception e) {
			// All other failures use the code "ERROR" and are also logged with their stack trace.
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("ERROR");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Runs the upload and writes the upload log entries as JSON. There is no try block, so a
	 * failure in upload or in the log query propagates to Struts.
	 */
	public void doUpload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		Gson gson = new Gson();

		RekonCommand rekonCommand = setupRekonCommand(request);

		log.info("doUpload Executed" +BeanUtil.dumpBean(rekonCommand));
		rekonService.upload(rekonCommand);
		List<LogActivity> logActivity = rekonQueryService.getUploadLogs(rekonCommand);
		
		if(logActivity != null){
			out.print(gson.toJson(logActivity));
		}else{
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("Null");
			error.setErrorMessage("FileNotExists");
			out.print(gson.toJson(error));
		}
	}

	/**
	 * Uses the same pattern as setupRekonConfig: each parameter has its own try block, and a
	 * missing or unconvertible value leaves that field unset.
	 */
	public RekonCommand setupRekonCommand(HttpServletRequest request) {
		RekonCommand rekonCommand = new RekonCommand();
		try {
			// The date strings are converted by Util.format using Util.DATE_PATTERN. Any exception
			// there leaves the date unset without affecting the other fields.
			rekonCommand.setStartDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN));
		} catch (Exception e) {
		}

		try {
			rekonCommand.setEndDate(Util.format(request.getParameter("endDate").trim(), Util.DATE_PATTERN));
		} catch (Exception e) {
		}

		try {
			rekonCommand.setStep(request.getParameter("step").trim());	
			log.info("STEP::" +request.getParameter("step"));
		} catch (Exception e) {
		}

		try {
			// The parameter is read under the name "chanel".
			rekonCommand.setChannel(request.getParameter("chanel").trim());
			log.info("Channel::" +request.getParameter("chanel"));
		} catch (Exception e) {
		}

		try {
			rekonCommand.setFileDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
		} catch (Exception e) {
		}

		try {
			// "fileName" is both stored as the single file name and appended to the name list.
			rekonCommand.setFileName(request.getParameter("fileName").trim());
			rekonCommand.addFileName(request.getParameter("fileName").trim());
			log.info("filename :: " +request.getParameter("fileName"));
		} catch (Exception e) {
		}

		try {
			// "fileName2" is only appended to the list, after "fileName" when both are present.
			String file2 = request.getParameter("fileName2").trim();
			rekonCommand.addFileName(file2);
			log.info("filename2 :: " +request.getParameter("fileName2"));
		} catch (Exception e) {
		}

		try {
			rekonCommand.setFolder(request.getParameter("folder").trim());
			log.info("folder :: " +request.getParameter("folder"));
		} catch (Exception e) {
		}

		log.info("dumb bean :: " + BeanUtil.dumpBean(rekonCommand));
		return rekonCommand;
	}

	/**
	 * Puts the active channels in the "channels" request attribute for the list page. If the DAO
	 * call fails, the error is logged and added to the given messages under "error.general"
	 * instead of being thrown.
	 */
	public void setupPage(HttpServletRequest request, ActionForm form,
			ActionMessages errors) throws Exception {
		try {
			List<Channel> channels = channelDao.getActiveChanels();
			request.setAttribute("channels", channels);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general",
					e.getMessage()));
		} finally {

		}
	}

}
