/*
 * Serves the reconciliation screens as a Struts action: `execute` reads the `action` request
 * parameter and either forwards to a page, runs manual reconciliation steps through
 * `ReconSchedule`, or streams a stored file. The reconciliation handlers first build a
 * `RekonCommand` from request dates and step names. They then run the step, build one or more
 * `RekonConfig` objects, and ask `rekonQueryService` which result files exist. Each config's
 * folder and file name come from the MWRECON tables, read over a DB2 connection looked up through
 * JNDI. Results and failures go back to the browser as Gson JSON written straight to the response.
 * The service and DAO fields are fetched from the Spring context at the start of every `execute`
 * call, so handlers depend on `execute` having run first.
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
import java.util.HashMap;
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
 * Handlers that write JSON or file bytes themselves return no forward, so Struts leaves the
 * already written response alone.
 */
public class RekonKonvenAction extends Action {

    protected Log log = LogFactory.getLog(getClass());
    /**
     * Marker put into the monthly JSON map in place of a file list, so the client receives this
     * string instead of an array when no files were found.
     */
    protected static final String NOT_EXISTS = "NOT_EXISTS";
    /**
     * These fields hold no configuration of their own; `execute` overwrites all of them from the
     * Spring web context on each request.
     */
    WebApplicationContext context = null;
    IRekonService rekonService;
    IRekonQueryService rekonQueryService;
    ITempStorageDao tempStorageDao;
    IChannelDao channelDao;

    /**
     * Action names are matched ignoring case. Only `list`, `list_monthly`, `view` and the fallback
     * branch can yield a forward. An unknown or missing `action` falls through to `doList`.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        ActionForward forward = null;
        String action = request.getParameter("action");
        // Asks the browser not to cache, since the same URL returns different JSON for different
        // dates and steps.
        response.setHeader("Pragma", "no-cache");
        context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        rekonService = (IRekonService) context.getBean("rekonService");
        rekonQueryService = (IRekonQueryService) context.getBean("rekonQueryService");
        tempStorageDao = (ITempStorageDao) context.getBean("tempStorageDao");
        channelDao = (IChannelDao) context.getBean("channelDao");
        // A blank session theme is replaced with "default" and stored back, so later pages in the
        // session find a value.
        String themes = (String) request.getSession().getAttribute("user.themes");

        if (Util.isNullOrEmpty(themes)) {
            themes = "default";
            request.getSession().setAttribute("user.themes", themes);
        }
        log.info("action: " + action);
        if ("list".equalsIgnoreCase(action)) {
            forward = doList(mapping, form, request, response);
        } else if ("list_monthly".equalsIgnoreCase(action)) {
            forward = doListMonthly(mapping, form, request, response);
        } else if ("downloadDepag".equalsIgnoreCase(action)) {
            downloadDepag(mapping, form, request, response);
        } else if ("downloadKonven".equalsIgnoreCase(action)) {
            // `downloadKonven` and `rekonSyariah` share one handler; the passed name only decides
            // which file-name pattern is searched for afterwards.
            doViewRekonSyariah(mapping, form, request, response, "downloadKonven");
        } else if ("rekonSyariah".equalsIgnoreCase(action)) {
            doViewRekonSyariah(mapping, form, request, response, "rekonSyariah");
        } else if ("viewRekonInfo".equalsIgnoreCase(action)) {
            doViewRekonInfo(mapping, form, request, response);
        } else if ("view".equalsIgnoreCase(action)) {
            forward = doView(mapping, form, request, response);
        } else if ("download".equalsIgnoreCase(action)) {
            doDownload(mapping, form, request, response);
        } else if ("generateMonthly".equalsIgnoreCase(action)) {
            doGenerateMonthly(mapping, form, request, response);
        } else {
            forward = doList(mapping, form, request, response);
        }

        return forward;
    }

    /**
     * Removes the `appUser` paging, sorting and filter attributes from the session; it runs only
     * when `doList` receives `clear=true`.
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

    public ActionForward doList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        ActionForward forward = null;
        // `clear` is compared ignoring case, so "TRUE" also resets the stored filters.
        if (request.getParameter("clear") != null && "true".equalsIgnoreCase(request.getParameter("clear"))) {
            clearSession(request);
        }
        // If looking up the "list" forward throws, the user is redirected to the application root
        // and null is returned, so Struts does not forward as well.
        try {
            forward = mapping.findForward("list");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.sendRedirect("./");
        }

        return forward;
    }

    private ActionForward doListMonthly(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        return mapping.findForward("list_monthly");
    }
    
	/**
	 * Runs one reconciliation step for a single date and reports the files it produced. The step's
	 * boolean result is not checked; the file lookup runs either way. A non-empty result is
	 * written as a JSON array of `FileInfo`. An empty or null list gives an `ErrorMessage` with
	 * code "Null" and message "FileNotExists". Any exception gives an empty code carrying the
	 * exception's message.
	 */
	private void downloadDepag(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();
		// The writer is taken before the try block so that the catch block can still report errors
		// through it.
		PrintWriter out = response.getWriter();
        Gson gson = new Gson();
		try {
			// The command must be built first; its dates are what the reconciliation step below is
			// run with.
			RekonCommand rekonCommand = setupRekonDepagCommand(request);
			RekonConfig rekonConfig = setupRekonDepagConfig(request);
			log.info(BeanUtil.dumpBean("rekonCommand " + rekonCommand));

			// Start, end and file date all come from the single `fileDate` parameter, so the step
			// receives the same yyyy-MM-dd string three times.
			reconSchedule.ManualReconAction(rekonCommand.getStep(), sdf.format(rekonCommand.getStartDate()),
					sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
			List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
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
	} 

    /**
     * Runs the `step` parameter first; only if it returns true is the optional `step2` run and the
     * file lookup done. A false first step yields an error with message "CompareError". The result
     * of `step2` is stored in `isTrue`, but the lookup below runs whatever it returned.
     */
    private void doViewRekonSyariah(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, String action) throws Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		ReconSchedule reconSchedule = new ReconSchedule();
		ErrorMessage error = new ErrorMessage();
		PrintWriter out = response.getWriter();
		Gson gson = new Gson();
		try {
			RekonCommand rekonCommand = setupRekonDepagCommand(request);
			boolean isTrue = reconSchedule.ManualReconAction(rekonCommand.getStep(),
					sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()),
					sdf.format(rekonCommand.getFileDate()));

			if (isTrue) {
				String step2 = request.getParameter("step2");
				log.info("STEP2 ::" + step2);
				if (!Util.isNullOrEmpty(step2)) {
					isTrue = reconSchedule.ManualReconAction(step2, sdf.format(rekonCommand.getStartDate()),
							sdf.format(rekonCommand.getEndDate()), sdf.format(rekonCommand.getFileDate()));
				}

				RekonConfig rekonConfig = null;

				// `downloadKonven` locates a file named from the "KONVEN-" marker. Any other
				// action name, here `rekonSyariah`, locates one named from the "RESULT-" marker.
				if ("downloadKonven".equals(action)) {
					rekonConfig = setupRekonFileConfig3(request);
				} else {
					rekonConfig = setupRekonFileConfig4(request);
				}

				List<FileInfo> listFiles = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
				// The list is dumped before the null/empty check, so the log shows the lookup
				// result even when the request ends in "FileNotExists".
				log.info("LIST FILES::" + BeanUtil.dumpBean(listFiles));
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
     * Builds the command and three configs from the parameters. `rekonAction` reads the FTP table,
     * `rekonAction2` gives a "KONVEN-" print file and `rekonAction3` gives a "RESULT" print file.
     * All four are passed to `getRekonKonvenInfo`, whose map is returned as JSON.
     */
    public void doViewRekonInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        PrintWriter out = null;
        RekonCommand rekonCommand = null;
        RekonConfig rekonConfig = null;
        RekonConfig rekonConfig2 = null;
        RekonConfig rekonConfig3 = null;
        Gson gson = new Gson();

        try {
            rekonCommand = setupRekonDepagCommand(request);
            rekonConfig = setupRekonDepagConfig(request);
            rekonConfig2 = setupRekonFileHajKonvenActionPrint(request);
			rekonConfig3 = setupRekonFileHajKonvenPrintAction(request);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ErrorMessage error = new ErrorMessage();
            error.setErrorCode("");
            error.setErrorMessage(e.getMessage());
            response.getWriter().print(gson.toJson(error));
            return;
        }
        log.info("reconCommand: " + BeanUtil.dumpBean(rekonCommand));
        Map map = rekonQueryService.getRekonKonvenInfo(rekonCommand, rekonConfig, rekonConfig2, rekonConfig3);

        out = response.getWriter();
        out.println(gson.toJson(map));
    }

    /**
     * Runs the monthly step named by `rekonAction` and looks up its files even if that step
     * returned false. The summary step `rekonAction2` and its file lookup run only when the first
     * step returned true. Each list goes into the map, or `NOT_EXISTS` when empty. For example, a
     * false first step always yields `rekonSummaryMonthlyList: "NOT_EXISTS"`.
     */
    private void doGenerateMonthly(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ReconSchedule reconSchedule = new ReconSchedule();
        ErrorMessage error = new ErrorMessage();
        PrintWriter out = response.getWriter();
        Gson gson = new Gson();
        // Starting with empty lists means a skipped summary step still reaches the `isEmpty`
        // checks below as empty rather than null.
        List<FileInfo> rekonMonthly = new LinkedList<>();
        List<FileInfo> rekonSummaryMonthly = new LinkedList<>();
        try {
            RekonCommand rekonCommand = setupRekonKonvenMonthlyCommand(request);
            RekonConfig rekonConfig = setupRekonFileConfig(request);
            RekonConfig rekonConfig2 = setupRekonFileConfig2(request);
            log.info(BeanUtil.dumpBean("rekonCommand " + rekonCommand));
            log.info("Rekon TODO Manual Recon Action");
            // The monthly flow uses `ManualReconAction2` with `action1`/`action2`, whereas the
            // daily handlers use `ManualReconAction` with `step`.
            boolean isOk = reconSchedule.ManualReconAction2(rekonCommand.getAction1(), sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()),
                    sdf.format(rekonCommand.getFileDate()));
            rekonMonthly = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig);
            if (isOk) {
                reconSchedule.ManualReconAction2(rekonCommand.getAction2(), sdf.format(rekonCommand.getStartDate()), sdf.format(rekonCommand.getEndDate()),
                        sdf.format(rekonCommand.getFileDate()));
                rekonSummaryMonthly = rekonQueryService.getDownloadedFiles(rekonCommand, rekonConfig2);
            }
            Map map = new HashMap<>();
            if (!rekonMonthly.isEmpty()) {
                map.put("rekonMonthlyList", rekonMonthly);
            } else {
                map.put("rekonMonthlyList", NOT_EXISTS);
            }
            if (!rekonSummaryMonthly.isEmpty()) {
                map.put("rekonSummaryMonthlyList", rekonSummaryMonthly);
            } else {
                map.put("rekonSummaryMonthlyList", NOT_EXISTS);
            }
            out = response.getWriter();
            out.println(gson.toJson(map));
        } catch (Exception e) {
            error.setErrorCode("");
            error.setErrorMessage(e.getMessage());
            out.print(gson.toJson(error));
        }
    }

    /**
     * Builds the daily command. `step` is trimmed and set only when non-blank. The channel is
     * always "HAJI_TEST". `fileDate` is required: a missing parameter fails at `trim()`, and
     * parsing is done by `Util.format` with `Util.DATE_PATTERN`. Any failure is rethrown as a
     * checked `Exception` with the same message.
     */
    public RekonCommand setupRekonDepagCommand(HttpServletRequest request) throws Exception {
        RekonCommand rekonCommand = new RekonCommand();
        try {
            String step = request.getParameter("step");
            log.info("STEP::" + step);
            if (!Util.isNullOrEmpty(step)) {
                rekonCommand.setStep(step.trim());
            }
            rekonCommand.setChannel("HAJI_TEST");
            // The same trimmed `fileDate` value is parsed three times, so start, end and file date
            // are always the same day.
            rekonCommand.setStartDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
            rekonCommand.setEndDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
            rekonCommand.setFileDate(Util.format(request.getParameter("fileDate").trim(), Util.DATE_PATTERN));
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        return rekonCommand;
    }
    
    /**
     * Builds the monthly command: `rekonAction` and `rekonAction2` are optional and trimmed, while
     * `startDate` and `endDate` are required. The file date is taken from `endDate`, so the
     * period's last day names its output.
     */
    public RekonCommand setupRekonKonvenMonthlyCommand(HttpServletRequest request) throws Exception {
        RekonCommand rekonCommand = new RekonCommand();
        try {
            String rekonAction = request.getParameter("rekonAction");
            log.info("REKON ACTION 1::" + rekonAction);
            if (!Util.isNullOrEmpty(rekonAction)) {
                rekonCommand.setAction1(rekonAction.trim());
            }
            String rekonAction2 = request.getParameter("rekonAction2");
            log.info("REKON ACTION 2::" + rekonAction2);
            if (!Util.isNullOrEmpty(rekonAction2)) {
                rekonCommand.setAction2(rekonAction2.trim());
            }
            rekonCommand.setStartDate(Util.format(request.getParameter("startDate").trim(), Util.DATE_PATTERN));
            rekonCommand.setEndDate(Util.format(request.getParameter("endDate").trim(), Util.DATE_PATTERN));
            rekonCommand.setFileDate(Util.format(request.getParameter("endDate").trim(), Util.DATE_PATTERN));
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        return rekonCommand;
    }

	/**
	 * Finds the local folder and FTP file name for the `rekonAction` id. It joins ReconFTP to
	 * Attribute on the FTP type, so rows without a matching attribute are not seen. When several
	 * rows match, the loop keeps the last one. When none match, both values stay empty strings. A
	 * null column fails at `trim()` and is rethrown as an `Exception`.
	 */
	public RekonConfig setupRekonDepagConfig(HttpServletRequest request) throws Exception {
		RekonConfig rekonConfig = new RekonConfig();
		Connection xconn = null;
		PreparedStatement stmtg = null;
		ResultSet rsg = null;
		Connection conn = null;
		String folder = "";
		String fileName = "";
		try {
			log.info("before connect");
			// The connection is returned by `initialDb2Connection` and held in `xconn`; passing
			// `conn` in does not change the local `conn` here.
			xconn = initialDb2Connection(conn);
			log.info("after connect");
			String sql = "SELECT a.LocalFolder, a.FTPFileName FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id  "
					+ "WHERE a.ReconAction_FK=?";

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
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}
    
	/**
	 * Reads the `PrintFileName` path for `rekonAction` and splits it at the "KONVEN-" marker. For
	 * example, "/out/print/KONVEN-X.TXT" gives file name "KONVEN-X.TXT" and folder "/out/print".
	 */
	public RekonConfig setupRekonFileConfig3(HttpServletRequest request) throws Exception {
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
			log.info("FOLDER::!!!" + folder);
			// If the marker is absent, or no row was found and the path is still "", `indexOf`
			// returns -1. `substring` then throws, and the failure surfaces as an `Exception` from
			// this method.
			name = folder.substring(folder.indexOf("KONVEN-"));
			// The folder split needs "/KONVEN-", so a path where the marker is not preceded by a
			// slash also throws here, even though the name split above succeeded.
			folder = folder.substring(0, folder.indexOf("/KONVEN-"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}

			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}

	/**
	 * Same lookup as `setupRekonFileConfig3`, but split at "RESULT-". "/out/RESULT-X.TXT" gives
	 * name "RESULT-X.TXT" and folder "/out". A path missing "/RESULT-" throws.
	 */
	public RekonConfig setupRekonFileConfig4(HttpServletRequest request) throws Exception {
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
			log.info("FOLDER::!!!" + folder);
			name = folder.substring(folder.indexOf("RESULT-"));
			folder = folder.substring(0, folder.indexOf("/RESULT-"));
			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}

			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}
    
	/**
	 * Monthly detail file: path for `rekonAction` split at "RESULT_MONTHLY-". For example,
	 * "/m/RESULT_MONTHLY-X.TXT" gives name "RESULT_MONTHLY-X.TXT" and folder "/m".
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
			log.info("FOLDER::!!!" + folder);
			name = folder.substring(folder.indexOf("RESULT_MONTHLY-"));
			folder = folder.substring(0, folder.indexOf("/RESULT_MONTHLY-"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}

			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}

	/**
	 * Monthly summary file: keyed by `rekonAction2`, not `rekonAction`, and split at
	 * "RESULT_MONTHLY_SUMMARY-". It pairs with the second step run in `doGenerateMonthly`.
	 */
	public RekonConfig setupRekonFileConfig2(HttpServletRequest request) throws Exception {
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
			stmtg.setString(1, request.getParameter("rekonAction2"));
			rsg = stmtg.executeQuery();
			while (rsg.next()) {
				folder = rsg.getString(1).trim();
			}
			log.info("FOLDER::!!!" + folder);
			// The longer marker matters: splitting this path at "RESULT_MONTHLY-" would not match,
			// because "MONTHLY" here is followed by "_SUMMARY".
			name = folder.substring(folder.indexOf("RESULT_MONTHLY_SUMMARY-"));
			folder = folder.substring(0, folder.indexOf("/RESULT_MONTHLY_SUMMARY-"));

			rekonConfig.setFileName(name);
			rekonConfig.setDownloadedDir(folder);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (rsg != null) {
				try {
					rsg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}

			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}
    
	/**
	 * Keyed by `rekonAction2` and split at "KONVEN-"; `doViewRekonInfo` uses it as its second
	 * config.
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

			log.info("FOLDER::!!!" + folder);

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
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}
    
	/**
	 * Keyed by `rekonAction3` and split at the first "RESULT" anywhere in the path. For example,
	 * "/RESULTS/RESULT-X" gives name "RESULTS/RESULT-X" and folder "", since both searches match
	 * at the start.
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
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (stmtg != null) {
				try {
					stmtg.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (xconn != null) {
				try {
					xconn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}

			}
		}

		return rekonConfig;
	}

    /**
     * Looks up the DataSource by JNDI name on every call and opens a new connection each time; the
     * caller must close it. The parameter is only a local variable, so the caller's own variable
     * is never set. Lookup or connect failures are logged and rethrown unchecked.
     */
    private Connection initialDb2Connection(Connection conn) {
        try {
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/db2/mwapp_rekon_ds");
            conn = ds.getConnection();
            log.info("connected");
            return conn;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Puts the active channels into the request attribute "channels". A lookup failure does not
     * throw; it is added to the caller's `ActionMessages` under "error.general".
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
     * Streams a stored "RESULT-" file for the given folder and date. The date is read as
     * dd/MM/yyyy and turned into the name "RESULT-yyyyMMdd.TXT". Success returns null because the
     * bytes are already written. A missing or unparseable date, or a missing record, becomes an
     * error message and forwards to "list".
     */
    private ActionForward doView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        InputStream inputStream = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        ActionMessages errors = new ActionMessages();
        TempStorage tempStorage = null;
        try {
            String folder = request.getParameter("folder");
            String fileDate = request.getParameter("fileDate");
            Date dateSdf = sdf1.parse(fileDate);
            // After this line the name is never empty, so the check below only depends on
            // `folder`. A blank folder returns null with nothing written.
            fileDate = "RESULT-" + sdf2.format(dateSdf) + ".TXT";
            if (!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)) {
                log.info(folder + "-" + fileDate);
                tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
                if (tempStorage == null) {
                    throw new Exception("Data not found");
                }
                inputStream = tempStorage.getDataFile();
                // A record whose data stream is null also ends with null and an empty response,
                // because no error is added.
                if (inputStream != null) {
                    // Backslashes and forward slashes are removed so the header carries a bare
                    // file name, not a path.
                    response.setHeader("Content-disposition", "attachment; filename="
                            + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
                    response.addHeader("Content-Type", "application/force-download");
                    OutputStream out = response.getOutputStream();
                    InputStream in = null;
                    try {
                        in = inputStream;
                        byte[] b = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until `read` returns -1 at end of stream; the
                        // inner `len > 0` test repeats the loop condition.
                        while ((len = in.read(b)) > 0) {
                            if (len > 0) {
                                out.write(b, 0, len);
                            }
                        }
                    } finally {
                        // The input is closed even if writing fails, and any close error is
                        // ignored so it cannot hide the copy's own outcome.
                        try {
                            in.close();
                        } catch (Exception ee) {
                        }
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
        } else {
            return null;
        }
    }
    
    /**
     * Streams a stored file whose exact name comes from the `file` parameter, with no date
     * conversion. A blank folder or name writes nothing. An unknown record writes "FileNotExists"
     * JSON. Exceptions are only logged, so the client may get an empty or partly written response.
     */
    public void doDownload(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        InputStream inputStream = null;
        TempStorage tempStorage = null;
        ErrorMessage error = new ErrorMessage();
        try {
            String folder = request.getParameter("folder");
            String fileDate = request.getParameter("file");
            if (!Util.isNullOrEmpty(folder) && !Util.isNullOrEmpty(fileDate)) {
                log.info(folder + "-" + fileDate);
                // Storage records are found by name plus folder, so the same file name can exist
                // under different folders.
                tempStorage = tempStorageDao.findTempStorageByNameAndFolderWithData(fileDate, folder);
                if (tempStorage != null) {
                	inputStream = tempStorage.getDataFile();
                    if (inputStream != null) {
                    	log.info("MASUK");
                        response.setHeader("Content-disposition", "attachment; filename="
                                + fileDate.replaceAll("\\\\", "").replaceAll("/", ""));
                        response.addHeader("Content-Type", "application/force-download");
                        OutputStream out = response.getOutputStream();
                        InputStream in = null;
                        try {
                            in = inputStream;
                            byte[] b = new byte[1024];
                            int len;
                            while ((len = in.read(b)) > 0) {
                                if (len > 0) {
                                    out.write(b, 0, len);
                                }
                            }
                        } finally {
                            try {
                                in.close();
                            } catch (Exception ee) {
                            }
                        }
                    }
					
				} else {
					// The writer is only taken on this branch: once the output stream has been
					// used, the servlet API does not allow `getWriter` on the same response.
					PrintWriter out = response.getWriter();
					Gson gson = new Gson();
					log.info("GAGAL");
					error.setErrorCode("Null");
					error.setErrorMessage("FileNotExists");
					out.print(gson.toJson(error));
				}
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

}
