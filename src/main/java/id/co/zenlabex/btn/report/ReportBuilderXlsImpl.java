/*
 * Renders a JasperReports template to an Excel workbook and returns the bytes as an in-memory
 * stream. Each getReport call joins the PrintTextRekon folder and file name into a template path,
 * compiles it through the inherited compileJasper, fills it and exports with JRXlsExporter into a
 * byte buffer. One variant fills from the ReportInt row list, the other from a JDBC connection
 * that the template queries.
 */
package id.co.zenlabex.btn.report;

import id.co.zenlabex.shared.PrintTextRekon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportBuilderXlsImpl extends ReportBuilderAbst implements
		ReportBuilderInt {
	
	protected Log log = LogFactory.getLog(getClass());

	@Override
	public InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon) {
       ByteArrayOutputStream output = new ByteArrayOutputStream();
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());
			// The rows and parameters are taken from the ReportInt as it is now, so its content
			// must already have been generated.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), new CustomResultDataSource(reportInt.getListContent()));
			
			JRXlsExporter xlsExporter = new JRXlsExporter();
			xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
			xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);

			xlsExporter.exportReport();					
		}catch(Exception e){
			log.error(e);
			// The exception is logged and rethrown unchecked, so the caller never receives a
			// partly written workbook.
			throw new RuntimeException(e);
		}			
		return new ByteArrayInputStream(output.toByteArray()); 
	}

	public InputStream getReport(ReportInt reportInt,PrintTextRekon printTextRekon, Connection conn) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();		
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());
			// The connection is only used for the fill and is left open; closing it is the
			// caller's job.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), conn);
			
			JRXlsExporter xlsExporter = new JRXlsExporter();
			xlsExporter.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
			xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);
			xlsExporter.exportReport();					
		}catch(Exception e){
			log.error(e);
			throw new RuntimeException(e);
		}
		return new ByteArrayInputStream(output.toByteArray()); 
	}
}
