/*
 * Renders a report as CSV entirely in memory. Both getReport overloads compile the template found
 * at templatePath plus separator plus template name, fill it, and export it through JRCsvExporter
 * into a byte buffer. That buffer is returned as a fresh input stream. The two-argument form fills
 * from the ReportInt list content, while the other lets the template run its own query over the
 * given connection. Any failure is logged and rethrown unchecked.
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
import net.sf.jasperreports.engine.export.JRCsvExporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportBuilderCsvImp extends ReportBuilderAbst
								 implements ReportBuilderInt {
	protected Log log = LogFactory.getLog(getClass());

	@Override
	public InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon) {
		
		ByteArrayOutputStream output 
			= new ByteArrayOutputStream();
		// The full CSV is held in the byte buffer, so memory use grows with the report size.
		try {
			JasperReport jr 
				= super.compileJasper(printTextRekon.getTemplatePath()+File.separator + printTextRekon.getTemplate());
			JasperPrint jasperPrint 
				= JasperFillManager.fillReport(jr, 
				reportInt.getReportParam(), new CustomResultDataSource(reportInt.getListContent()));
			JRCsvExporter exporter = new JRCsvExporter();
			
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, 
								  jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, 
								  output);
			exporter.exportReport();
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
		return new ByteArrayInputStream(output.toByteArray());
	}
	
	/**
	 * Used for print type 3; the connection is neither opened nor closed here, so the caller owns
	 * it.
	 */
	public InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon, Connection conn) {
		
		ByteArrayOutputStream output 
			= new ByteArrayOutputStream();
		try {
			JasperReport jr 
				= super.compileJasper(printTextRekon.getTemplatePath()+File.separator + printTextRekon.getTemplate());
			JasperPrint jasperPrint 
				= JasperFillManager.fillReport(jr, 
				reportInt.getReportParam(), conn);
			JRCsvExporter exporter = new JRCsvExporter();
			
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, 
								  jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, 
								  output);
			exporter.exportReport();
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
		return new ByteArrayInputStream(output.toByteArray());
	}
}
