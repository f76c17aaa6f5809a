/*
 * Turns a report's JRXML template into a PDF and stores it as a TempStorage record. On each call
 * the template is loaded and compiled, then filled with the report's parameters over a JDBC
 * connection from the mwtemp datasource. The result is exported to a temporary file. In a second
 * phase that file is streamed into a TempStorage entry in folder "rekon", with a deletion time
 * derived from a system parameter, and the saved entry is returned. Errors in either phase are
 * logged and rethrown as RuntimeException.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import id.co.zenlabex.btn.rekon.dao.ISysParamDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.domain.RekonReport;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IReportGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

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

@Service(value = "reportGenerator")
public class ReportGenerator implements IReportGenerator {
    private static final String REKON_DIRECTORY = "rekon";
    private static Log log = LogFactory.getLog(ReportGenerator.class);
    private DataSource dataSource;
    private ITempStorageDao tempStorageDao;
    private ISysParamDao sysParamDao;
     
    @Autowired
    public void setDataSource(@Qualifier(value="mwtempDatasource")DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ITempStorageDao getTempStorageDao() {
        return tempStorageDao;
    }

    @Autowired
    public void setTempStorageDao(ITempStorageDao tempStorageDao) {
        this.tempStorageDao = tempStorageDao;
    }

    @Autowired
    public void setSysParamDao(ISysParamDao sysParamDao) {
        this.sysParamDao = sysParamDao;
    }

    @Override
    public TempStorage generateReport(RekonReport rekonReport) {       
        JasperPrint jasperPrint = null;
        OutputStream outStream = null;
        InputStream fin = null;
        File file = null;
        Connection jdbcConnection = null; 
        TempStorage t = null;
        
        try {
            // The template path is used as given; RekonService has already prefixed it with its
            // base path.
            InputStream input = new FileInputStream(new File(rekonReport.getJrxml()));
                    
                JasperDesign jasperDesign = JRXmlLoader.load(input);
                input.close();
                JasperReport jasperReport = JasperCompileManager.compileReport(jasperDesign);
             
              // The PDF goes to a temporary file in the system temp directory, with prefix
              // "file.tmp" and the default ".tmp" suffix, so its byte length is known before
              // storing.
              file = File.createTempFile("file.tmp", null);        
              outStream = new FileOutputStream(file);
              // The report's own query runs against this connection, and the connection is closed
              // in the finally block whether or not filling succeeds.
              jdbcConnection = dataSource.getConnection();
                   log.info(">>>JRXML: "+rekonReport.getJrxml());
                   log.info(">>>JRXML: "+rekonReport.getReportParam());
                  
            
            jasperPrint = JasperFillManager.fillReport(jasperReport, rekonReport.getReportParam(), jdbcConnection);
             JRExporter pdfExporter = new JRPdfExporter();
              pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
              pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outStream);
              pdfExporter.exportReport();
            
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }  finally{
            // A failure to close the connection is also logged and rethrown, which replaces any
            // exception raised in the try block.
            if (jdbcConnection !=null){
                try {
                    jdbcConnection.close();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // Closing here flushes the exported PDF to disk before the second phase reads the
            // file; close errors are ignored.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {

                }
            }            
        }
        
        try {
            
             Calendar calendar =  Calendar.getInstance();
            // The interval is in seconds added to the current time; for example, a value of 3600
            // sets deletion one hour after generation.
            calendar.add(Calendar.SECOND, sysParamDao.getSattlementReportDeleteInterval());  
             
            fin = new FileInputStream(file);
            t = new TempStorage();
            t.setName(rekonReport.getReportName());
            t.setFolder(REKON_DIRECTORY);
            t.setDeletionDate(calendar.getTime());
            t.setDataFile(fin);
            // Data length is the temp file's size in bytes, converted to an int.
            t.setDataLength(Integer.parseInt(file.length()+""));        
            t.setStatus(1);
            t.setTimestamp(new Date());        
            tempStorageDao.save(t);   
            // The temp file is removed only after the save returns; if saving throws, it stays on
            // disk.
            file.delete();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } finally {
            // The input stream stays open through the save and is closed only here, with close
            // errors ignored.
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {

                }
            }            
        }        
        
        return  t;

    }    
}
