/*
 * Renders a JasperReports template as plain text and returns the bytes as an in-memory stream.
 * Both getReport variants build the template path from the PrintTextRekon folder and file name,
 * compile it through the inherited compileJasper, fill it and run JRTextExporter into a byte
 * buffer. One variant fills from the ReportInt row list, the other from a JDBC connection that the
 * template queries.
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
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportBuilderTxtImpl   extends ReportBuilderAbst implements ReportBuilderInt{

	protected Log log = LogFactory.getLog(getClass());
	
	@Override
	public InputStream getReport(ReportInt reportInt,PrintTextRekon printTextRekon) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());		
			// The row list and parameter map are read from the ReportInt as they are now, so
			// generateListContent must have filled it first.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), new CustomResultDataSource(reportInt.getListContent()));
			
			JRTextExporter exporter = new JRTextExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);
			// The exporter lays the page onto a character grid by dividing page size by these cell
			// sizes. An A4 template of 595 by 842 pixels gives 119 columns and 84 lines.
			exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, new Float(5));
			exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Float(10));			
			exporter.exportReport();
					
		}catch(Exception e){
			log.error(e);
			// Failures are logged and rethrown unchecked, so no stream is built from partial
			// output.
			throw new RuntimeException(e);
		}			
		return new ByteArrayInputStream(output.toByteArray());
	}

	public InputStream getReport(ReportInt reportInt,PrintTextRekon printTextRekon, Connection conn) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try{
			JasperReport jr = super.compileJasper(printTextRekon.getTemplatePath() + File.separator + printTextRekon.getTemplate());		
			// conn is used but not closed here, so the caller owns it.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jr, reportInt.getReportParam(), conn);
			
			JRTextExporter exporter = new JRTextExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);
			exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, new Float(5));
			exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Float(10));			
			exporter.exportReport();
					
		}catch(Exception e){
			log.error(e);
			throw new RuntimeException(e);
		}			
		return new ByteArrayInputStream(output.toByteArray());
	}

}
