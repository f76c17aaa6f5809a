/*
 * Handles the reconciliation screens and requests for Pertamina accounts as a Struts action.
 * execute loads the Spring service and DAO beans into instance fields and picks a handler from the
 * "action" request parameter. Only the list path returns a forward: doList fills the page with
 * active channels and with the account numbers read from an AS400 data source reached through
 * JNDI. The generate, upload and view handlers call the reconciliation service and write JSON
 * straight to the response, while download streams a stored file. setupRekonCommand and
 * setupRekonConfig turn request parameters into the command beans those services take.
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
import id.co.zenlabex.btn.utils.Utils;
import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.service.ePayment.AppSetting;
import id.co.zenlabex.shared.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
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

public class PertaminaAction extends Action{
	
	/**
	 * getClass() gives the runtime class, so a subclass logs under its own category.
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Set by execute on every request from the Spring web context and read by the handler methods,
	 * so execute must run before any handler that uses them.
	 */
	WebApplicationContext context = null;
	IRekonService rekonService;
	IRekonQueryService rekonQueryService;
	ITempStorageDao tempStorageDao;
	IChannelDao channelDao;
	
	/*
	 * (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws Exception {
		
		ActionForward forward = null;
		// A missing or unrecognised value falls through to doList, because the comparisons below
		// are made on the string literals and so are safe with null.
		String action = request.getParameter("action");
		
		response.setHeader("Pragma", "no-cache");
		
		// getRequiredWebApplicationContext throws IllegalStateException when no root web
		// application context is registered, so the bean lookups below never run against null.
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
		rekonService = (IRekonService) context.getBean("rekonService");
		rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
		tempStorageDao = (ITempStorageDao) context.getBean("tempStorageDao");
		channelDao = (IChannelDao) context.getBean("channelDao");
		
		String themes = (String) request.getSession().getAttribute("user.themes");
		// A null or empty theme is replaced with "default" and stored back, so later requests in
		// the same session find it set.
		if (Util.isNullOrEmpty(themes)) {
			themes = "default";
			request.getSession().setAttribute("user.themes", themes);
		}
		
		log.info("action: " + action);
		
		// These four handlers write their own response and leave forward null, so Struts does no
		// forwarding after them.
		if ("generate".equalsIgnoreCase(action)) {
			doGenerate(mapping, form, request, response);
		} else if ("viewRekonInfo".equalsIgnoreCase(action)) {
			doViewRekonInfo(mapping, form, request, response);
		} else if ("download".equalsIgnoreCase(action)) {
			doDownload(mapping, form, request, response);
		} else if ("upload".equalsIgnoreCase(action)) {
			doUpload(mapping, form, request, response);
		} else {
			
			forward = doList(mapping, form, request, response);
		}
		
		return forward;
	}
	/**
     * clear all session bean
     * @param request HttpServletRequest
     * @throws Exception if unhandled exception occured
     */
    public void clearSession(HttpServletRequest request) throws Exception {
		
        // Only the appUser-prefixed list state is removed; other session attributes such as
        // user.themes stay in place.
        request.getSession().removeAttribute("appUser");
        request.getSession().removeAttribute("appUser_status");
        request.getSession().removeAttribute("appUser_fieldOrder");
        request.getSession().removeAttribute("appUser_orderType");
        request.getSession().removeAttribute("appUser_start");
        request.getSession().removeAttribute("appUser_username_filter");
        request.getSession().removeAttribute("appUser_firstName_filter");
        request.getSession().removeAttribute("appUser_lastName_filter");
    }

	
	public ActionForward doList(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws Exception{
		ActionForward forward = null;
		ActionMessages errors = new ActionMessages();
		// The session is cleared only when clear equals "true" in any letter case.
		if (request.getParameter("clear")!=null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
            clearSession(request);
        }
		Connection xconn = null;
		Statement stmtg = null;
		ResultSet rs = null;
		try {
		
			// Runs first, so a failure loading channels takes the catch path below before any
			// AS400 connection is opened.
			setupPage(request, form, errors);
			// get AS400 connection from the JNDI data source and list the PERTAMINA accounts
			ServletContext ctx = getServlet().getServletContext();
			PersistanceServiceInterface pip = ServiceUtil.getDaoClient(ctx);
			// An absent setting gives an empty schema. For example, schema "X" makes the table
			// RBXDAT.DDMAST, and an empty schema makes it RBDAT.DDMAST.
			String as400Schema = getSchemaAs400(pip);
			xconn = initialAS400Connection(pip);
			long ts = System.currentTimeMillis();
        	log.info("start query as400");
        	stmtg = xconn.createStatement();
        	// LIKE 'PERTAMINA%' matches short names that begin with PERTAMINA.
        	String sql = "SELECT ACCTNO FROM RB"+as400Schema+"DAT.DDMAST WHERE SNAME LIKE 'PERTAMINA%'";
        	log.info("sql :: "+sql);
        	rs = stmtg.executeQuery(sql);
        	log.info("finish query as400 :: "+(System.currentTimeMillis() - ts));
        	// The LinkedList keeps the accounts in the order the result set returns them.
        	List<String> list = new LinkedList<String>();
        	while (rs.next()) {
        		list.add(rs.getString("ACCTNO"));
        	}
        	
			request.setAttribute("accList", list);
			forward = mapping.findForward("list");
			log.info("FORWARD::"+forward);
		} catch (Exception ex) {
			
			// On any failure the client is redirected to "./" and null is returned, so Struts does
			// not forward as well.
			log.error(ex.getMessage(), ex);
			errors.add("error.general", new ActionMessage("error.general", ex.getMessage()));
			
			response.sendRedirect("./");
			return null;
		} finally {
			// Closed in reverse order of opening, each in its own try, so a failure closing one
			// does not stop the others from closing.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
		}
		return forward;
	}
	
	private String getSchemaAs400(PersistanceServiceInterface pip) throws Exception {
		String as400Schema = "";
		// Reads the setting keyed EPAYMENT_AS400_SCHEMA through the hibernate-mwapp.cfg.xml
		// configuration; null means the setting is absent.
		AppSetting appSetting = (AppSetting) pip.queryById("hibernate-mwapp.cfg.xml", "AppSetting", "EPAYMENT_AS400_SCHEMA", null);
		if (appSetting != null) {
			as400Schema = appSetting.getSettingValue();
		}
		log.info("SCHEMA::"+as400Schema);
		return as400Schema;
	}
	
	private Connection initialAS400Connection(PersistanceServiceInterface psi) {
		Connection conn = null;
		try {
			// Lookup and connect failures are logged and rethrown as RuntimeException, which the
			// catch block in doList then turns into a redirect.
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup("jdbc/as400/btn_ds");
			
			log.info("initial connection");
			conn = ds.getConnection();
			log.info("connected");
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage(), ex);
		}
		return conn;
	}


	public void doGenerate(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws Exception {
		
		PrintWriter out = response.getWriter();
		
		RekonCommand rekonCommand = null;
		
	
		rekonCommand = setupRekonCommand(request);
		Gson gson = new Gson();
		try {
			
			// generate runs before getGeneratedFiles so that the query sees the files just
			// produced. An empty list is sent as the JSON string "EMPTY", otherwise the FileInfo
			// list is sent as a JSON array.
			rekonService.generate(rekonCommand);
			List<FileInfo> listFin = rekonQueryService.getGeneratedFiles(rekonCommand);
			log.info("listFin :: " + BeanUtil.dumpBean(listFin));
			if(listFin.size() == 0){
				out.print(gson.toJson("EMPTY"));
			} else if (listFin.size() > 0) {
				out.print(gson.toJson(listFin));
			} else {
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure in generating or listing is logged and answered with a redirect to "./".
			response.sendRedirect("./");
		}
	}
	
	public void doDownload(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws Exception {
		
		
		try {
			String folder = request.getParameter("folder");
			String fileName = request.getParameter("file");
			
			// Both folder and file are required; if either is null or empty the method returns
			// with nothing written.
			if (Util.isNullOrEmpty(folder) || Util.isNullOrEmpty(fileName)) {
				return;
			}
			
			// The record is fetched together with its data, and getDataFile supplies the stream
			// that is copied below.
			TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileName, folder);
			
			InputStream dataFile = tempStorage.getDataFile();
			
			if (dataFile != null) {
				
				// Backslashes and slashes are stripped from the name before it goes into the
				// header. For example, "a/b\c.txt" becomes "abc.txt", which is then passed to
				// Utils.zeroLeftPad with width 29.
				response.setHeader("Content-disposition", "attachment; filename=" + Utils.zeroLeftPad(fileName.replaceAll("\\\\", "").replaceAll("/", ""), 29));
				response.addHeader("Content-Type", "application/force-download");
				
				OutputStream out = response.getOutputStream();
				
				InputStream in = null;
				try {
					in = dataFile;
					byte[] b = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns 0 or -1.
					while ((len = in.read(b)) > 0) {
						if (len > 0) {
							out.write(b, 0, len);
						}
					}
				} finally {
					try {
						// The input is closed even when the copy fails, and an error on close is
						// ignored.
						in.close();
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex) {
			// Any exception here is only logged, so the client gets whatever was written before
			// the failure.
			log.error(ex.getMessage(), ex);
		}
	}
	
	public void doViewRekonInfo(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws IOException {
		
		PrintWriter out = null;
		RekonCommand rekonCommand = null;
		RekonConfig rekonConfig = null;
		Gson gson = new Gson();
		// 1. Setup rekonCommand
		rekonCommand = setupRekonCommand(request);
		// Uses the same request parameters as the command but builds the separate RekonConfig
		// bean.
		rekonConfig = setupRekonConfig(request);
		log.info("reconCommand: " + BeanUtil.dumpBean(rekonCommand));
		// No catch here, so a failure in the query service propagates to the caller of execute.
		Map map = rekonQueryService.getRekonInfoConfig(rekonCommand, rekonConfig);
		
		// output to client
		out = response.getWriter();
		// The map is serialised to JSON as returned, with no error wrapper.
		out.println(gson.toJson(map));
	}
	
	public void doViewGeneratedFile(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		// The writer and command are created before the clear check, so clearing the session does
		// not affect this command.
		RekonCommand rekonCommand = setupRekonCommand(request);
		Gson gson = new Gson();
		
		if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
			clearSession(request);
		}
		
		log.info(BeanUtil.dumpBean(rekonCommand));
		try {
			
			rekonService.generate(rekonCommand);
			List<FileInfo> listFin = rekonQueryService.getGeneratedFiles(rekonCommand);
			// Unlike doGenerate, an empty list is answered with an ErrorMessage coded "Null" /
			// "FileNotExists" instead of "EMPTY".
			if (listFin.size() > 0 ) {
				out.print(gson.toJson(listFin));
			} else {
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			response.sendRedirect("./");
		}
	}
	
	
	public void downloadFtp(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws IOException {
		
        PrintWriter out = response.getWriter();
        Gson gson = new Gson();
		
		RekonCommand rekonCommand = setupRekonCommand(request);
		RekonConfig rekonConfig = setupRekonConfig(request);
		
		try {
			
			// download runs before getDownloadedFiles so that the listing includes the files just
			// fetched. A null list is reported as "FileNotExists".
			rekonService.download(rekonCommand);
			List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
			
			if (listFiles != null) {
				out.print(gson.toJson(listFiles));
			} else {
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
			
		} catch (Exception ex) {
			
			// Failures are not redirected: they come back as a JSON ErrorMessage with an empty
			// code and the exception text.
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("");
			error.setErrorMessage(ex.getMessage());
			
			out.print(gson.toJson(error));
		}
	}

	private RekonConfig setupRekonConfig(HttpServletRequest request) {
		
		RekonConfig rc = new RekonConfig();
		
		// A missing parameter makes getParameter return null and trim throw; the exception is
		// swallowed, so that field simply stays unset.
		try { rc.setBillerId(request.getParameter("billerId").trim());} catch(Exception ex) {}
		try {
			rc.setDownloadedDir(request.getParameter("downloadedDir").trim());
		} catch(Exception ex) {}
		try { rc.setDownloadedFileExtension(request.getParameter("downloadedFileExtension").trim());} catch(Exception ex) {}
		try { rc.setFileName(request.getParameter("fileName").trim());} catch(Exception ex) {}
		try { rc.setRegionCode(request.getParameter("regionCode").trim());} catch(Exception ex) {}
		try { rc.setUploadedDir(request.getParameter("uploadedDir").trim());} catch(Exception ex) {}
		try{ rc.setUploadedFileExtension(request.getParameter("uploadedFileExtension").trim());}catch(Exception ex){}
		
		log.info("dumb bean :: "+BeanUtil.dumpBean(rc));
		return rc;
	}
	
	
	

	
	
	public void doRunSattlement(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws IOException {
		
        PrintWriter out = response.getWriter();
        Gson gson = new Gson();
		
		RekonCommand rekonCommand = setupRekonCommand(request);
		rekonCommand.setChannel(rekonCommand.getChannel());
		
		try {
			
			// The settlement must finish before getSattlementReports, which lists its report
			// files.
			rekonService.runSattlement(rekonCommand);
			
			List<FileInfo> listFiles = rekonQueryService.getSattlementReports(rekonCommand);
			
			if (listFiles != null) {
				out.print(gson.toJson(listFiles));
			} else {
				ErrorMessage error = new ErrorMessage();
				error.setErrorCode("Null");
				error.setErrorMessage("FileNotExists");
				out.print(gson.toJson(error));
			}
			
		} catch (NoSuchReportException ex) {
			
			// no such file
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("NoReport");
			error.setErrorMessage(ex.getMessage());
			out.print(gson.toJson(error));
		} catch (Exception ex) {
			ErrorMessage error = new ErrorMessage();
			// Any other failure is sent as code "ERROR" with the exception text and is also
			// logged.
			error.setErrorCode("ERROR");
			error.setErrorMessage(ex.getMessage());
			out.print(gson.toJson(error));
			
			log.error(ex.getMessage(), ex);
		}
	}
	
	public void doUpload(ActionMapping mapping, //
			ActionForm form, //
			HttpServletRequest request, //
			HttpServletResponse response) throws IOException {
		 PrintWriter out = response.getWriter();
		 Gson gson = new Gson();
		 RekonCommand rekonCommand = setupRekonCommand(request);
		 log.info("doUpload Executed"+BeanUtil.dumpBean(rekonCommand));
		 // There is no try here, so an exception from upload or from getUploadLogs propagates out
		 // of execute.
		 rekonService.upload(rekonCommand);
		 List<LogActivity> logActivity = rekonQueryService.getUploadLogs(rekonCommand);
		 // An empty log list is sent as the JSON string "EMPTY", otherwise the LogActivity list is
		 // sent as a JSON array.
		 if(logActivity.isEmpty()) {
			out.print(gson.toJson("EMPTY"));
		} else if (logActivity != null) {
			out.print(gson.toJson(logActivity));
		} else {
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("Null");
			error.setErrorMessage("FileNotExists");
			out.print(gson.toJson(error));
		}
		 
	}
	
	public RekonCommand setupRekonCommand(HttpServletRequest request) {
		
		RekonCommand rekonCommand = new RekonCommand();
		try { 
			// The account from "rek" is wrapped in a single-entry map under the key param_account.
			// If rek is missing, the command gets no map at all.
			String rek = request.getParameter("rek").trim();
			log.info("rek::"+rek);
			Map map = new LinkedHashMap();
			map.put("param_account", rek);
			rekonCommand.setMap(map);
		}catch(Exception ex) {}
		try { 
			// Dates are parsed by Util.format with Util.DATE_PATTERN from the startDate parameter;
			// a missing or unparseable value leaves the date unset.
			rekonCommand.setStartDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN));
		}catch(Exception ex) {}
		try { 
			rekonCommand.setEndDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN));
		} catch (Exception ex) {}
		try {
			rekonCommand.setStep(request.getParameter("step").trim());
			log.info("STEP::"+request.getParameter("step"));
		}catch(Exception ex) {}
		try {
			// The channel is read from the parameter named "chanel".
			rekonCommand.setChannel(request.getParameter("chanel").trim());
			log.info("Channel::"+request.getParameter("chanel"));
		}catch(Exception ex) {}
		try { 
			rekonCommand.setFileDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN)); 
		}catch(Exception ex) {}
		try {
			// fileName is set as the primary name and also added to the name list. fileName2 below
			// is only added, so when both are present the list holds fileName then fileName2.
			rekonCommand.setFileName(request.getParameter("fileName").trim());
			rekonCommand.addFileName(request.getParameter("fileName").trim());
			log.info("filename :: "+request.getParameter("fileName"));
		}catch(Exception ex) {}
		
		try {
			String file2 = request.getParameter("fileName2").trim();
			rekonCommand.addFileName(file2);
			log.info("filename2 :: "+request.getParameter("fileName2"));
		} catch(Exception ex) {}
		
		try {
			// Each setter sits in its own try, so one missing parameter does not stop the fields
			// after it from being filled.
			rekonCommand.setFolder(request.getParameter("folder").trim());
			log.info("folder :: "+request.getParameter("folder"));
		} catch(Exception ex) {}
		
		log.info("dumb bean :: "+BeanUtil.dumpBean(rekonCommand));
		return rekonCommand;
	}
	
	public void setupPage(HttpServletRequest request, ActionForm form, ActionMessages errors) throws Exception {
		// Exposes the active channels to the list view under the request attribute "channels"; an
		// exception here propagates to doList's catch.
		List<Channel> channels = channelDao.getActiveChanels();
		request.setAttribute("channels", channels);
		
	}

}
