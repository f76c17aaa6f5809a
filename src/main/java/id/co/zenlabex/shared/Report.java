/*
 * Builds a JasperReports document from a jrxml template under WEB-INF/jrxml and streams it to the
 * HTTP response as a PDF or XLS download. Callers set reportName, and optionally reportType, then
 * call generateReport with the fill parameters. generateReport reads connection settings from
 * report.properties and checks that the template path stays inside the jrxml folder. It then sets
 * compiler system properties, and returnReportPrint loads, compiles and fills the template over a
 * SQL Server connection opened by connectDB. Exceptions caught in generateReport, and unknown or
 * rejected templates, are recorded as ActionMessages in the caller's errors instead of being
 * thrown.
 */
package id.co.zenlabex.shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class Report {
	
	/**
	 * Base name of the jrxml template without extension, also used as the prefix of the download
	 * file name.
	 */
	private String reportName;
	/**
	 * Only the exact values "XLS" and "PDF" select an exporter; null or empty is treated as "PDF"
	 * by generateReport.
	 */
	private String reportType;
	
	public Report() {
		super();
	}
	
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	public String getReportName() {
		return reportName;
	}
	
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	
	public String getReportType() {
		return reportType;
	}
	
	/**
	 * Requires reportName to be set first; the result is written to the response, and problems are
	 * reported only through errors, which also acts as a gate since messages already in it skip
	 * the fill.
	 */
	public void generateReport(Map params, HttpServletRequest request, HttpServletResponse response, ServletContext ctx, ActionMessages errors) throws Exception {
		try {
			
			Properties prop = PropertyUtil.getPropertyFile(ctx, "report.properties");
			// This value is passed to DriverManager.getConnection in connectDB, so it must be a
			// full JDBC URL.
			String databaseName = prop.getProperty("databaseName");
			String userName = prop.getProperty("userName");
			String password = prop.getProperty("password");
			// Filesystem base for the template, subreport, compiler classpath and temp paths built
			// below.
			String workingFolder = ctx.getRealPath("/WEB-INF/");

			// Gives six digits for day, month and two-digit year, appended as reportName_ddMMyy to
			// the download file name.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
			String reportType = getReportType();
			if (Util.isNullOrEmpty(reportType))
				reportType = "PDF";
			String redirect = request.getParameter("redirect");
			if (Util.isNullOrEmpty(redirect))
				redirect = "./";
			
			String reportName = getReportName();
			if (Util.isNullOrEmpty(reportName)) {
            	errors.add("generateReport", new ActionMessage("error.generateReport.unknownReport"));
			} else {
				String reportFile = null;
				// For reportName "sales" this resolves to <WEB-INF path>jrxml/sales.jrxml.
				reportFile = workingFolder + "jrxml/" + reportName + ".jrxml";
				
				String poSubreport = null;
				// Handed to the templates as SUBREPORT_DIR so they can locate their subreport
				// files.
				poSubreport = workingFolder + "jrxml\\";
				// Both checks must pass: a name such as "../x" that resolves outside jrxml is
				// rejected with the same fileNotFound message as a file that does not exist.
				if (isInsideFolder(workingFolder + "jrxml", reportFile) && Util.isFileExist(reportFile)) {
					// The template is compiled in-process on every call, and these JVM-wide
					// properties give the compiler its classpath and a temp folder, affecting
					// every request in the same JVM.
					System.setProperty("jasper.reports.compile.class.path",
							workingFolder + "/lib/jasperreports-3.6.0.jar" + System.getProperty("path.separator") + 
							workingFolder + "/classes/" + System.getProperty("path.separator") + 
							workingFolder + "/lib/sqljdbc.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-beanutils-1.8.0.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-collections-2.1.1.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-digester-1.7.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-io-1.2.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-fileupload.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-io-1.2.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-logging-1.0.4.jar"  + System.getProperty("path.separator") + 
							workingFolder + "/lib/commons-javaflow-20060411.jar");
					System.setProperty("jasper.reports.compile.temp", workingFolder + "/tmp/");
					params.put("SUBREPORT_DIR", poSubreport);
					// Any message added by the caller before this call, not just by this method,
					// stops the report from being filled.
					if (errors.isEmpty()) {
						 JasperPrint jasperPrint = returnReportPrint(databaseName, userName, password, reportFile, params);
						 
						 ServletOutputStream outStream = response.getOutputStream();
						 if("XLS".equals(reportType)) {
							 String reportNameFile = reportName + "_" + sdf.format(new Date());
							 // Clears headers and buffered content so that only the exported file
							 // and the headers set next reach the client.
							 response.reset();
							 response.setContentType("application/xls");
					      	 // Marks the response as an attachment, so the browser saves it under
					      	 // the generated name rather than showing it inline.
					      	 response.setHeader("Content-Disposition", "attachment;filename=\"" + reportNameFile + ".xls" + "\"");
					      	 JRXlsExporter xlsExporter = new JRXlsExporter();
					         xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
							 xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
							 xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outStream);
							 xlsExporter.exportReport();
						 } else if("PDF".equals(reportType)) {
							 String reportNameFile = reportName + "_" + sdf.format(new Date());
							 response.reset();
							 response.setContentType("application/pdf");
					      	 response.setHeader("Content-Disposition", "attachment;filename=\"" + reportNameFile + ".pdf" + "\"");
					      	 JRPdfExporter pdfExporter = new JRPdfExporter();
					      	pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					         pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
					         pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outStream);
					         pdfExporter.exportReport();
						 }
						 // Closing the stream commits the response, so nothing more can be written
						 // to it after an export.
						 outStream.flush();
						 outStream.close();
						 outStream = null;
					}
				} else {
					errors.add("generateReport", new ActionMessage("error.generateReport.fileNotFound"));
				}
			}
		} catch(Exception e) {
			// Any exception is printed and its message is added as the argument of error.general,
			// so the caller sees it in errors rather than as a thrown exception.
			e.printStackTrace();
			errors.add("generateReport", new ActionMessage("error.general", new Object[] {e.getMessage()}));
		}
	}
	
	/**
	 * Canonical paths resolve ".", ".." and links; for example, jrxml/../web.xml becomes
	 * WEB-INF/web.xml, which fails the prefix test and returns false.
	 */
	private static boolean isInsideFolder(String folder, String file) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(file).getCanonicalPath();
		// Appending the separator stops a sibling folder such as "jrxml2" from matching the prefix
		// "jrxml".
		return target.startsWith(base + File.separator);
	}
	
	/**
	 * Returns null if loading, compiling, connecting or filling fails. The report is compiled
	 * again from the jrxml on every call; the connection is closed after the fill.
	 */
	private JasperPrint returnReportPrint(String databaseName, String userName, String password, 
			String reportFile, Map params) {
		JasperPrint jasperPrint = null;
		Connection jdbcConnection = null;
		try {
	        InputStream input = new FileInputStream(new File(reportFile));
	        JasperDesign jasperDesign = JRXmlLoader.load(input);
	        input.close();
	        JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);
	        jdbcConnection = connectDB(databaseName, userName, password);
	        // Runs the template's queries over the open connection, with params supplying the
	        // query and report parameter values.
	        jasperPrint = JasperFillManager.fillReport(jasperReport, params, jdbcConnection);
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (jdbcConnection != null) {
				try { jdbcConnection.close(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		return jasperPrint;
	}
	
	/**
	 * A missing driver or a rejected login throws, so no fill runs without a connection.
	 */
	private Connection connectDB(String databaseName, String userName, String password) {
		Connection jdbcConnection = null;
		try {
	        // Loading the class registers the SQL Server JDBC driver with DriverManager before the
	        // connection is requested.
	        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
	        jdbcConnection = DriverManager.getConnection(databaseName, userName, password);
		} catch(Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		return jdbcConnection;
	}
	
}
