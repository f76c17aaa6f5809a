/*
 * Renders a JasperReports template to PDF over a date range and saves the result as a TempStorage
 * record. Each call loads and compiles the template file, fills it through a connection from the
 * mwtempDatasource DataSource, and exports the PDF to a temp file. A second step reads that file
 * back, wraps its stream and size in a TempStorage under the rekon folder, saves it through the
 * DAO, and deletes the file.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IReconReportService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("reconReportService")
public class ReconReportService implements IReconReportService {
	private static final String REKON_DIRECTORY = "rekon";
	private static Log log = LogFactory.getLog(ReconReportService.class);
	private DataSource dataSource;
	private ITempStorageDao tempStorageDao;

	@Autowired
	public void setDataSource(
			@Qualifier(value = "mwtempDatasource") DataSource dataSource) {
		this.dataSource = dataSource;
	}


	public ITempStorageDao getTempStorageDao() {
		return tempStorageDao;
	}

	@Autowired
	public void setTempStorageDao(ITempStorageDao tempStorageDao) {
		this.tempStorageDao = tempStorageDao;
	}

	@Override
	@SuppressWarnings("unchecked")
	public TempStorage generateReport(String jrxml, Date start, Date end,
			String fileName) {
		log.info("jrxml: " + jrxml);
		log.info("start: " + start);
		log.info("end: " + end);
		log.info("fileName for report: " + fileName);

		// Declared outside the try so that the finally blocks and the second step can reach them.
		JasperPrint jasperPrint = null;
		OutputStream outStream = null;
		InputStream fin = null;
		File file = null;
		Connection jdbcConnection = null;

		Map params = new HashMap();

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

		TempStorage t=null;
		try {

			InputStream input = new FileInputStream(new File(jrxml));

			// Compile the Jasper Report from .jrxml to .japser
			JasperDesign jasperDesign = JRXmlLoader.load(input);
			input.close();
			JasperReport jasperReport = JasperCompileManager
					.compileReport(jasperDesign);

			log.info("connecting");
			jdbcConnection = dataSource.getConnection();
			log.info("connected");

			// Only year, month and day survive formatting; the time of day is dropped.
			String strStart = formater.format(start);
			String strEnd = formater.format(end);

			// The template gets the dates as strings under these exact key names, not as Date
			// objects.
			params.put("P_START_DATE", strStart);
			params.put("P_START_END", strEnd);

			// Created in the system temp directory with prefix file.tmp and the default .tmp
			// suffix.
			file = File.createTempFile("file.tmp", null);
			outStream = new FileOutputStream(file);

			// Fill the report using the database connection
			jasperPrint = JasperFillManager.fillReport(jasperReport, params,
					jdbcConnection);

			JRExporter pdfExporter = new JRPdfExporter();   
			   
	        pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	        pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outStream);
	       
	        pdfExporter.exportReport();


		} catch (Exception e) {
			// A failure in loading, compiling, connecting, filling or exporting surfaces as an
			// unchecked exception, and the second step never runs.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// A close failure is logged and rethrown, which replaces any exception already in
			// flight.
			if (jdbcConnection != null) {
				try {
					jdbcConnection.close();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}
			// Closing here makes sure the PDF bytes are written before the second step reads the
			// file back. Close errors are ignored.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					}
			}

		}
		try {

			fin = new FileInputStream(file);
			t = new TempStorage();

			t.setName(fileName);
			t.setFolder(REKON_DIRECTORY);
			t.setDeletionDate(new Date());
			t.setDataFile(fin);
			// The length goes through a string to an int, so 2048 bytes becomes "2048" and then
			// 2048. Sizes above Integer.MAX_VALUE make parseInt throw.
			t.setDataLength(Integer.parseInt(file.length() + ""));
			t.setStatus(1);
			t.setTimestamp(new Date());

			tempStorageDao.save(t);

			// Runs only after save returns, while the record's stream still reads from this file.
			file.delete();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			// Closed whether or not saving succeeded; close errors are ignored.
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
		return t;
	}
}
