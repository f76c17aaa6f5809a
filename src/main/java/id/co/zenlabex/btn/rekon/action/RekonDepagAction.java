/*
 * Handles reconciliation requests from a web page, chosen by the "action" request parameter: it
 * can show the list page, start a manual reconciliation run and report the resulting files as
 * JSON, report reconciliation info as JSON, or stream a stored result file as a download. On every
 * request, execute first loads the Spring beans into instance fields, and only then calls a
 * handler. The handlers build a RekonCommand from the single "fileDate" parameter and RekonConfig
 * objects from database lookups keyed by the "rekonAction", "rekonAction2" and "rekonAction3"
 * parameters. They pass these to ReconSchedule and the query service. The JSON handlers and
 * download handlers write to the response themselves, so execute returns a null forward for them,
 * and failures are sent back as ErrorMessage JSON.
 */
package id.co.zenlabex.btn.rekon.action;

import com.google.gson.Gson;
import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.rekon.dao.IChannelDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.rekon.domain.Channel;
import id.co.zenlabex.btn.rekon.domain.ErrorMessage;
import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonConfig;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IRekonQueryService;
import id.co.zenlabex.btn.rekon.service.IRekonService;
import id.co.zenlabex.shared.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * A Struts action whose handlers use the service and DAO fields filled in by execute, so a handler
 * works only after execute has set them for the current request.
 */
public class RekonDepagAction extends Action {

	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Replaced on every execute call with the context tied to the servlet context.
	 */
	WebApplicationContext context = null;
	/**
	 * These four beans are fetched again on every request and overwrite the previous values;
	 * setupPage depends on channelDao being set this way.
	 */
	IRekonService rekonService;
	IRekonQueryService rekonQueryService;
	ITempStorageDao tempStorageDao;
	IChannelDao channelDao;

	/**
	 * Returns the forward from doList or doView; the other branches write the response body
	 * themselves and leave the forward null, so Struts renders no view for them.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ActionForward forward = null;
		String action;

		action = request.getParameter("action");

		// Set before any handler runs, because headers must be added before the handlers begin
		// writing the body.
		response.setHeader("Pragma", "no-cache");
		context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
		rekonService = (IRekonService) context.getBean("rekonService");
		rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
		tempStorageDao = (ITempStorageDao) context.getBean("tempStorageDao");
		channelDao = (IChannelDao) context.getBean("channelDao");
		// A session that has no theme gets "default", and it is stored so later requests in the
		// same session find it.
		String themes = (String) request.getSession().getAttribute("user.themes");
		if (Util.isNullOrEmpty(themes)) {
			themes = "default";
			request.getSession().setAttribute("user.themes", themes);
		}

		log.info("action: " + action);

		// Action names are compared ignoring case. A missing action never matches, because
		// equalsIgnoreCase(null) is false, so it falls through to doList, just like an unknown
		// name.
		if ("list".equalsIgnoreCase(action)) {
			forward = doList(mapping, form, request, response);
		}
		else if ("downloadDepag".equalsIgnoreCase(action) || "downloadSyariah".equalsIgnoreCase(action)) {
			downloadDepag(mapping, form, request, response);
		}
		else if ("rekonSyariah".equalsIgnoreCase(action)) {
			doViewRekonSyariah(mapping, form, request, response);
		}
		else if ("viewRekonInfo".equalsIgnoreCase(action)) {
			doViewRekonInfo(mapping, form, request, response);
		}
		else if ("view".equalsIgnoreCase(action)) {
			forward = doView(mapping, form, request, response);
		}
		else if ("download".equalsIgnoreCase(action)) {
			doDownload(mapping, form, request, response);
		}
		else {
			forward = doList(mapping, form, request, response);
		}

		return forward;
	}

	/**
	 * Removes only these eight list-filter and paging keys; other session data such as user.themes
	 * is kept.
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
	 * Clears the saved filters when asked, then returns the "list" forward; if finding it throws,
	 * the user is redirected to "./" and null is returned.
	 */
	public ActionForward doList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ActionForward forward = null;

		// Only a "clear" value equal to "true", ignoring case, resets the filters; any other value
		// keeps them.
		if (request.getParameter("clear") != null
				&& "true".equalsIgnoreCase(request.getParameter("clear"))) {
			/**
			 * Ijinkan untuk clear filter
			 */
			clearSession(request);
		}
		try {
			forward = mapping.findForward("list");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage(), e);
			response.sendRedirect("./");
		}
		return forward;
	}

	/**
	 * Serves both "downloadDepag" and "downloadSyariah". It runs one manual reconciliation step
	 * and then writes the downloaded files as a JSON array. An empty or null list gives an
	 * ErrorMessage with code "Null" and message "NOT_EXISTS". Any exception gives an ErrorMessage
	 * with an empty code and the exception message.
	 */
	private void downloadDepag(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();

		PrintWriter out = response.getWriter();
		Gson gson = new Gson();
		try {
			RekonCommand rekonCommand = setupRekonDepagCommand(request);
			// The FTP config is looked up before the run, so a failed database lookup stops the
			// step from running at all.
			RekonConfig rekonConfig = setupRekonDepagConfig(request);
			log.info("rekonCommand " + BeanUtil.dumpBean(rekonCommand));
			// All three dates come from the same fileDate, so the run covers one day; the boolean
			// result is not checked here, and files are listed either way.
			reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()),
					sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
			List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
			
			// Null and empty lists are both treated as "no files".
			if (listFiles != null && listFiles.size() > 0) {
				log.info("SUKSES");
				out.print(gson.toJson(listFiles));
				log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
			}
			else {
				log.info("GAGAL");
				error.setErrorCode("Null");
				error.setErrorMessage("NOT_EXISTS");
				out.print(gson.toJson(error));
			}
		}
		catch (Exception e) {
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}
	}

	/**
	 * Runs the step given by "step". Only if that returns true does it go on to run "step2" and
	 * list the files named in PrintText for "rekonAction". If the first run returns false, nothing
	 * is printed, so the client gets an empty body.
	 */
	private void doViewRekonSyariah(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();

		PrintWriter out = response.getWriter();
		Gson gson = new Gson();
		try {
			RekonCommand rekonCommand = setupRekonDepagCommand(request);
			boolean isTrue = reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()),
					sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
			if (isTrue) {
				String step2 = request.getParameter("step2");
				log.info("STEP2 ::" + step2);
				if (!Util.isNullOrEmpty(step2)) {
					// The files are listed whatever this second run returns.
					isTrue = reconSchedule.ManualReconAction(step2, sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()),
							sdf.format(rekonCommand.getFileDate()));
					RekonConfig rekonConfig = setupRekonFileConfig(request);
					List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
					log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
					// Only null counts as missing here, so an empty list is sent as "[]", unlike
					// in downloadDepag.
					if (listFiles != null) {
						log.info("SUKSES");
						out.print(gson.toJson(listFiles));
						log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
					}
					else {
						log.info("GAGAL");
						error.setErrorCode("Null");
						error.setErrorMessage("FileNotExists");
						out.print(gson.toJson(error));
					}
					request.setAttribute("syariahDownload", "true");
					request.setAttribute("depagDownload", "true");
				}
				else {
					log.info("GAGAL");
					error.setErrorCode("Null");
					error.setErrorMessage("FileNotExists");
					out.print(gson.toJson(error));
				}
			}

		}
		catch (Exception e) {
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			out.print(gson.toJson(error));
		}
	}

	/**
	 * Builds the command and three configs: the FTP entries for "rekonAction" and "rekonAction2",
	 * and the PrintText path for "rekonAction3" split into folder and name. It passes them to
	 * getRekonDepagInfo and prints the returned map as JSON. Each config opens its own database
	 * connection in turn.
	 */
	public void doViewRekonInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter out = null;
		RekonCommand rekonCommand = null;
		RekonConfig rekonConfig = null;
		RekonConfig rekonConfigTwo = null;
		RekonConfig rekonConfigThree = null;
		Gson gson = new Gson();
		try {
			rekonCommand = setupRekonDepagCommand(request);
			rekonConfig = setupRekonDepagConfig(request);
			rekonConfigTwo = setupRekonDepagConfig2(request);
			rekonConfigThree = setupRekonFileHajPrintAction(request);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			ErrorMessage error = new ErrorMessage();
			error.setErrorCode("");
			error.setErrorMessage(e.getMessage());
			response.getWriter().print(gson.toJson(error));
			return;
		}
		log.info("reconCommand: " + BeanUtil.dumpBean(rekonCommand));
		@SuppressWarnings("rawtypes")
		Map map = rekonQueryService.getRekonDepagInfo(rekonCommand, rekonConfig, rekonConfigTwo,rekonConfigThree);
		out = response.getWriter();
		out.println(gson.toJson(map));

	}

	/**
	 * Reads no database. "step" is optional and trimmed, the channel is fixed, and start, end and
	 * file date are all converted from the one "fileDate" parameter with Util.DATE_PATTERN. A
	 * missing fileDate fails at trim and is rethrown as a checked Exception.
	 */
	public RekonCommand setupRekonDepagCommand(HttpServletRequest request) throws Exception {
		RekonCommand rekonCommand = new RekonCommand();
		try {
			String step = request.getParameter("step");
			log.info("STEP::" + step);
			if (!Util.isNullOrEmpty(step)) {
				rekonCommand.setStep(step.trim());
			}
			// The channel is fixed whatever the request contains.
			rekonCommand.setChannel("HAJI_TEST");
			rekonCommand.setStartDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setEndDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
			rekonCommand.setFileDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return rekonCommand;
	}

	/**
	 * Looks up LocalFolder and FTPFileName in ReconFTP for the "rekonAction" id. Only rows whose
	 * FTPType matches an Attribute Id are returned. With several rows the last one read wins; with
	 * none, both values stay "". A null column fails at trim and is rethrown.
	 */
	public RekonConfig setupRekonDepagConfig(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Connection conn = null;
		String folder = "";
		String fileName = "";

		try {
			log.info("before connect");
			// The helper's return value is the connection actually used; the local conn stays
			// null, so its close block below is skipped.
			connection = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id "
					+ " WHERE a.ReconAction_FK=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, request.getParameter("rekonAction"));
			log.info("SQL STATEMENT::" + sql);

			resultSet = statement.executeQuery();

			while (resultSet.next()) {

				// Each row overwrites the previous values, so only the last row counts.
				folder = resultSet.getString(1).trim();
				fileName = resultSet.getString(2).trim();

			}
			rekonConfig.setDownloadedDir(folder);
			rekonConfig.setFileName(fileName);

		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (statement != null) {
				try {
					statement.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

		}

		return rekonConfig;
	}

	/**
	 * Same lookup as setupRekonDepagConfig but keyed by the "rekonAction2" parameter;
	 * doViewRekonInfo uses it as its second config.
	 */
	public RekonConfig setupRekonDepagConfig2(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Connection conn = null;
		String folder = "";
		String fileName = "";

		try {
			log.info("before connect");
			connection = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id "
					+ " WHERE a.ReconAction_FK=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, request.getParameter("rekonAction2"));
			log.info("SQL STATEMENT::" + sql);

			resultSet = statement.executeQuery();

			// With several matching rows the last one read wins; with none, folder and file name
			// stay "".
			while (resultSet.next()) {

				folder = resultSet.getString(1).trim();
				fileName = resultSet.getString(2).trim();

			}
			rekonConfig.setDownloadedDir(folder);
			rekonConfig.setFileName(fileName);

		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (statement != null) {
				try {
					statement.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

		}

		return rekonConfig;
	}
	
	/**
	 * Same ReconFTP lookup keyed by the "rekonAction3" parameter, returning that entry's local
	 * folder and FTP file name.
	 */
	public RekonConfig setupRekonDepagConfig3(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Connection conn = null;
		String folder = "";
		String fileName = "";

		try {
			log.info("before connect");
			connection = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id "
					+ " WHERE a.ReconAction_FK=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, request.getParameter("rekonAction3"));
			log.info("SQL STATEMENT::" + sql);

			resultSet = statement.executeQuery();

			// Only the last row's values are kept; no row leaves both empty strings.
			while (resultSet.next()) {

				folder = resultSet.getString(1).trim();
				fileName = resultSet.getString(2).trim();

			}
			rekonConfig.setDownloadedDir(folder);
			rekonConfig.setFileName(fileName);

		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (statement != null) {
				try {
					statement.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

		}

		return rekonConfig;
	}

	/**
	 * Reads PrintFileName from PrintText for the "rekonAction" id and sets only the file name; the
	 * downloaded directory is left as RekonConfig's default. No row gives a file name of "".
	 */
	public RekonConfig setupRekonFileConfig(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Connection conn = null;
		String folder = "";

		try {
			log.info("before connect");
			connection = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, request.getParameter("rekonAction"));
			log.info("SQL STATEMENT::" + sql);

			resultSet = statement.executeQuery();

			// The last matching row wins.
			while (resultSet.next()) {

				folder = resultSet.getString(1).trim();
			}
			rekonConfig.setFileName(folder);

		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (statement != null) {
				try {
					statement.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

		}

		return rekonConfig;
	}

	/**
	 * Reads PrintFileName from PrintText for "rekonAction3" and splits it around "RESULT". For
	 * example, "/data/out/RESULT-1.TXT" gives the name "RESULT-1.TXT" and the folder "/data/out".
	 */
	public RekonConfig setupRekonFileHajPrintAction(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Connection conn = null;
		String folder = "";

		try {
			log.info("before connect");
			connection = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT PrintFileName FROM MWRECON.PrintText WHERE ReconAction_FK=?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, request.getParameter("rekonAction3"));
			log.info("SQL STATEMENT::" + sql);

			resultSet = statement.executeQuery();

			// With several rows the last one wins; with none, the path stays "" and the split
			// below fails.
			while (resultSet.next()) {

				folder = resultSet.getString(1).trim();
			}
			// indexOf finds the first match. If "RESULT" is missing, substring(-1) throws. If the
			// path starts with "RESULT" and has no "/" before it, the second substring(0, -1)
			// throws. Either exception is rethrown as a checked Exception.
			String name=folder.substring(folder.indexOf("RESULT"));
			folder=folder.substring(0, folder.indexOf("/RESULT"));
			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		}
		catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (statement != null) {
				try {
					statement.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception closeEx) {
					log.error(closeEx.getMessage(), closeEx);
					throw new RuntimeException(closeEx.getMessage(), closeEx);
				}
			}

		}

		return rekonConfig;
	}
	/**
	 * Creates a new InitialContext on each call and gets a connection from the JNDI data source.
	 * The caller owns the connection and must close it. Assigning the parameter does not change
	 * the caller's variable, so only the return value matters.
	 */
	private Connection initialDb2Connection(Connection conn) {

		try {
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup("jdbc/db2/mwapp_rekon_ds");
			conn = ds.getConnection();

			log.info("connected");

		}

		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
		return conn;
	}

	/**
	 * Puts the active channels into the "channels" request attribute. A failure is added to the
	 * given messages under "error.general" instead of being thrown.
	 */
	public void setupPage(HttpServletRequest request, ActionForm form, ActionMessages errors) throws Exception {
		try {
			List<Channel> channels = channelDao.getActiveChanels();
			request.setAttribute("channels", channels);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", e.getMessage()));
		}

	}

	/**
	 * Turns the "fileDate" parameter from dd/MM/yyyy into a stored name of the form
	 * RESULT-yyyyMMdd.TXT and streams the matching stored record from "folder". It returns null
	 * after streaming or when the record has no data, and otherwise saves the error and forwards
	 * to "list".
	 */
	private ActionForward doView(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyyMMdd");
		ActionMessages errors = new ActionMessages();

		try {
			String folder = request.getParameter("folder");
			String fileDate = request.getParameter("fileDate");
			// Parsing happens before any null check, so a missing or malformed fileDate goes
			// straight to the error path.
			Date parsedDate = sdfInput.parse(fileDate);
			fileDate = "RESULT-" + sdfOutput.format(parsedDate) + ".TXT";

			// After the rename, fileDate can never be empty, so this test depends only on folder.
			if (!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)) {
				log.info(folder + "-" + fileDate);
				TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
				// A missing record becomes a "Data not found" error message on the list page.
				if (tempStorage == null) {
					throw new Exception("Data not found");
				}
				InputStream dataFile = tempStorage.getDataFile();
				if (dataFile != null) {

					// The regex "\\\\" matches one backslash; backslashes and forward slashes are
					// removed from the header file name.
					response.setHeader("Content-disposition", "attachment; filename=" + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
					response.addHeader("Content-Type", "application/force-download");
					OutputStream out = response.getOutputStream();
					InputStream dataStream = null;
					try {
						dataStream = dataFile;
						// Copies 1 KB at a time until read returns -1 at end of stream.
						byte[] buffer = new byte[1024];
						int bytesRead;
						while ((bytesRead = dataStream.read(buffer)) > 0) {
							if (bytesRead > 0) {
								out.write(buffer, 0, bytesRead);
							}
						}
					}
					finally {
						// Closes only the input stream; the response stream is left to the
						// container. Close errors are ignored, so they cannot turn a finished
						// download into an error.
						try {
							dataStream.close();
						}
						catch (Exception e) {

						}
					}
				}
			}

		}
		catch (Exception e) {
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
	 * Like doView, but it uses the "file" parameter as the stored name unchanged. A record that is
	 * not found gives ErrorMessage JSON "Null"/"FileNotExists". Missing parameters or a record
	 * with no data write nothing, and every exception is only logged.
	 */
	public void doDownload(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {


		ErrorMessage error = new ErrorMessage();

		try {
			String folder = request.getParameter("folder");
			String fileDate = request.getParameter("file");
			if (!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)) {
				log.info(folder + "-" + fileDate);
				TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
				if (tempStorage != null) {
					InputStream dataFile = tempStorage.getDataFile();
					if (dataFile != null) {
						log.info("MASUK");
						// The same slash and backslash removal as in doView keeps path separators
						// out of the attachment name.
						response.setHeader("Content-disposition", "attachment; filename=" + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
						response.addHeader("Content-Type", "application/force-download");
						OutputStream out = response.getOutputStream();
						InputStream dataStream = null;
						try {
							dataStream = dataFile;
							byte[] buffer = new byte[1024];
							int bytesRead;
							while ((bytesRead = dataStream.read(buffer)) > 0) {
								if (bytesRead > 0) {
									out.write(buffer, 0, bytesRead);
								}
							}
						}
						finally {
							// Close failures are ignored after the copy.
							try {
								dataStream.close();
							}
							catch (Exception e) {

							}
						}
					}
				}
				else {
					PrintWriter out = response.getWriter();
					Gson gson = new Gson();
					log.info("GAGAL");
					error.setErrorCode("Null");
					error.setErrorMessage("FileNotExists");
					out.print(gson.toJson(error));
				}
			}

		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

}
