/*
 * Struts action for a flag reconciliation report page, serving a signed-in user. It renders the
 * page with its limits and the user's stored report files. It generates a Jasper report as XLS,
 * PDF or CSV and streams it straight to the browser, and it serves stored files for download.
 * execute checks the session's login user and dispatches on the "action" parameter. Generation
 * validates system parameters and request filters into a parameter map, saves a placeholder
 * TempStorage row with status 0, fills and exports the report, then saves a second TempStorage
 * with the file contents and status 1. If any error occurs, the placeholder row is deleted and the
 * page is shown again with the messages.
 */
package id.co.zenlabex.btn.rekon.action;

import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.temp.TempStorageDao;
import id.co.zenlabex.service.PersistanceServiceInterface;
import id.co.zenlabex.service.ServiceUtil;
import id.co.zenlabex.shared.SysParamUtil;
import id.co.zenlabex.shared.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class FlagReportAction extends Action {
	/**
	 * Logger keyed to the runtime class, so subclasses log under their own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Without a "login.user" session attribute the client is redirected to login.jsp and null is
	 * returned, so Struts does no forward. "report" and any unknown or missing action render the
	 * page. "generate_report" and "download_file" write to the response instead, and download
	 * always yields a null forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		ActionForward forward = null;
		String action = request.getParameter("action");
		response.setHeader("Pragma","no-cache"); //HTTP 1.0
		String loginUser = (String) request.getSession().getAttribute("login.user");
		if(loginUser == null) {
			response.sendRedirect("./login.jsp");
			return null;
		}
		// Calling equalsIgnoreCase on the literal lets a null action fall through to the default
		// branch instead of throwing.
		if("report".equalsIgnoreCase(action)) {
			forward = doReport(mapping, form, request, response);
		} else if("generate_report".equalsIgnoreCase(action)) {
			forward = doGenerateReport(mapping, form, request, response);
		} else if ("download_file".equalsIgnoreCase(action)) {
			doDownloadFile(mapping, form, request, response);
		} else {
			forward = doReport(mapping, form, request, response);
		} 
		return forward;
	}
	
	/**
	 * Loads the flag choices and the user's stored files, then reads the two limits shown as
	 * notes. On success it sets a "focus" script attribute; on any error it saves the messages
	 * instead. The "report" forward is returned either way.
	 */
	private ActionForward doReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		ActionMessages errors = new ActionMessages();
		try {
			ServletContext ctx = getServlet().getServletContext();
			PersistanceServiceInterface psi = ServiceUtil.getDaoClient(ctx);
			
			setReportPageList(request, errors);
			
			// Stays 0 when the parameter is missing, so the note then reads "maksimal 0 hari"
			// alongside the error.
			int maxDate = 0;
			String rekonReportMaxDaysStr = SysParamUtil.getParamValue(psi, "REKON_REPORT_MAX_DAYS");
			if(Util.isNullOrEmpty(rekonReportMaxDaysStr)) {
				errors.add("error.sysParam", new ActionMessage("error.sysParam.notExist", 
						new Object[] {"REKON_REPORT_MAX_DAYS"}));
			} else {
				// A non-numeric value throws NumberFormatException here, which the catch below
				// turns into a general error.
				maxDate = Integer.parseInt(rekonReportMaxDaysStr);
			}
			
			int deletionDate = 0;
			String appSettingDeletionDate = SysParamUtil.getParamValue(psi, "REKON_REPORT_DELETION_INTERVAL");
			if(Util.isNullOrEmpty(appSettingDeletionDate)) {
				errors.add("error.sysParam", new ActionMessage("error.sysParam.notExist", 
						new Object[] {"REKON_REPORT_DELETION_INTERVAL"}));
			} else {
				deletionDate = Integer.parseInt(appSettingDeletionDate);
			}
			
			// doGenerateReport does not recompute these; it reads request parameters with the same
			// names and echoes them back.
			request.setAttribute("deletionNote", 
					"File akan dihapus setelah " + deletionDate + " hari sejak file di-generate");
			request.setAttribute("notes", "Report hanya bisa di cetak maksimal " + maxDate + " hari");

		} catch(Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}
	
		if(!errors.isEmpty()) {
			saveErrors(request, errors);
		} else {
			// Only plain field names may be embedded into the generated script
			String itemFocusParam = request.getParameter("itemFocus");
			if(itemFocusParam != null && itemFocusParam.matches("\\w+")) {
				request.setAttribute("focus", "<script type='text/javascript' language='javascript'>" +
	            "document.forms.flagReport." + itemFocusParam + ".focus();</script>");	
			} else if(request.getAttribute("itemFocus") != null) {
				request.setAttribute("focus", "<script type='text/javascript' language='javascript'>" +
	            "document.forms.flagReport." + (String)request.getAttribute("itemFocus") + ".focus();</script>");
			} else {
				// With neither source available, focus goes to the start-period field.
				request.setAttribute("focus", "<script type='text/javascript' language='javascript'>" +
	            "document.forms.flagReport.periode_start_filter.focus();</script>");
			}
		}
		
		return mapping.findForward("report");
	}
	
	/**
	 * Returns null once the report is exported, because the response body already holds the file.
	 * Otherwise it saves the errors and forwards to "report". isSave records that the placeholder
	 * row exists so it can be removed on failure. isExport stops the page from being rebuilt after
	 * bytes were written.
	 */
	private ActionForward doGenerateReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		ActionMessages errors = new ActionMessages();
		PersistanceServiceInterface psi = null;
		TempStorage tempStorage = null;
		boolean isSave = false, isExport = false;
		
		String deletionNote = request.getParameter("deletionNote");
		String notes = request.getParameter("notes");
		request.setAttribute("deletionNote", deletionNote);
		request.setAttribute("notes", notes);

		try {
			ServletContext ctx = getServlet().getServletContext();
			psi = ServiceUtil.getDaoClient(ctx);
			
			String rekonReportDateFormat = SysParamUtil.getParamValue(psi, "REKON_REPORT_DATE_FORMAT");
			if (Util.isNullOrEmpty(rekonReportDateFormat)) {
				errors.add("error.sysParam", new ActionMessage("error.sysParam.notExist", 
						new Object[] {"REKON_REPORT_DATE_FORMAT"}));
			}
			
			String rekonReportDefaultType = SysParamUtil.getParamValue(psi, "REKON_REPORT_DEFAULT_TYPE");
			if (Util.isNullOrEmpty(rekonReportDefaultType)) {
				errors.add("error.sysParam", new ActionMessage("error.sysParam.notExist", 
						new Object[] {"REKON_REPORT_DEFAULT_TYPE"}));
			}
			
			// getRealPath returns null when the application is not deployed as an expanded
			// directory, which this check reports as a general error.
			String workingFolder = getServlet().getServletContext().getRealPath("/WEB-INF/");
			if (Util.isNullOrEmpty(workingFolder)) {
				errors.add("error.general", new ActionMessage("error.general", 
						new Object[] {"Working folder not exist"}));
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat(rekonReportDateFormat);
			String reportType = request.getParameter("reportType");
			// The literal "undefined" is treated like an absent type. For example, with the
			// default set to "PDF", a reportType of "undefined" exports PDF.
			if (Util.isNullOrEmpty(reportType) || "undefined".equalsIgnoreCase(reportType)) {
				reportType = rekonReportDefaultType;
			}
			
			// generateParams appends to the same errors object, so the check below covers system
			// parameters and filters together.
			Map params = generateParams(psi, request, errors);
			
			if (errors.isEmpty()) {
				File tempFile = null;
				OutputStream fout = null;
				try {
					String loginUser = (String) request.getSession().getAttribute("login.user");
					// The extension is the lowercased type, so "PDF" gives a name ending in
					// ".pdf".
					String reportNameFile = "FLAG_REPORT_" + sdf.format(new Date()) + "." + reportType.toLowerCase();
					
					// The deletion date is midnight today plus the interval in days. With an
					// interval of 3, the row falls due at the start of the third day after today.
					Calendar deletionCal = Calendar.getInstance();
					deletionCal.set(Calendar.HOUR_OF_DAY, 0);
					deletionCal.set(Calendar.MINUTE, 0);
					deletionCal.set(Calendar.SECOND, 0);
					deletionCal.set(Calendar.MILLISECOND, 0);
					String appSettingDeletionDate = SysParamUtil.getParamValue(psi, "REKON_REPORT_DELETION_INTERVAL");
					if(Util.isNullOrEmpty(appSettingDeletionDate)) {
						log.warn("SYS PARAM [REKON_REPORT_DELETION_INTERVAL] has not been set");
						// Falls back to one day so generation can proceed; unlike doReport, no
						// error is recorded.
						appSettingDeletionDate = "1";
					}
					deletionCal.add(Calendar.DATE, Integer.parseInt(appSettingDeletionDate));
					
					// Placeholder row with status 0 and no data, saved before the report is
					// filled. If any later step adds an error, the cleanup after the outer try
					// deletes it by folder and name.
					tempStorage = new TempStorage();
					tempStorage.setFolder("report/" + loginUser);
					tempStorage.setName(reportNameFile);
					tempStorage.setDeletionDate(deletionCal.getTime());
					tempStorage.setDataLength(0);
					tempStorage.setDataFile(null);
					tempStorage.setStatus(0);
					tempStorage.setTimestamp(new Date());
					TempStorageDao.getInstance().save(tempStorage);	
					isSave = true;
					
					String reportFile = workingFolder + "/jrxml/RekonPerFlagReport.jrxml";
					if (Util.isFileExist(reportFile)) {
						// Sets the JVM-wide classpath that JasperReports uses to compile report
						// expressions, built from WEB-INF/classes and jars under WEB-INF/lib.
						// Because it is a system property, it affects every request in the JVM.
						System.setProperty("jasper.reports.compile.class.path", 
								workingFolder + "/lib/jasperreports-3.6.0.jar" + System.getProperty("path.separator") +
								workingFolder + "/classes/" + System.getProperty("path.separator") +
								workingFolder + "/lib/jt400.jar" + System.getProperty("path.separator") +
								workingFolder + "/lib/commons-beanutils.jar" + System.getProperty("path.separator") +
								workingFolder + "/lib/commons-collections-3.1.jar" + System.getProperty("path.separator") +
								workingFolder + "/lib/commons-digester.jar" + System.getProperty("path.separator") +
								workingFolder + "/lib/commons-fileupload.jar" + System.getProperty("path.separator") + 
								workingFolder + "/lib/commons-javaflow-20060411.jar" + System.getProperty("path.separator") +
								workingFolder + "/lib/commons-logging-api-1.1.1.jar");
						// Compiles the JRXML and fills it from the JNDI data source. Any failure
						// arrives as a RuntimeException and lands in the catch below as a general
						// error.
						JasperPrint jasperPrint = returnReportPrint("jdbc/db2/mwtemp_rekon_ds", reportFile, params);

						// The temp file receives a copy of the exported bytes so they can be read
						// back into storage after the response is written.
						tempFile = File.createTempFile("report", null);
						tempFile.deleteOnExit();
						fout = new FileOutputStream(tempFile);
						ServletOutputStream sout = response.getOutputStream();
						response.reset();
						response.setContentType("application/" + reportType.toLowerCase());
						response.setHeader("Content-Disposition", "attachment;filename=\"" + reportNameFile + "\"");
						// Writes the report to both the temp file and the response
						OutputStream out = new OutputStream() {
							OutputStream o1, o2;
							OutputStream init(OutputStream o1, OutputStream o2) { this.o1=o1; this.o2=o2; return this; }
							public void write(int b) throws IOException {
								try { o1.write(b); } catch(Exception e) {}
								try { o2.write(b); } catch(Exception e) {}
							}
							public void flush() throws IOException {
								try { o1.flush(); } catch(Exception e) {}
								try { o2.flush(); } catch(Exception e) {}
							}
						}.init(fout, sout);
						// Only the exact values XLS, PDF and CSV are exported. Any other value
						// records an unknown-type error and leaves isExport false.
						if ("XLS".equals(reportType)) {
							JRXlsExporter xlsExporter = new JRXlsExporter();
							xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
							xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
							xlsExporter.exportReport();
							isExport = true;
						} else if("PDF".equals(reportType)) {
							JRPdfExporter pdfExporter = new JRPdfExporter();
							pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
							pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
							pdfExporter.exportReport();
							isExport = true;
						} else if("CSV".equals(reportType)) {
							JRCsvExporter csvExporter = new JRCsvExporter();
							csvExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
							csvExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
							csvExporter.exportReport();
							isExport = true;
						} else {
							errors.add("error.general", new ActionMessage("error.report.unknownReportType", new Object[] {reportType}));
						}
						
						// Closed here so all bytes are on disk before the file is read back. The
						// finally block closes it again, which has no further effect.
						fout.close();
					} else {
						errors.add("error.flagReport", new ActionMessage("error.report.fileNotFound"));
					}
					
					// Runs only after a successful export. The second TempStorage carries status
					// 1, the file length and a stream over the temp file, and goes to saveOrUpdate
					// under the same folder and name. Failures here are only logged, so the
					// download still completes.
					if(errors.isEmpty()) {
						InputStream fin = null;
						try {
							fin = new FileInputStream(tempFile);
							log.info("INPUTSTREAM::" + reportNameFile + "::" + tempFile.getCanonicalPath() + "::" + tempFile.length());
							
							// Recomputed the same way as above, using the interval value resolved
							// earlier, including its default of "1".
							deletionCal = Calendar.getInstance();
							deletionCal.set(Calendar.HOUR_OF_DAY, 0);
							deletionCal.set(Calendar.MINUTE, 0);
							deletionCal.set(Calendar.SECOND, 0);
							deletionCal.set(Calendar.MILLISECOND, 0);
							deletionCal.add(Calendar.DATE, Integer.parseInt(appSettingDeletionDate));
							
							tempStorage = new TempStorage();
							tempStorage.setFolder("report/" + loginUser);
							tempStorage.setName(reportNameFile);
							tempStorage.setDeletionDate(deletionCal.getTime());
							tempStorage.setDataLength((int)tempFile.length());
							tempStorage.setDataFile(fin);
							tempStorage.setStatus(1);
							tempStorage.setTimestamp(new Date());
							TempStorageDao.getInstance().saveOrUpdate(tempStorage);
						} catch(Exception e) {
							log.error(e.getMessage(), e);
						} finally {
							// The stream is closed only after saveOrUpdate returns, so the DAO has
							// to consume it within that call.
							if (fin != null) fin.close();
						}
					}
					
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
				} finally {
					// The temp file is removed whether or not the export worked; deleteOnExit
					// above covers the case where delete fails.
					if(fout != null) fout.close();
					if(tempFile != null) {
						log.info("DELETE FILE '" + tempFile.getCanonicalPath() + "'");
						try {
							tempFile.delete();
						} catch (Exception e) {
							log.error("ERROR DELETING '" + tempFile.getCanonicalPath() + "' " + e.getMessage(), e);
						}
					}
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}
		
		// Cleanup runs only if the DAO client was obtained. When there are errors, the placeholder
		// row is deleted if it was saved, and the page list is reloaded only if nothing was
		// streamed.
		if(psi != null) {
			try {
				if(!errors.isEmpty()) {
					if(isSave) {
						TempStorageDao.getInstance().deleteByFolderAndName(tempStorage.getFolder(), tempStorage.getName());
					}
					if(!isExport) {
						setReportPageList(request, errors);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
			}
		}
		
		// After an export the method returns null even if errors were added later, because the
		// response already carries the file.
		if(!errors.isEmpty() && !isExport) {
			saveErrors(request, errors);
			return mapping.findForward("report");
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void setReportPageList(HttpServletRequest request, ActionMessages errors) {
		try {
			String loginUser = (String) request.getSession().getAttribute("login.user");
			
			List<Integer> flagList = new LinkedList<Integer>();
			flagList.add(Integer.valueOf(2));
			flagList.add(Integer.valueOf(3));
			request.setAttribute("flagList", flagList);
			
			// The folder key has to match the "report/" plus login user used when saving and
			// downloading.
			List<TempStorage> tempStorageList = TempStorageDao.getInstance().queryByFolder("report/" + loginUser);
			request.setAttribute("tempStorageList", tempStorageList);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}
	}
	
	/**
	 * Loads and compiles the JRXML on every call, then fills it over a connection looked up by
	 * JNDI name. The connection is closed in finally once filling returns. A close failure is
	 * rethrown, so the caller gets an exception even when filling succeeded.
	 */
	private JasperPrint returnReportPrint(
			String jndiDs, String reportFile, Map params) 
			throws Exception {
		JasperPrint jasperPrint = null;
		Connection jdbcConnection = null;
		try {
			InputStream input = new FileInputStream(new File(reportFile));
			JasperDesign jasperDesign = JRXmlLoader.load(input);
			input.close();
			JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);
			
			log.info("connecting");
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(jndiDs);
			jdbcConnection = ds.getConnection();
			log.info("connected");
	        
	        jasperPrint = JasperFillManager.fillReport(jasperReport, params, jdbcConnection);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (jdbcConnection != null) {
				try {
					jdbcConnection.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
		return jasperPrint;
	}
	
	/**
	 * Streams a stored file as an attachment in 1 KB chunks. A request for another folder, a blank
	 * name or a missing file gets an empty response rather than an error page. Exceptions are only
	 * logged, and null is always returned.
	 */
	private ActionForward doDownloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception {
		try {
			String tempStorageFolder = request.getParameter("tempStorageFolder");
			String tempStorageName = request.getParameter("tempStorageName");
			// only the signed-in user's own report folder
			if(("report/" + request.getSession().getAttribute("login.user")).equals(tempStorageFolder) && !Util.isNullOrEmpty(tempStorageName)) {
				InputStream dataFile = TempStorageDao.getInstance().getDatafile(tempStorageFolder, tempStorageName);
				if(dataFile != null) {
					response.setHeader("Content-disposition", "attachment; filename=" + tempStorageName);
		    	    response.addHeader("Content-Type", "application/force-download");
					OutputStream out = response.getOutputStream();
			        InputStream in = null;
		    	    
		    	    try {
		                in = dataFile;
		                byte[] buffer = new byte[1024];
		                int len;
	
		                // read returns -1 at end of stream, which ends the loop.
		                while ((len = in.read(buffer)) > 0) {
		                    if (len > 0) {
		                        out.write(buffer, 0, len);
		                    }
		                }
		            } finally {
		                try{ in.close(); } catch(Exception e) {}
		            }
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private Map generateParams(PersistanceServiceInterface psi, HttpServletRequest request, 
			ActionMessages errors) throws Exception {
		Map params = new HashMap();
		String ts = request.getParameter("ts");
		request.setAttribute("ts", ts);
		try {
			String loginUser = (String) request.getSession().getAttribute("login.user");
			
			addPeriodeParam(request, params, psi, errors);

			// A blank flag records an error, but FLAG_REPORT is still put with that value. The
			// caller checks errors before it uses the map.
			String flag_filter = request.getParameter("flag_filter");
			if (Util.isNullOrEmpty(flag_filter)) {
				errors.add("error.flagReport", new ActionMessage("error.flagReport.flag"));
			}
			
			String workingFolder = getServlet().getServletContext().getRealPath("/WEB-INF/");
			params.put("PATH_IMAGE", workingFolder + "/jrxml/images/btn_logo_report.jpg");
			params.put("PRINT_BY", loginUser);
			params.put("PRINT_DATE", new Timestamp(new Date().getTime()));
			params.put("FLAG_REPORT", flag_filter);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}

		return params;
	}
	
	@SuppressWarnings("unchecked")
	private void addPeriodeParam(HttpServletRequest request, Map params, PersistanceServiceInterface psi, ActionMessages errors) throws Exception {
		String periode_start_filter = request.getParameter("periode_start_filter");
		String periode_end_filter = request.getParameter("periode_end_filter");
		
		Date periodeStartDate = null;
		Date periodeEndDate = null;

		if(Util.isNullOrEmpty(periode_start_filter) || Util.isNullOrEmpty(periode_end_filter)) {
			if(Util.isNullOrEmpty(periode_start_filter)) {
				errors.add("error.flagReport", new ActionMessage("error.report.periodeStartFilter"));
			}
			if(Util.isNullOrEmpty(periode_end_filter)) {
				errors.add("error.flagReport", new ActionMessage("error.report.periodeEndFilter"));
			}
		} else {
			try {
				try {
					// SimpleDateFormat is lenient by default, so a day of 32 rolls into the
					// following month instead of failing to parse.
					periodeStartDate = new SimpleDateFormat("dd/MM/yyyy").parse(periode_start_filter);
				} catch(ParseException e) {
					errors.add("error.flagReport", new ActionMessage("error.report.periodeStartFilter.invalid"));
				}
				try {
					periodeEndDate = new SimpleDateFormat("dd/MM/yyyy").parse(periode_end_filter);
				} catch(ParseException e) {
					errors.add("error.flagReport", new ActionMessage("error.report.periodeEndFilter.invalid"));
				}
				// Equal dates pass. PERIODE_START and PERIODE_END hold midnight of each parsed day
				// as Timestamps.
				if(periodeStartDate.after(periodeEndDate)) {
					errors.add("error.flagReport", new ActionMessage("error.report.periode.startAfterEnd"));
				} else {
					params.put("PERIODE_START", new Timestamp(periodeStartDate.getTime()));
					params.put("PERIODE_END", new Timestamp(periodeEndDate.getTime()));
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
			}
		}
		
		// The errors object is shared, so errors recorded earlier by doGenerateReport or
		// generateParams also skip this span check.
		if(errors.isEmpty()) {
			String rekonReportMaxDaysStr = SysParamUtil.getParamValue(psi, "REKON_REPORT_MAX_DAYS");
			if (Util.isNullOrEmpty(rekonReportMaxDaysStr)) {
				errors.add("error.sysParam", new ActionMessage("error.sysParam.notExist", 
						new Object[] {"REKON_REPORT_MAX_DAYS"}));
			} else {
				int rekonReportMaxDays = 0;
				try {
					rekonReportMaxDays = Integer.parseInt(rekonReportMaxDaysStr);
					// A zero or negative limit disables the check. Otherwise the end may be at
					// most maxDays after the start. With 30, start + 30 lands on day 31: an end on
					// day 31 passes, and an end on day 32 fails.
					if(rekonReportMaxDays > 0) {
						Calendar periodeStartCal = Calendar.getInstance();
						periodeStartCal.setTime(periodeStartDate);
						periodeStartCal.add(Calendar.DATE, rekonReportMaxDays);
						if(periodeStartCal.getTime().before(periodeEndDate)) {
							errors.add("error.flagReport", new ActionMessage("error.report.periode.invalid", 
									new Object[] {Integer.valueOf(rekonReportMaxDays)}));
						}
					}
				} catch(NumberFormatException e) {
					log.warn(e.getMessage(), e);
					errors.add("error.flagReport", new ActionMessage("error.report.rekonReportMaxDays.invalid"));	
				} catch(Exception e) {
					log.error(e.getMessage(), e);
					errors.add("error.general", new ActionMessage("error.general", new Object[] {e.getMessage()}));
				}
			}
		}
	}

}
