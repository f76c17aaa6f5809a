package id.co.zenlabex.btn.report;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Shared helper that compiles a JRXML template read from a file path.
 */
public class ReportBuilderAbst {
	
	protected JasperReport compileJasper(String resource)
		throws JRException, FileNotFoundException
	{
		// The stream is not closed after compiling.
		InputStream in 			= new FileInputStream(resource);
		return JasperCompileManager.compileReport(in);
	}
	

}
