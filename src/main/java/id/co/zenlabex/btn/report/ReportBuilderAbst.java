/*
 * Compiles a Jasper template read from a file path for subclasses to fill. The stream is closed in
 * finally, and any close error is ignored.
 */
package id.co.zenlabex.btn.report;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

public class ReportBuilderAbst {
	
	protected JasperReport compileJasper(String resource)
		throws JRException, FileNotFoundException
	{
		InputStream in 			= new FileInputStream(resource);
		try {
			return JasperCompileManager.compileReport(in);
		} finally {
			try { in.close(); } catch (IOException e) {}
		}
	}
	

}
