/*
 * Renders a JasperReports template to PDF and returns the bytes as an in-memory stream. Each
 * getReport call builds the template path from the PrintTextRekon folder and file name, compiles
 * it through the inherited compileJasper, fills it and exports the filled print with JRPdfExporter
 * into a byte buffer. The two variants differ only in where rows come from: one uses the list held
 * by the ReportInt, the other lets the template run its own query on a JDBC connection.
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
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportBuilderPdfImpl  extends ReportBuilderAbst implements ReportBuilderInt{
	protected Log log = LogFactory.getLog(getClass());
	
	@Override
	public InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());		
			// Rows come from getListContent and parameters from getReportParam, so
			// generateListContent must already have run on this ReportInt.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), new CustomResultDataSource(reportInt.getListContent()));
			
			JRPdfExporter exporter = new JRPdfExporter();			
			exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);						
			exporter.exportReport();
		}catch(Exception e){
			log.error(e);
			// Any failure is logged and rethrown unchecked, so the caller gets an exception rather
			// than a partly written PDF.
			throw new RuntimeException(e);
		}			
		return new ByteArrayInputStream(output.toByteArray()); 
	}

	public InputStream getReport(ReportInt reportInt,PrintTextRekon printTextRekon, Connection conn) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());		
			// The template's query runs on conn, and this method does not close it, so the caller
			// keeps ownership of the connection.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), conn);
			
			JRPdfExporter exporter = new JRPdfExporter();			
			exporter.setParameter(JRPdfExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);						
			exporter.exportReport();
					
		}catch(Exception e){
			log.error(e);
			throw new RuntimeException(e);
		}			
		return new ByteArrayInputStream(output.toByteArray());
	}
}
