/*
 * Runs the steps of one reconciliation action, selected by its ReconAction id. Each public step
 * reads its settings from MWRECON tables and expands file-name placeholders through getDataFile.
 * File contents move through MWTEMP.Temp_Storage, which serves as the shared file store. The FTP
 * and FTPS steps fill or drain that store. fileDb turns stored files into SQL inserts, updateDb
 * and compareFile run configured queries across data sources, joinFile concatenates two stored
 * files, printText renders templates or reports into new stored files, and fileBlob copies local
 * disk files in. The constructor's date strings and the optional parameter map feed every
 * placeholder expansion, and fileList records the names the latest step handled.
 */
package id.co.zenlabex.btn.rekon.data;

import com.scupid.util.BeanUtil;
import com.sun.xml.messaging.saaj.util.ByteOutputStream;

import id.co.zenlabex.btn.report.DefaultReportImpl;
import id.co.zenlabex.btn.report.ReportBuilderFactory;
import id.co.zenlabex.btn.report.ReportInt;
import id.co.zenlabex.btn.utils.DataFormat;
import id.co.zenlabex.btn.utils.LoopFile;
import id.co.zenlabex.btn.utils.SQLConnection;
import id.co.zenlabex.btn.utils.Utils;
import id.co.zenlabex.config.Util;
import id.co.zenlabex.shared.FileDbRekon;
import id.co.zenlabex.shared.FtpRekon;
import id.co.zenlabex.shared.PrintTextRekon;
import id.co.zenlabex.shared.ReconData;
import id.co.zenlabex.shared.ReconFileParseInt;
import id.co.zenlabex.shared.ReconPrintInt;
import id.co.zenlabex.shared.UpdateDbInt;
import id.co.zenlabex.shared.VelocityFactory;
import id.co.zenlabex.shared.VelocityWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class ReconAction {
	
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Date strings given at construction. getLoopDate parses startDate and endDate as yyyy-MM-dd
	 * when a name holds [LD]. The same strings replace [SD], [ED] and [FD] in queries, folders and
	 * names, so they must be set before any step or getDataFile call.
	 */
	String startDate;
	String endDate;
	String fileDate;
	
	/**
	 * Names or descriptions of the files handled by the latest step. It is public so callers can
	 * read it afterwards. Most steps clear it before adding to it, but fileBlob neither clears it
	 * nor adds to it.
	 */
	public Vector<String> fileList = new Vector<String>();
	
	/**
	 * Optional extra placeholders. When it is non-null, getLoopCode replaces each [key] with the
	 * quoted value, updateDb hands it to the custom class or to DataFormat, and printText type 1
	 * puts the built query into it under QUERY, which changes the caller's map.
	 */
	public Map paramMetermap;

	/**
	 * Names transferred by the current FTP or FTPS run. connectFTP and connectFTPS report success
	 * only when it ends non-empty. Each upload method replaces it with a fresh list, so after an
	 * upload row only that row's uploads count.
	 */
	private ArrayList<String> successFile = null;
	
	/**
	 * Leaves the dates and the parameter map null, so the dates must be supplied another way
	 * before any step that expands names or queries.
	 */
	public ReconAction() {}
	
	public ReconAction(String start, String end, String file){
		startDate = start;
		endDate = end;
		fileDate = file;
	}

    /**
     * Same as the three-date constructor, and also stores the placeholder map that the later steps
     * substitute or hand on to custom classes.
     */
    public ReconAction(
            String start,
            String end,
            String file,
            Map map) {

        startDate = start;
        endDate = end;
        fileDate = file;
        paramMetermap = map;

    }

    /**
     * Loads the FTP rows for the action, runs every transfer over plain FTP, and returns true only
     * if at least one file was downloaded or uploaded. Any exception is logged and gives false
     * rather than being thrown.
     */
    public boolean connectFTP(String reconActionId){
		
		boolean isOK = false;
		SQLConnection sqlConn = new SQLConnection();
		
		try{
			
			List<FtpRekon> list = ftpRekonActionQuery(sqlConn, reconActionId);
			
			log.info("FtpRekon list :: " + BeanUtil.dumpBean(list));
			
			// Both lists are reset here, so the names and success flags of an earlier call on this
			// instance do not leak into this result.
			fileList.clear();
			successFile = new ArrayList<String>(); // files downloaded or uploaded by this call
			
			retrieveOrUploadRemoteFileFtp(sqlConn, list);
			
			if(successFile != null && !successFile.isEmpty()){
				isOK = true;
			}
			
		}catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally{
			sqlConn = null;
		}
		
		return isOK;
	}

    /**
     * Same flow as connectFTP but over FTPS. Downloads are never performed on this path, and
     * successFile starts null. So true comes only from a type 2 row whose upload stored at least
     * one file.
     */
    public boolean connectFTPS(String reconActionId){
        
        boolean isOK = false;
        SQLConnection sqlConn = new SQLConnection();
        
        try{
            
            List<FtpRekon> list = ftpRekonActionQuery(sqlConn, reconActionId);
            
            log.info("FtpRekon list :: " + BeanUtil.dumpBean(list));
            
            fileList.clear();
            successFile = null; // no list of an earlier call
            
            retrieveOrUploadRemoteFileFTPS(sqlConn, list);
            
            if(successFile != null && !successFile.isEmpty()){
                isOK = true;
            }
            
        }catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally{
            sqlConn = null;
        }
        
        return isOK;
    }

    /**
     * Reads the ReconFTP rows of the action in FTPSEQ order and builds one FtpRekon per row. The
     * type comes from the joined attribute's Name read as an int. The file name is expanded at
     * once through getDataFile, so the loop-file list reflects the dates held when this query
     * runs. Any failure is rethrown wrapped in a plain Exception.
     */
    private List<FtpRekon> ftpRekonActionQuery(SQLConnection sqlConn, String reconActionId) throws Exception{
		
		List<FtpRekon> result = new LinkedList<FtpRekon>();
		String query=  "SELECT a.FTPIP, a.FTPPort, a.FTPFolder, a.LocalFolder, a.FTPFileName, " 
					+ "a.FTPUserId, a.FTPPassword, a.FTPPassive, a.FTPFileType, " 
					+ "b.Name AS FtpType "
					+ "FROM MWRECON.ReconFTP a JOIN MWAPP.Attribute b ON a.FTPType=b.Id  "
					+ "WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId)+" ORDER BY FTPSEQ";	
		
		System.out.println("----- FTP -----"+ query);
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			FtpRekon fr;
			while(rs.next()){
				fr = new FtpRekon(
						rs.getInt("FtpType"),//jenis 1:download 2:upload
						rs.getString("FTPIP"), 
						rs.getString("FTPPort"), 
						rs.getString("FTPFolder"), 
						rs.getString("LocalFolder"), 
						rs.getString("FTPFileName"), 
						rs.getString("FTPUserId"), 
						rs.getString("FTPPassword"), 
						rs.getInt("FTPPassive"), 
						rs.getInt("FTPFileType")); //binary? 0 : ascii, 1 : binary
						
				// The action id is kept on the row so that activity-log entries written during
				// upload carry it as the biller.
				fr.setFtpBiller(reconActionId);
				fr.setLoopFiles(getDataFile(fr.getFtpFileName()));
				result.add(fr);
			}
			
		} catch(Exception e){
			throw new Exception(e);
		} finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return result;
	}
	
	/**
	 * Uses one FTPClient for all rows, connecting it again for each row. For each row it expands
	 * the folder, connects, then checks the reply after connect, login and change of directory. A
	 * negative reply stores the server text on the row and moves to the next row. An exception
	 * from any transfer is logged here, not thrown, and stops the remaining rows. The finally
	 * block logs out and disconnects in every case.
	 */
	private void retrieveOrUploadRemoteFileFtp(SQLConnection sqlConn, List<FtpRekon> list) throws Exception{
		
		FTPClient ftp = new FTPClient();
		
		try{
			
			Iterator<FtpRekon> iterator = list.iterator();
			while(iterator.hasNext()){
				
				FtpRekon ftpRekon = iterator.next();
				
				System.out.println("FtpRekon :: "+ BeanUtil.dumpBean(ftpRekon));
				
				// [LD] takes priority: if present, it becomes startDate and [FD] is left alone.
				// Otherwise [FD] becomes fileDate. For example, "out/[LD]" becomes "out/" followed
				// by the start date.
				if(ftpRekon.getFtpFolder().indexOf("[LD]") < 0 ){
					ftpRekon.setFtpFolder(ftpRekon.getFtpFolder().replace("[FD]", fileDate));
				}else{
					ftpRekon.setFtpFolder(ftpRekon.getFtpFolder().replace("[LD]", startDate));
				}			
				
				System.out.println("ftpRekon.getFtpFolder() :: "+ ftpRekon.getFtpFolder());
				
				ftpRekon.setFtpFolder(DataFormat.formatString(ftpRekon.getFtpFolder()));
				
				System.out.println("ftpRekon.getFtpFolder() after format :: "+ ftpRekon.getFtpFolder());
				
				
				// An empty port string uses the client's default port, logged as 21. Otherwise the
				// port is parsed with Integer.parseInt, and a non-numeric value throws
				// NumberFormatException, which ends the whole loop.
				if("".equals(ftpRekon.getFtpPort())){
					
					System.out.println("ftp connecting :: " + ftpRekon.getFtpIP()+":21");
					
					ftp.connect(ftpRekon.getFtpIP());
					
				}else{
					
					System.out.println("ftp connecting :: " + ftpRekon.getFtpIP()+":"+ftpRekon.getFtpPort());
					
					ftp.connect(ftpRekon.getFtpIP(),Integer.parseInt(ftpRekon.getFtpPort()));
					
				}
				System.out.println("ftp connected");

                
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
					System.out.println("FTP server refused connection.");
					log.warn(ftp.getReplyString());
					ftpRekon.setFtpResponse(ftp.getReplyString());
					continue;
				} else {
					System.out.println("ftp.getReplyString() :: "+ ftp.getReplyString());
				}

				// The login result is judged by the reply code, not by login's boolean return
				// value.
				ftp.login(ftpRekon.getFtpUserId(), ftpRekon.getFtpPassword());
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
					System.out.println(ftp.getReplyString());
					ftpRekon.setFtpResponse(ftp.getReplyString());
					continue;
				} else {
					System.out.println("Connected to "+ftpRekon.getFtpIP()+".");
					System.out.println("ftp.getReplyString() :: "+ ftp.getReplyString());
					
				}
				// All transfer work sits inside this block, so a row with an empty folder only
				// connects and logs in and then does nothing more.
				if (!"".equals(ftpRekon.getFtpFolder())) { 
					log.info("changeWorkingDirectory :: "+ ftpRekon.getFtpFolder());
					ftp.changeWorkingDirectory(ftpRekon.getFtpFolder());

					System.out.println("print working directory " +ftp.printWorkingDirectory());
					
					if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
						System.out.println(ftp.getReplyString());
						ftpRekon.setFtpResponse(ftp.getReplyString());
						continue;
					}else{
						System.out.println("ftp.getReplyString() :: "+ ftp.getReplyString());
					}
					
					// Type 1 downloads and stores the files in Temp_Storage, type 2 uploads from
					// Temp_Storage, and type 3 downloads and unpacks the zip into the local folder
					// without touching the database. Any other type does nothing.
					if(ftpRekon.getFtpType() == 1){
						downloadFileFtp(ftpRekon,ftp);
						insertToMwTemp(ftpRekon,sqlConn);
						continue;
					}else if(ftpRekon.getFtpType() == 2){
						uploadFileFtp(ftpRekon, sqlConn,ftp);
						continue;
					}else if(ftpRekon.getFtpType() == 3){
						downloadFileFtp(ftpRekon,ftp);
						extractZip(ftpRekon);
					}
				}
			}//while(iterator.hasNext())
			
		}catch(Exception e){
			
			log.error(e.getMessage(), e);
			
		} finally{
			// Runs even after a failure, so the session is logged out and the socket closed before
			// the method returns or throws.
			ftp.logout();
			ftp.disconnect();
			log.info("FTP disconnect ");
		}
	}
	
    /**
     * FTPS counterpart of retrieveOrUploadRemoteFileFtp, built with nested checks instead of
     * continue. A negative reply stores the server text and falls through to the next row. Only
     * type 2 rows transfer anything. An exception writes one "Connect :" activity record for the
     * current row and ends the loop.
     */
    private void retrieveOrUploadRemoteFileFTPS(SQLConnection sqlConn, List<FtpRekon> list) throws Exception{
        
        FTPSClient ftpsClient = null;
        FtpRekon ftpRekon = null;
        String fileName=null;
        
        try{
        	
        	// TLS context for the FTPS client. The inline comment below explains how it is
        	// initialised.
        	SSLContext sslContext = SSLContext.getInstance("TLS");           
            
            // default trust managers: server certificates are validated against the JVM trust store
            sslContext.init(null, null, null); 
            
            ftpsClient  = new FTPSClient(sslContext);
            
            int i = 0;
            Iterator<FtpRekon> iterator = list.iterator();

            while(iterator.hasNext()){

                ftpRekon = iterator.next();
                // Taken first so that the activity record written in the catch block can name a
                // file for the row that failed. If a row has no loop files, get(0) throws here and
                // that row goes to the catch block.
                fileName = ftpRekon.getLoopFiles().get(0).getFileName();
                
                log.info("FtpRekon :: " + BeanUtil.dumpBean(ftpRekon));
                
                // Same folder substitution as the plain FTP path: [LD] becomes startDate,
                // otherwise [FD] becomes fileDate, and DataFormat then formats the result.
                if(ftpRekon.getFtpFolder().indexOf("[LD]") < 0 ){
                    ftpRekon.setFtpFolder(ftpRekon.getFtpFolder().replace("[FD]", fileDate));
                }else{
                    ftpRekon.setFtpFolder(ftpRekon.getFtpFolder().replace("[LD]", startDate));
                }           
                
                log.info("ftpRekon.getFtpFolder() :: "+ ftpRekon.getFtpFolder());
                
                ftpRekon.setFtpFolder(DataFormat.formatString(ftpRekon.getFtpFolder()));
                
                log.info("ftpRekon.getFtpFolder() after format :: "+ ftpRekon.getFtpFolder());
                
                ftpsClient.disconnect(); // each row connects anew: PROT P of a row before left an SSL socket factory
                if("".equals(ftpRekon.getFtpPort())){
                    
                    log.info("FTPS connecting :: " + ftpRekon.getFtpIP()+":21");
                    
                    ftpsClient.connect(ftpRekon.getFtpIP());
                    
                }else{
                    
                    log.info("FTPS connecting :: " + ftpRekon.getFtpIP()+":"+ftpRekon.getFtpPort());
                    
                    ftpsClient.connect(ftpRekon.getFtpIP(),Integer.parseInt(ftpRekon.getFtpPort()));
                    
                }
                
                log.info("FTPS connected");

                if (!FTPReply.isPositiveCompletion(ftpsClient.getReplyCode())) {
                    log.warn("FTPS server refused connection.");
                    log.warn(ftpsClient.getReplyString());
                    ftpRekon.setFtpResponse(ftpsClient.getReplyString());
                    
                } else {
                	log.info("ftpsClient.getReplyString() :: "+ ftpsClient.getReplyString());
                    
                    ftpsClient.login(ftpRekon.getFtpUserId(), ftpRekon.getFtpPassword());
                    if (!FTPReply.isPositiveCompletion(ftpsClient.getReplyCode())) {
                        log.warn(ftpsClient.getReplyString());
                        ftpRekon.setFtpResponse(ftpsClient.getReplyString());
                        
                    } else {
                        log.info("Connected to FTPS "+ftpRekon.getFtpIP()+".");
                        log.info("ftpsClient.getReplyString() :: "+ ftpsClient.getReplyString());
                        
                        if (!"".equals(ftpRekon.getFtpFolder())) { 
                            log.info("changeWorkingDirectory :: "+ ftpRekon.getFtpFolder());
                            ftpsClient.changeWorkingDirectory(ftpRekon.getFtpFolder());
                            log.info("print working directory " +ftpsClient.printWorkingDirectory());
                            
                            if (!FTPReply.isPositiveCompletion(ftpsClient.getReplyCode())) {
                                log.warn(ftpsClient.getReplyString());
                                ftpRekon.setFtpResponse(ftpsClient.getReplyString());
                                
                            } else {
                            	log.info("ftpsClient.getReplyString() :: "+ ftpsClient.getReplyString());
                                
                                // On this path type 1 and type 3 rows stop after changing
                                // directory, and only type 2 hands over to uploadFileFTPS.
                                if(ftpRekon.getFtpType() != 1){
                                	if(ftpRekon.getFtpType() == 2){
                                		uploadFileFTPS(ftpRekon, sqlConn,ftpsClient);
                                	}else if(ftpRekon.getFtpType() == 3){
                                	}
                                }
                            }
                        }
                    }
                }
                i++;
            }
            
        }catch(Exception e){
            // Logs the failure and records it against the row being processed. The name is passed
            // through Utils.zeroLeftPad when the local folder contains the marker string, matching
            // the name the upload would have used.
            log.error(e.getMessage(), e);
            
            if (StringUtils.contains(ftpRekon.getFtpLocalFolder(), "PERTAMINA")) {
            	fileName =Utils.zeroLeftPad(fileName,29);
            }
            
            insertActivity(fileName , ftpRekon.getFtpIP() , "Connect : "+e.getMessage(),ftpRekon.getFtpBiller());
            
        } finally{
        	
        	// The client is null only if building the TLS context failed. Otherwise the session is
        	// logged out and disconnected even after an error.
        	if(ftpsClient != null){
        		ftpsClient.logout();
                ftpsClient.disconnect();
                log.info("FTPS disconnect ");
        	}
            
        }

    }
	
	/**
	 * For each loop file, it writes the downloaded bytes to the local folder under that name,
	 * opens the written file as a zip, and writes every entry into the same folder.
	 * FileOutputStream does not create parent folders, so entries inside sub-folders need those
	 * folders to exist already. Any failure is rethrown wrapped.
	 */
	private void extractZip(FtpRekon ftpRekon) throws Exception{
		try {
			for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
				String fileName = ftpRekon.getLoopFiles().get(i).getFileName();
				StringBuffer sb = new StringBuffer(ftpRekon.getFtpLocalFolder());
				sb.append(File.separator).append(fileName);
				log.info("put zip file "+sb);
				FileOutputStream fos = new FileOutputStream(sb.toString());
				int j;
				// Copies one byte per read call from the stream the row holds for index i into the
				// local file. The stream is then closed, so it cannot be read again.
				while((j=ftpRekon.getFileInputStream(i).read())!=-1){
					fos.write(j);
				}
				ftpRekon.getFileInputStream(i).close();
				fos.close();
				
				ZipFile zf = new ZipFile(sb.toString());
				
				 Enumeration<ZipArchiveEntry> enumeration = zf.getEntries();
				 ZipArchiveEntry zae = null;
				// Canonical forms resolve "..", ".", and symbolic links. Path.startsWith compares
				// whole name elements, so "/data/in2/x" is not inside "/data/in" while
				// "/data/in/x" is, and an entry such as "../x" is rejected.
				File baseDir = new File(ftpRekon.getFtpLocalFolder() + File.separator).getCanonicalFile();
				while(enumeration.hasMoreElements()){
					zae = enumeration.nextElement();
					String zipname = zae.getName();
					ZipArchiveEntry packinfo = zf.getEntry(zipname);
	            	String fn = ftpRekon.getFtpLocalFolder() + File.separator + zipname;
					File target = new File(fn).getCanonicalFile();
					if (!target.toPath().startsWith(baseDir.toPath())) {
						throw new IOException("Zip entry outside target folder: " + zipname);
					}
					FileOutputStream fs = new FileOutputStream(target);
					InputStream is = zf.getInputStream(packinfo);
					IOUtils.copy(is, fs);
					is.close();
					fs.flush();
					fs.close();
				}
				
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Stores each downloaded file of the row in Temp_Storage. It updates the row whose Folder +
	 * separator + Name equals the local path, or inserts a new one with Status 1. The
	 * deletion-date text from getDeletionFolder is spliced into the SQL as an expression, not
	 * bound as a value. Each file uses a fresh connection that is closed before the next file.
	 */
	@SuppressWarnings("resource")
	private void insertToMwTemp(FtpRekon ftpRekon,SQLConnection sqlConn) throws Exception{
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pst = null;	
		
		try{
			
			for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
				
				String delDate = getDeletionFolder(ftpRekon.getFtpLocalFolder());
				
				String fileName = ftpRekon.getLoopFiles().get(i).getFileName();
				
				String filePath = ftpRekon.getFtpLocalFolder() + File.separator + fileName;
				
				// The key joins Folder, File.separator and Name. joinFile, printText and fileBlob
				// build keys with a literal '/', so their rows match this one only where the
				// platform separator is '/'.
				String strSql = "SELECT Name FROM MWTEMP.Temp_Storage "
								+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(filePath);
				log.info("select strSql :: "+ strSql);
				
				conn = sqlConn.getConnTemp();
				stmt = conn.createStatement();
				rs = stmt.executeQuery(strSql);
				
				// The stream is read fully into memory so that its exact length can be given to
				// setBinaryStream. The same array backs the update or the insert.
				byte[] byteArray =  IOUtils.toByteArray(ftpRekon.getFileInputStream(i));
				ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

				if(rs.next()){
					
					strSql = "UPDATE MWTEMP.Temp_Storage SET "
							+ "DELETION_DATE=" + delDate
							+ ",TIMESTAMP=CURRENT_TIMESTAMP"
							+ ",DataFile =? "
							+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(filePath);
					pst = conn.prepareStatement(strSql);
                    pst.setBinaryStream(1, bais, byteArray.length);
					
				}else{
					
					strSql = "INSERT INTO MWTEMP.Temp_Storage "
							+ " (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile)"
							+ " VALUES"
							+ " (1,"+ delDate +",CURRENT_TIMESTAMP,?,?,?)";
					
					pst = conn.prepareStatement(strSql);
					pst.setString(1, ftpRekon.getFtpLocalFolder());
					pst.setString(2, fileName);
					pst.setBinaryStream(3, bais , byteArray.length);
				}
					
				log.info("strSql :: " + strSql);
				pst.execute();
				sqlConn.closeConnection(conn, pst, stmt, rs);
			
			}//for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
			
		} catch(Exception e){
			throw new RuntimeException(e);
		} finally {
			sqlConn.closeConnection(conn, pst, stmt, rs);
		}
	}
	
	/**
	 * Downloads every loop file of the row from the current directory. Passive mode and binary
	 * type are applied before each file according to the row's flags, and ASCII remains the
	 * default otherwise. Each name enters fileList even when the file is missing, but only found
	 * files enter successFile.
	 */
	private void downloadFileFtp(FtpRekon ftpRekon, FTPClient ftp) throws IOException{
		
		for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
			
			String fileName = ftpRekon.getLoopFiles().get(i).getFileName();
			
			fileList.add(fileName);
			
			ByteArrayInputStream bair = null;
				
			System.out.println("ftpRekon.getFtpPassive() :: " + ftpRekon.getFtpPassive());
			
			if(ftpRekon.getFtpPassive() == 1) {
				
				ftp.enterLocalPassiveMode();
				System.out.println(ftp.getReplyString());
				
			}
			
			System.out.println("ftpRekon.getFtpBinary() " + ftpRekon.getFtpBinary());
			
			if(ftpRekon.getFtpBinary() == 1) {
				
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				
			}
			
			System.out.println("retrieveFileStream: "+fileName);
	           
	        InputStream is = ftp.retrieveFileStream(fileName);
	        
	        // retrieveFileStream returns null when the server refuses the transfer. The row then
	        // holds a null stream and the name is not counted as a success.
	        if (is  == null) {
	        	
	        	System.out.println("File ["+ fileName +"] not found !! ");
	        	ftpRekon.setFileInputStream(null);
	        	
	        }else{
	        	 
				 // Buffering the whole file lets the data stream close before
				 // completePendingCommand. Commons Net needs that command after each
				 // retrieveFileStream before the client can send another command.
				 byte[] aBytes = IOUtils.toByteArray(is);
				 is.close();
				 ftp.completePendingCommand();
 	        	 bair = new ByteArrayInputStream(aBytes);
 	        	 ftpRekon.setFileInputStream(bair);
 	        	 successFile.add(fileName);
        		
	        }
		
		}
		
	}
	
	/**
	 * Uploads each loop file of the row from the Temp_Storage blob whose key is the local path.
	 * Files with no stored row are skipped without a record. A null blob or a refused store
	 * throws, and that ends this row and every later row of the run. Each stored file is added to
	 * the fresh successFile and logged as "Success".
	 */
	private void uploadFileFtp(FtpRekon ftpRekon, SQLConnection sqlConn,FTPClient ftp) throws Exception{
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		InputStream is = null;
		
		successFile = new ArrayList<String>();
		boolean isUpload = false;
		
		try{
			
			for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
				
				String fileName = ftpRekon.getLoopFiles().get(i).getFileName();
				
				fileList.add(fileName);
				
				String filePath = ftpRekon.getFtpLocalFolder()+File.separator+fileName;
				
				String strSql =  "SELECT DataFile FROM MWTEMP.Temp_Storage "
						+" WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(filePath);
				
				log.info(strSql);
				
				conn = sqlConn.getConnTemp();
				stmt = conn.createStatement();
				
				rs = stmt.executeQuery(strSql);
				
				if(rs.next()){
					
					is = rs.getBinaryStream(1);
						
					if(is == null){
						log.warn("No Data to be uploaded !!");
						throw new RuntimeException("No Data to be uploaded !!");
					}

					// ASCII type is always used on upload, whatever the row's FTPFileType, so the
					// transfer can change line endings.
					ftp.setFileType(FTP.ASCII_FILE_TYPE);
					
					log.info(ftp.getReplyString());
					
					log.info("isPassive :: "+ ftpRekon.getFtpPassive());
					
					if (ftpRekon.getFtpPassive() == 1) {
						
						ftp.enterLocalPassiveMode();
						
						log.info("ftp.getReplyString() :: "+ ftp.getReplyString());
					}
					
					log.info("going upload fileName :: "+ fileName);
					
					// Only the remote name and the activity record use the padded name. The
					// Temp_Storage lookup above used the unpadded one.
					if (StringUtils.contains(ftpRekon.getFtpLocalFolder(), "PERTAMINA")) {
					  fileName =Utils.zeroLeftPad(fileName,29);
				    }
					
					 isUpload = ftp.storeFile(fileName, is);
					 
					 log.info("isUpload :: "+isUpload);
					
					if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
						log.warn(ftp.getReplyString());
						ftpRekon.setFtpResponse(ftp.getReplyString());
					}
					
					// The "Failed" activity record is written before the exception, so a failed
					// upload is logged even though the run stops.
					if(!isUpload){
						insertActivity(fileName , ftpRekon.getFtpIP() , "Failed",ftpRekon.getFtpBiller());
						throw new RuntimeException("Upload file ["+fileName+"] Failed !!");
					}
					successFile.add(fileName);
					insertActivity(fileName , ftpRekon.getFtpIP() , "Success",ftpRekon.getFtpBiller());
					log.info("Upload file ["+fileName+"] to "+ ftpRekon.getFtpIP() +" Success !!" );
				}
				
				sqlConn.closeConnection(null, stmt, rs);
				
			}//for(int i=0;i<ftpRekon.getLoopFiles().size();i++){

		} catch(Exception e){
			
			throw new RuntimeException(e);
			
		} finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
	}

    /**
     * FTPS upload with one try block per file, so one file's failure does not stop the rest. The
     * finally block records each file's outcome. It writes "No Data!" when Temp_Storage has no
     * row, "Upload : " plus the status when a row exists but nothing was stored, and "Success"
     * otherwise. status starts as "Undefined" and keeps the last exception message across files.
     */
    private void uploadFileFTPS(FtpRekon ftpRekon, SQLConnection sqlConn,FTPSClient ftpsClient) {
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        InputStream is = null;
        
        successFile = new ArrayList<String>();
        boolean isUpload = false;
        
        boolean noData = true;
        String status = "Undefined";
        
        for(int i=0;i<ftpRekon.getLoopFiles().size();i++){

            String fileName = ftpRekon.getLoopFiles().get(i).getFileName();
            isUpload = false;
            noData = true;
            
            try{
                
                fileList.add(fileName);
                
                String filePath = ftpRekon.getFtpLocalFolder()+File.separator+fileName;
                
                String strSql =  "SELECT DataFile FROM MWTEMP.Temp_Storage "
                        +" WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(filePath);
                
                log.info(strSql);
                
                conn = sqlConn.getConnTemp();
                stmt = conn.createStatement();
                
                rs = stmt.executeQuery(strSql);
                
                if(rs.next()){
                    
                    noData = false;
                    
                    is = rs.getBinaryStream(1);
                        
                    // A row with a null blob counts as data present but not uploaded, so the
                    // finally block records it as a failed upload.
                    if(is == null){
                        log.warn("No Data to be uploaded !!");
                    }else{
                        
                        ftpsClient.setFileType(FTP.ASCII_FILE_TYPE);
                        log.info(ftpsClient.getReplyString());
                        log.info("isPassive :: "+ ftpRekon.getFtpPassive());
                        
                        // Protection commands and passive settings are sent only for passive rows.
                        // PBSZ 0 with PROT P asks the server to encrypt the data channel. The NAT
                        // resolver connects to the control host when the passive reply names an
                        // unusable address, and EPSV is used even over IPv4.
                        if (ftpRekon.getFtpPassive() == 1) {

                            ftpsClient.execPBSZ(0);
                            ftpsClient.execPROT("P");
                            
                            ftpsClient.setPassiveNatWorkaroundStrategy(new FTPClient.NatServerResolverImpl(ftpsClient));
                            ftpsClient.enterLocalPassiveMode();
                            ftpsClient.setUseEPSVwithIPv4(true);
                            
                            log.info("ftp.getReplyString() :: "+ ftpsClient.getReplyString());
                        }
                        
                        log.info("going upload fileName :: "+ fileName);
                        
                        if (StringUtils.contains(ftpRekon.getFtpLocalFolder(), "PERTAMINA")) {
                          fileName =Utils.zeroLeftPad(fileName,29);
                        }
                        
                         // storeFile returns false when the transfer does not complete. The reply
                         // code is checked separately so the server text can be kept on the row.
                         isUpload = ftpsClient.storeFile(fileName, is);
                         log.info("isUpload :: "+isUpload);
                        
                        if (!FTPReply.isPositiveCompletion(ftpsClient.getReplyCode())) {
                            
                            log.error(ftpsClient.getReplyString());
                            ftpRekon.setFtpResponse(ftpsClient.getReplyString());
                        }
                        
                    }
                }//if(rs.next()){

            } catch(Exception e){
                
                log.error(e.getMessage(), e);
                status = e.getMessage();
                
            } finally{
                
                if(!noData){
                    
                    if(!isUpload){
                        
                        insertActivity(fileName , ftpRekon.getFtpIP() , "Upload : "+status ,ftpRekon.getFtpBiller());
                        log.info("Upload file ["+fileName+"] to "+ ftpRekon.getFtpIP() +" Failed !!" );
                        
                    }else{
                        successFile.add(fileName);
                        insertActivity(fileName , ftpRekon.getFtpIP() , "Success",ftpRekon.getFtpBiller());
                        log.info("Upload file ["+fileName+"] to "+ ftpRekon.getFtpIP() +" Success !!" );
                    }
                    
                }else{
                    insertActivity(fileName , ftpRekon.getFtpIP() , "No Data!",ftpRekon.getFtpBiller());
                    log.info("Upload file ["+fileName+"] to "+ ftpRekon.getFtpIP() +" No Data!" );
                }
                
                sqlConn.closeConnection(conn, stmt, rs);
            }
            
        }//for(int i=0;i<ftpRekon.getLoopFiles().size();i++){
        
    }
	
	
	//fileDbRekon
	private List<FileDbRekon> fileDbRekonActionQuery(SQLConnection sqlConn, String reconActionId) throws Exception{

		// Reads the FileDb rows of the action, each joined to its insert query and data source.
		// ColType is the attribute Name read as an int, and it picks the parsing mode in
		// fileDbExecute. StartRow and EndRow give the header and trailer lines to skip.
		List<FileDbRekon> result = new LinkedList<FileDbRekon>();
		String query = "SELECT a.FileName,a.Cols,a.StartRow,a.EndRow,a.CustomClass,c.DSN,b.QueryLine, d.Name AS ColType "
					+ " FROM MWRECON.FileDb a"
					+ " JOIN MWRECON.DataQuery b ON a.DataQuery_FK=b.DataQuery_PK "
					+ " JOIN MWRECON.DBConnection c ON b.DbConnection_FK=c.DbConnection_PK "
					+ " JOIN MWAPP.Attribute d ON a.ColType=d.Id "
					+ " WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
		log.info(query);
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{

			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			FileDbRekon fdr;
			while(rs.next()){
				
				fdr = new FileDbRekon(
						rs.getString("FileName"), 
						rs.getInt("ColType"), 
						rs.getString("Cols"), 
						rs.getInt("StartRow"), 
						rs.getInt("EndRow"), 
						rs.getString("DSN"), 
						rs.getString("QueryLine"),
						rs.getString("CustomClass"));

				// Loop files come from the row's file name, so a name with [LD] or [QL:...] yields
				// one stored file per day or per code.
				fdr.setLoopFiles(getDataFile(fdr.getPrintFileName()));
				
				result.add(fdr);
			}

		} catch(Exception e){
			
			throw new Exception(e);
			
		} finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return result;
	}
	
	/**
	 * For every FileDb row and each of its loop files, it fills the query's date placeholders from
	 * that loop file, opens the stored file, and parses it into inserts through fileDbExecute. A
	 * stored file that is missing throws and aborts the whole step, including later rows.
	 */
	private List<FileDbRekon> retrieveDataFileFileDb(SQLConnection sqlConn, List<FileDbRekon> list) throws Exception{
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			
			Iterator<FileDbRekon> iterator = list.iterator();
			while(iterator.hasNext()){
				
				FileDbRekon fileDbRekon = iterator.next();
				// The unsubstituted query is kept aside so that each loop file starts from the
				// template. Otherwise the dates of the first file would stay baked into the query.
				String queryLine = fileDbRekon.getQuery();
				for(int i=0;i<fileDbRekon.getLoopFiles().size();i++){
                    
					String fileName = fileDbRekon.getLoopFiles().get(i).getFileName();
					
					fileList.add(fileName);
					
					String startDate = fileDbRekon.getLoopFiles().get(i).getStartDate();
					String endDate = fileDbRekon.getLoopFiles().get(i).getEndDate();
					String fileDate = fileDbRekon.getLoopFiles().get(i).getFileDate();
					
					log.info("fileDbRekon.getQuery() before replace :: "+ fileDbRekon.getQuery());
					
					fileDbRekon.setQuery(queryLine.replace("[SD]", Utils.Quote(startDate))
							.replace("[ED]", Utils.Quote(endDate))
							.replace("[FD]", Utils.Quote(fileDate))
							);
					
					log.info("fileDbRekon.getQuery() after replace :: "+ fileDbRekon.getQuery());
					
					// The key is Folder + '/' + Name, compared with the full loop-file name, which
					// must therefore include its folder.
					String query = "SELECT DataFile FROM MWTEMP.Temp_Storage "
							+ " WHERE Folder||'/'||Name="+ Utils.Quote(fileName);
					
					log.info("query :: "+ query);
					
					conn = sqlConn.getConnTemp();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(query);
					// The reader wraps the blob stream of this result set, so parsing must finish
					// before the result set is closed on the next line.
					if(rs.next()){
						fileDbRekon.setBufferedReader(new BufferedReader(new InputStreamReader(rs.getBinaryStream("DataFile"))));
						fileDbExecute(sqlConn, java.util.Collections.singletonList(fileDbRekon));
					}else{
						throw new RuntimeException("DataFile not found ["+fileName+"]");
					}
				
					sqlConn.closeConnection(null, stmt, rs);
				
               }				
			}
			
		}catch(Exception e){
			
			throw new Exception(e);
			
		}finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return list;
	}
	
	/**
	 * Turns each row's stored file into insert statements run one by one on the row's DSN through
	 * setExecuteInsert. ColType 1 reads fixed-width columns into DataFormat.SetData, ColType 3
	 * merges lines into a Velocity template, and any other value splits each line on the Columns
	 * pattern. Any failure is rethrown wrapped.
	 */
	private void fileDbExecute(SQLConnection sqlConn, List<FileDbRekon> list) throws Exception{
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			
			Iterator<FileDbRekon> iterator = list.iterator();
			while(iterator.hasNext()){
				
				FileDbRekon fileDbRekon = iterator.next();
		        
		        log.info("fileDbRekon.getColumnType() :: "+ fileDbRekon.getColumnType());
				
				if(fileDbRekon.getColumnType() == 1){
					
					// Cols holds comma-separated widths. For Cols "3,2" and the line "ABCDE", data
					// becomes ["ABC","DE",null]. For the line "ABCD", the second field ends past
					// the line, so it becomes "" and is not cut short. The extra last slot is
					// never filled.
					String[] splits = fileDbRekon.getColumns().split(",");
					int splitsSize = splits.length + 1;
					String[] data = new String[splitsSize];
					
					int lText = 0;
					
					Vector<String> vText = new Vector<String>();
					
					readDataLine(fileDbRekon,vText);
					
					for(int z=fileDbRekon.getStartRow();z<vText.size()-fileDbRekon.getEndRow();z++) {
						data = data.clone();
						int startIndex = 0;
						String line = vText.elementAt(z);
						lText = line.length();
						for(int i=0;i<splitsSize-1;i++) {
							int nextIndex = startIndex+Integer.parseInt(splits[i]);
							if(nextIndex>lText){
								data[i] = "";
							}else{
								data[i] = line.substring(startIndex, nextIndex);
							}
							startIndex = nextIndex;
						}
						String sql = DataFormat.formatString(DataFormat.SetData(fileDbRekon.getQuery(), data));
						log.info("sql :: "+sql);
						sqlConn.setExecuteInsert(fileDbRekon.getDsn(), sql);
					}
					
				}else if(fileDbRekon.getColumnType() == 3){
					
					// In mode 3 the stored query text is itself the template, and the file name is
					// passed as the template path.
					VelocityWrapper vw = new VelocityWrapper();
					vw.setType(VelocityFactory.DATABASE_TYPE);
					vw.setTemplatePath(fileDbRekon.getPrintFileName());
					vw.setTemplate(fileDbRekon.getQuery());
					
					log.info("vw " + BeanUtil.dumpBean(vw));
					
					VelocityFactory vf = new VelocityFactory(vw);
					Template t = vf.getTemplate();
					
					
					String[] splits = fileDbRekon.getColumns().split(",");
					String line = "";
					
					log.info("fileDbRekon.getCustomClass() :: " + fileDbRekon.getCustomClass());
					
					// With a custom class, that class parses the whole reader into one Velocity
					// context per statement. It must implement ReconFileParseInt and have a public
					// no-argument constructor.
					if(fileDbRekon.getCustomClass() != null 
							&& !"".equals(fileDbRekon.getCustomClass())){
						
						ReconFileParseInt rfpi = (ReconFileParseInt)Class.forName(fileDbRekon.getCustomClass()).newInstance();
						List<VelocityContext> l = rfpi.parseFile(fileDbRekon.getBufferedReader(), splits);
						log.info("l size :: "+ l.size());
						
						// The instance's startDate field is passed here, not the loop file's own
						// date.
						l = rfpi.updateSource(l,startDate);
						
						Iterator<VelocityContext> iter = l.iterator();
						while (iter.hasNext()) {
							VelocityContext ctx = iter.next();
							StringWriter sw = new StringWriter();
							t.merge(ctx, sw);
							log.info("sw " + sw);
							sqlConn.setExecuteInsert(fileDbRekon.getDsn(), sw.toString());
						}
						
					}else{
						
						Vector<String> vText = new Vector<String>();
						readDataLine(fileDbRekon,vText);
						
						Iterator<String> iter = vText.iterator();

						while (iter.hasNext()) {
							line = iter.next();
							VelocityContext ctx = new VelocityContext();
							int startIndex =0;
							int endIndex = 0;
							// Without a custom class, widths are cumulative and StartRow and
							// EndRow are not applied. For widths "2,3", the line "ABCDE" gives V1
							// "AB" and V2 "CDE". A line shorter than the total width throws
							// StringIndexOutOfBoundsException and aborts the step.
							for(int i=0; i < splits.length; i++){
								int j = i+1;
								if(i==0){
									endIndex = new Integer (splits[i]);
								}else{
									startIndex = endIndex;
									endIndex = endIndex + new Integer (splits[i]);
								}
								ctx.put("V"+j, line.substring(startIndex,endIndex)); //template variables V1, V2, V3, ...
							}
							StringWriter sw = new StringWriter();
							t.merge(ctx, sw);
							sqlConn.setExecuteInsert(fileDbRekon.getDsn(), sw.toString());
						}
						
					}
					
				}else{
					
					Vector<String> vText = new Vector<String>();
					readDataLine(fileDbRekon,vText);
					
					for(int z=fileDbRekon.getStartRow();z<vText.size()-fileDbRekon.getEndRow();z++) {
						
						String lines = vText.elementAt(z);
						// Columns is used as a regular expression for String.split, so a pipe
						// separator must be given escaped as "\\|". Empty trailing fields are
						// dropped by split.
						String[] aData = lines.split(fileDbRekon.getColumns());
						String sql = DataFormat.SetData(fileDbRekon.getQuery(), aData);
						
						log.info(sql);
						
						sqlConn.setExecuteInsert(fileDbRekon.getDsn(), sql);
					}
					
				}
				
			}
			
		}catch(Exception e){
			
			throw new Exception(e);
			
		}finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
	  }
	
	/**
	 * Drains the row's reader into vText, skipping only empty lines, so lines of spaces are kept.
	 * It then closes the reader, so each stored file can be parsed only once.
	 */
	private void readDataLine(FileDbRekon fileDbRekon, Vector<String> vText) throws IOException {
		
		String line;

		while ((line = fileDbRekon.getBufferedReader().readLine()) != null){
			if (line != null && !"".equals(line)){
				vText.add(line);
			}
		}
		
		fileDbRekon.getBufferedReader().close();
		
	}
	
	/**
	 * Returns true once every FileDb row is processed. Errors are logged and rethrown as
	 * RuntimeException, so false is never returned.
	 */
	public boolean fileDb(String reconActionId){
		
		boolean isOK = false;
		SQLConnection sqlConn = new SQLConnection();
		
		try{
			
			List<FileDbRekon> list = fileDbRekonActionQuery(sqlConn, reconActionId);
			
			log.info("FileDbRekon list :: "+ BeanUtil.dumpBean(list));
			
			fileList.clear();
			
			list = retrieveDataFileFileDb(sqlConn, list);
			
			isOK = true;
			
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally{
			sqlConn = null;
		}
		
		return isOK;
	}
	
	//updateDb
	public boolean updateDb(String reconActionId){
		
		// Runs the first UpdateDb row of the action. Type "2" hands everything to a custom class.
		// Otherwise the date-filled query runs as an update on dsn1, or, when a second DSN is set,
		// each result row of the query fills queryLine2 and runs on dsn2. Errors are logged and
		// give false.
		boolean isOK = false;
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		fileList.clear();
		
		try{
			
			String strSql = "SELECT c.DSN DSN1,b.QueryLine, e.DSN DSN2, d.QueryLine AS QueryLine2, a.Customclass, f.Name AS ColType "
							+ "FROM MWRECON.UpdateDb a JOIN MWRECON.DataQuery b ON a.DataQuery_FK=b.DataQuery_PK "
							+ "JOIN MWRECON.DBConnection c ON b.DbConnection_FK=c.DbConnection_PK LEFT JOIN MWRECON.DataQuery d ON a.DataQuery2_FK=d.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection e ON d.DbConnection_FK=e.DbConnection_PK LEFT JOIN MWAPP.ATTRIBUTE f ON a.UPDATEDBTYPE = f.ID "
							+ "WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
			log.info(strSql);
			
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			
			if(rs.next()){
				
				String queryLine = rs.getString("QueryLine");//DataQuery
				log.info("queryLine ::" + queryLine);
				
				String dsn1 = rs.getString("DSN1");
				log.info("dsn1 ::" + dsn1);
				
				String queryLine2 = rs.getString("QueryLine2");
				log.info("queryLine2 ::" + queryLine2);
				
				String dsn2 = rs.getString("DSN2");
				log.info("dsn2 ::" + dsn2);
				
				String customclass = rs.getString("Customclass");
				log.info("customClass ::" + customclass);
				
				String colType = rs.getString("ColType");
				log.info("colType ::" + colType);
				
				// The settings connection is closed before any data work, and the same variables
				// are reused for the data-source connection.
				sqlConn.closeConnection(conn, stmt, rs);
				
				if("2".equals(colType)){//custom
					
					// The class named in Customclass must implement UpdateDbInt and have a public
					// no-argument constructor. A false return becomes an exception here, so the
					// step reports false.
					UpdateDbInt dbi=(UpdateDbInt)Class.forName(customclass).newInstance();

					if(paramMetermap == null){
						isOK = dbi.updateDb(startDate, endDate, dsn1, queryLine, dsn2, queryLine2);
					}else{
						isOK = dbi.updateDb(startDate, endDate, dsn1, queryLine, dsn2, queryLine2, paramMetermap);
					}
					
					if(!isOK){
						throw new RuntimeException("Invalid Error Please Set trace log");
					}
					
				}else{
					
					// [SD] and [ED] become the quoted dates. When a parameter map exists, the map
					// is also handed to DataFormat.formatString.
					if(paramMetermap == null){
						strSql = DataFormat.formatString(queryLine.replace("[SD]", Utils.Quote(startDate))
									.replace("[ED]", Utils.Quote(endDate)));
						
					}else{
						
						strSql = DataFormat.formatString(queryLine.replace("[SD]", Utils.Quote(startDate)).replace("[ED]", Utils.Quote(endDate)),paramMetermap);
						
					}
					
					log.info(strSql);
					
					//untuk upload file ke tabel db berdasarkan isi dalam suatu table db
					if(dsn2 !=null && !"".equals(dsn2)){
						
						//query1 terambil datanya di tampung 
						
						log.info("enter else");
						
						// queryLine2 carries one token per source column: column i is written as
						// "<X" + zeroLeftPad(i, 2) + ">". For example, <X01> is replaced with the
						// quoted value of column 1 in every row.
						queryLine2 = DataFormat.formatString(queryLine2);
						
						conn =  sqlConn.getConnection(dsn1);
						stmt =  conn.createStatement();
						rs = stmt.executeQuery(strSql);
						
						ResultSetMetaData rsMetaData = rs.getMetaData();
						int numberOfColumns = rsMetaData.getColumnCount();
						log.info("numberOfColumns: "+numberOfColumns);
						int count = 0;
						
						log.info("record count before >>>>> " + count);
						
						while (rs.next()) {
							
							strSql = queryLine2;
							
							for(int i = 1; i <= numberOfColumns; i++){
								String strCode = "X"+Utils.zeroLeftPad(String.valueOf(i), 2);
								String strData = rs.getString(i);
		
								strSql = strSql.replace("<"+strCode+">", Utils.Quote(strData));
								
							}
							
							log.info(strSql);
							// One update runs per source row, each through its own
							// setExecuteUpdate call, so a failure stops the copy partway and the
							// rows already written stay.
							sqlConn.setExecuteUpdate(dsn2, strSql);
							
							count++;
						}
						
						log.info("record count after >>>>> " + count);
						
					}else{
						// Without a second data source, the filled query runs directly as an
						// update on dsn1.
						sqlConn.setExecuteUpdate(dsn1, strSql);
					}
					
				}
				
				isOK = true;
			}
			
		} catch(Exception e){
			
			log.error(e.getMessage(), e);
			
		} finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return isOK;
		
	}
	
	//reconJoin
	public boolean joinFile(String reconActionId){

		// Builds one stored file from the first ReconJoin row: the bytes of FileName1 followed by
		// those of FileName2, written to FileResult. [FD] in all three names becomes fileDate. A
		// missing source counts as empty. Errors are logged and give false.
		boolean isOK = false;
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		PreparedStatement pst=  null;
		Statement stmt = null;
		ResultSet rs = null;

		try{
			
			String strSql = "SELECT FileName1,FileName2,FileResult "
					+ " FROM MWRECON.ReconJoin"
					+ " WHERE ReconAction_FK="+ Utils.Quote(reconActionId);
			
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			
			if(rs.next()){

				String fileName1 = rs.getString("FileName1");
				String fileName2 = rs.getString("FileName2");
				String fileResult = rs.getString("FileResult");
				
				sqlConn.closeConnection(conn, stmt, rs);
				
				fileList.clear();
				
				fileName1 = DataFormat.formatString(fileName1.replace("[FD]", fileDate));
				fileName2 = DataFormat.formatString(fileName2.replace("[FD]", fileDate));
				fileResult = DataFormat.formatString(fileResult.replace("[FD]", fileDate));
				
				fileList.add(fileName1+"+"+fileName2+"->"+fileResult);
				
				// The result path splits at its last '/'. "out/a.txt" gives folder "out" and name
				// "a.txt". A path with no '/' makes substring(0, -1) throw, so the step returns
				// false.
				int pos = StringUtils.lastIndexOf(fileResult, "/");
				String fileName = fileResult.substring(pos+1);
				
				String folder = fileResult.substring(0, pos);
				
				InputStream is1 = null;
				InputStream is2 = null;
				InputStream isResult = null;
				
				String delDate = getDeletionFolder(folder);
				
				strSql = "SELECT DataFile FROM MWTEMP.Temp_Storage "
						+ " WHERE Folder||'/'||Name="+ Utils.Quote(fileName1);
				
				conn = sqlConn.getConnTemp();
				stmt = conn.createStatement();
				
				rs = stmt.executeQuery(strSql);
				if(rs.next()){
					// read now: the next query on stmt closes this result set
					byte[] data1 = rs.getBytes("DataFile");
					is1 = data1 == null ? null : new ByteArrayInputStream(data1);
				}
				
				strSql = "SELECT DataFile FROM MWTEMP.Temp_Storage "
						+ " WHERE Folder||'/'||Name="+ Utils.Quote(fileName2);
				
				rs = stmt.executeQuery(strSql);
				if(rs.next()){
					// The second file stays a live blob stream. stmt runs no further query before
					// the upsert below consumes it.
					is2 = rs.getBinaryStream("DataFile");
				}
				
				// When only one source exists, its stream is stored unchanged. When both exist,
				// SequenceInputStream reads the first to its end and then the second.
				if(is1 == null){
					isResult = is2;
				}else if(is2 == null){
					isResult = is1;
				}else if(is1 != null && is2 != null){
					isResult = new SequenceInputStream(is1, is2);
				}
				
				// The existence check binds Folder and Name separately instead of matching the
				// concatenated key used by the lookups above.
				pst = conn.prepareStatement("SELECT Name FROM MWTEMP.Temp_Storage WHERE Folder=? AND Name=?");
				pst.setString(1, folder);
				pst.setString(2, fileName);
				boolean exists = pst.executeQuery().next();
				pst.close();
				
				if(exists){
					strSql = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="+ delDate
							+ ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? WHERE Folder=? AND Name=?";
					pst = conn.prepareStatement(strSql);
					pst.setBinaryStream(1, isResult);
					pst.setString(2, folder);
					pst.setString(3, fileName);
				}else{
					strSql = "INSERT INTO MWTEMP.Temp_Storage "
							+ " (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile)"
							+ " VALUES"
							+ " (1,"+ delDate +",CURRENT_TIMESTAMP,?,?,?)";
					
					pst = conn.prepareStatement(strSql);
					pst.setString(1, folder);
					pst.setString(2, fileName);
					pst.setBinaryStream(3, isResult);
				}
				pst.execute();
				
				// Close failures are ignored because the stored row is already written at this
				// point.
				try{
					isResult.close();
					
					if(is1 != null){
						is1.close();
					}
					
					if(is2 != null){
						is2.close();
					}
					
				}catch(Exception e){
					
				}
				
				isOK = true;
			}
			
		}catch(Exception e){
			
			log.error(e.getMessage(), e);
			
		}finally{
			sqlConn.closeConnection(conn, pst, stmt, rs);
		}

		return isOK;
	}
	
	//ReconCompare
	public boolean compareFile(String reconActionId){

		// Compares the two sides named by the first ReconCompare row. CompareType 1 compares two
		// database queries and writes match flags back through a third query. CompareType 2
		// compares two stored fixed-width files and inserts one row per line of the first file.
		// Errors are logged and give false.
		boolean isOK = false;
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql;
		String fileName1;
		String fileName2;
		int compareType = 0;
		String fileResult;
		
		int colType = 0;
		String cols = "";
		String colKey = "";
		int startRow = 0;
		int endRow = 0;
		String queryLine = "";
		String dsn = "";
		
		Vector<String> vText = new Vector<String>();

		String sText = "";
		
		try {

			strSql = "SELECT a.FileName1, a.FileName2, a.ColKey, a.FileResult, b.Name as CompareType FROM MWRECON.ReconCompare a JOIN MWAPP.ATTRIBUTE b ON a.CompareType=b.id WHERE ReconAction_FK="+ Utils.Quote(reconActionId);
			
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			log.info("strSql "+strSql);
			rs = stmt.executeQuery(strSql);
			
			if(rs.next()){
				
				fileName1 = rs.getString("FileName1");
				log.info("fileName1 "+fileName1);
	            
				fileName2 = rs.getString("FileName2");
				log.info("fileName2 "+fileName2);
	            
				compareType = rs.getInt("CompareType");
				log.info("compareType "+compareType);
	            
				fileResult = rs.getString("FileResult");
				log.info("fileResult "+fileResult);
	            
				colKey = rs.getString("ColKey");
				log.info("colKey "+colKey);
	
				sqlConn.closeConnection(conn, stmt, rs);
				
				fileList.clear();
				
				fileList.add(fileName1+" vs "+fileName2);
				
				/*=============================================*/
				/*	DATABASE + DATABASE	*/
				/*=============================================*/
				if(compareType==1){
					
					// Database against database: QueryLine1 and QueryLine2 give the two sides, and
					// QueryLine3 with its DSN receives the flags.
					strSql = "SELECT b.QueryLine as QueryLine1, c.DSN as dsn1, d.QueryLine as QueryLine2, f.DSN as dsn2, e.QueryLine as QueryLine3, g.DSN as dsn3 FROM MWRECON.UpdateDB a "
							+ "JOIN MWRECON.DataQuery b ON a.DataQuery_FK=b.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection c ON b.DbConnection_FK=c.DbConnection_PK "
							+ "LEFT JOIN MWRECON.DATAQUERY d ON a.DataQuery2_FK=d.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection f ON d.DbConnection_FK=f.DbConnection_PK "
							+ "LEFT JOIN MWRECON.DATAQUERY e ON a.DataQuery3_FK=e.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection g ON e.DbConnection_FK=g.DbConnection_PK "
							+ "WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
					log.info(strSql);
					
					conn = sqlConn.getConnApp();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(strSql);
					
					if(rs.next()){
						// QueryLine1*****************************
						String queryLine1 = rs.getString("QueryLine1");//DataQuery
						log.info("queryLine1 :: "+ queryLine1);
						
						String dsn1 = rs.getString("dsn1");
						log.info("dsn1 :: "+ dsn1);
						
						// QueryLine2
						String queryLine2 = rs.getString("QueryLine2");//DataQuery
						log.info("queryLine2 :: "+ queryLine2);
						
						String dsn2 = rs.getString("dsn2");
						log.info("dsn2 :: "+ dsn2);
						
						// QueryLine3*****************************
						String queryLine3 = rs.getString("QueryLine3");
						log.info("queryLine3 :: "+ queryLine3);
						
						String dsn3 = rs.getString("dsn3");
						log.info("dsn3 :: "+ dsn3);
					
						queryLine1 = DataFormat.formatString(queryLine1.replace("[SD]", Utils.Quote(startDate))
								.replace("[ED]", Utils.Quote(endDate)));
						log.info("after replace queryLine1 :: "+ queryLine1);
						
						sqlConn.closeConnection(conn, stmt, rs);
						
						conn = sqlConn.getConnection(dsn1);
						stmt = conn.createStatement();
						rs = stmt.executeQuery(queryLine1);
						
						ResultSetMetaData md = rs.getMetaData();
						int col = md.getColumnCount();

						// Only columns whose names start with "A" take part, numbered 1, 2, ... in
						// result order. For the columns ID, A_ACC, B, A_AMT, the map is {1: A_ACC,
						// 2: A_AMT}, and ColKey "2" compares A_AMT alone.
						Map mapColumns = new LinkedHashMap();
						int j = 1;
						for (int i = 1; i <= col; i++) {
			                String col_name = md.getColumnName(i);
			                if (col_name.startsWith("A")) {
			                	log.trace("col_name :: "+col_name);
			                	mapColumns.put((j)+"", col_name);
			                	j++;
			                }
			            }
						

						// ColKey lists those 1-based numbers, and the order given in ColKey sets
						// the order of values in each ReconData.
						Map mapKeys = new LinkedHashMap();
						String[] keys = colKey.split(",");
						for (int i = 0; i < keys.length; i++) {
					
							mapKeys.put(keys[i], mapColumns.get(keys[i]));
						}
						
						/*=================================================*/
						/* QUERY 1, result QueryLine1 || SOURCE SIDE 		 */
						List compareList1 = readReconData(rs, mapKeys);
		                
		                // The column names chosen from the first query's metadata are reused for
		                // the second query, so it must expose the same column names and an ID
		                // column.
		                queryLine2 = DataFormat.formatString(queryLine2.replace("[SD]", Utils.Quote(startDate))
								.replace("[ED]", Utils.Quote(endDate)));
						log.info("after replace queryLine2 :: "+ queryLine2);
						
		                sqlConn.closeConnection(conn, stmt, rs);

						/* QUERY 2, result QueryLine2 || TARGET SIDE 		 */
		                conn = sqlConn.getConnection(dsn2);
						stmt = conn.createStatement();
						rs = stmt.executeQuery(queryLine2);
						
						List compareList2 = readReconData(rs, mapKeys);
		                
		                // Each call returns the rows of the first list that the second list does
		                // not contain under ReconData.equals. Running both directions finds the
		                // unmatched rows of both sides, and the set removes repeats.
		                List unmatchList1 = checkList(compareList1,compareList2);
		                log.info("unmatchList1 size "+unmatchList1.size());
		                
		            	List unmatchList2 = checkList(compareList2,compareList1);
		                log.info("unmatchList2 size "+unmatchList2.size());

		                log.info("unmatchList1 "+BeanUtil.dumpBean(unmatchList1));
		                log.info("unmatchList2 "+BeanUtil.dumpBean(unmatchList2));
		                
		                Set set = new HashSet();
		                set.addAll(unmatchList1);
		                log.info("set size from unmatchList1 ::"+set.size());
		                
		                set.addAll(unmatchList2);
		                log.info("set size ::"+set.size());
		                
		                log.info("compareList1 "+BeanUtil.dumpBean(compareList1));
		                log.info("compareList2 "+BeanUtil.dumpBean(compareList2));
		                
		                sqlConn.closeConnection(conn, stmt, rs);
		                
		                /*=================================================
		                 * 			UPDATE STATUS
		                 ================================================*/
		                
		                conn = sqlConn.getConnection(dsn3);
		                
		                //untuk memasukan flag 1 = equals
		                updateDatabaseCompare(conn, queryLine3, compareList1.iterator(),"1");
		                // Every row of both sides is flagged 1 first, and the unmatched set is
		                // flagged 2 afterwards. Reversing the order would turn the unmatched rows
		                // back to 1. QueryLine3 must take the flag as its first parameter and the
		                // id as its second.
		                updateDatabaseCompare(conn, queryLine3, compareList2.iterator(),"1");
		                
		              //untuk memasukan flag 2 = non equals
	                	updateDatabaseCompare(conn, queryLine3, set.iterator(),"2");

					}//if(rs.next()){
					
				}else if(compareType==2){
					/*==========================================
					 * 			FILE compare DB
					 *========================================*/
					
					strSql = "SELECT a.FileName,a.Cols,a.StartRow,a.EndRow, "
							+ "c.DSN,b.QueryLine,d.Name AS ColType  FROM "
							+ "MWRECON.FileDb a JOIN MWRECON.DataQuery b ON "
							+ "a.DataQuery_FK=b.DataQuery_PK  JOIN MWRECON.DBConnection c ON "
							+ "b.DbConnection_FK=c.DbConnection_PK  JOIN MWAPP.Attribute d ON "
							+ "a.ColType=d.Id  WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
					log.info(strSql);
					
					conn = sqlConn.getConnApp();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(strSql);
					if(rs.next()){
						// File against file: only the first FileDb row supplies the widths, header
						// and trailer counts, the insert query, and its DSN.
						colType = rs.getInt("ColType");
						cols = rs.getString("Cols");
						startRow = rs.getInt("StartRow");
						endRow = rs.getInt("EndRow");
						dsn = rs.getString("DSN");
						queryLine = rs.getString("QueryLine");
					}
					
		            /*Open File1*/	
					sqlConn.closeConnection(conn, stmt, rs);
					
					// The stored files are found through Folder + File.separator + Name, after
					// [FD] is replaced in both names.
					fileName1 = DataFormat.formatString(fileName1.replace("[FD]", fileDate));
					fileName2 = DataFormat.formatString(fileName2.replace("[FD]", fileDate));

					InputStream is1 = null;
					strSql = "SELECT DataFile FROM MWTEMP.Temp_Storage "
							+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(fileName1);
					
					conn = sqlConn.getConnTemp();
					stmt = conn.createStatement();
					
					rs = stmt.executeQuery(strSql);
					if(rs.next()){
						is1 = rs.getBinaryStream("DataFile");
					}
					
					InputStream is2 = null;
					strSql = "SELECT DataFile FROM MWTEMP.Temp_Storage "
							+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(fileName2);
					rs = stmt.executeQuery(strSql);
					if(rs.next()){
						is2 = rs.getBinaryStream("DataFile");
					}
					
					sqlConn.closeConnection(conn, stmt, rs);
					
					// Only ColType 1, fixed width, is compared. Any other ColType reads nothing
					// and still returns true.
					if(colType==1){
		            	Vector<String[]> vData1 = new Vector<String[]>();
		            	Vector<String[]> vData2 = new Vector<String[]>();
		            	Vector<String[]> vDataMatch = new Vector<String[]>();
		            	Vector<String[]> vDataUnmatch1 = new Vector<String[]>();
		            	String sData1;
		            	String sData2;
		            	String sData;
		            	
		                String[] aCols=cols.split(",");
		                String[] aColKey=colKey.split(",");
		                // aData holds one slot per width plus a last slot for the key. For Cols
		                // "3,2,4" and ColKey "0,2", the key is field 0 followed by field 2. ColKey
		                // here counts fields from 0, unlike the 1-based numbers used for
		                // CompareType 1.
		                int colCount=aCols.length+1;
		                String[] aData=new String[colCount];
		            	int nextIndex;
		            	int lText=0;
		                
		            	vText.clear();
		                BufferedReader mReader = null;
		                // Unlike readDataLine, empty lines are kept, so StartRow and EndRow count
		                // every line of the file.
		                mReader = new BufferedReader(new InputStreamReader(is1));
		                while((sText = mReader.readLine()) != null) {
		                    vText.add(sText);
		                }
		                for(int z=startRow;z<vText.size()-endRow;z++) {
		                	// Each line needs its own array because vData1 stores the reference.
		                	// Without the clone, every stored entry would show the fields of the
		                	// last line.
		                	aData=aData.clone();
		                	int startIndex=0;
		                	sText=vText.elementAt(z);
		                    lText=sText.length();
		                    for(int i=0;i<colCount-1;i++) {
		                        nextIndex=startIndex+Integer.parseInt(aCols[i]);
		                        if(nextIndex>lText) {
		                            aData[i]="";
		                        }
		                        else {
		                            aData[i]=sText.substring(startIndex,nextIndex);
		                        }
		                        startIndex=nextIndex;
		                    }
		                    sData="";
		                    for(int j=0;j<aColKey.length;j++) {
		                        sData=sData+aData[Integer.parseInt(aColKey[j])];
		                    }
		                    aData[colCount-1]=sData;
		                	vData1.add(aData);
		                }
		                /*Close File1*/

		                vText.clear();
		                mReader = new BufferedReader(new InputStreamReader(is2));
		                while((sText = mReader.readLine()) != null) {
		                    vText.add(sText);
		                }
		                mReader.close();
		                
		                for(int z=startRow;z<vText.size()-endRow;z++) {
		                	aData=aData.clone();
		                	int startIndex=0;
		                    sText=vText.elementAt(z);
		                    lText=sText.length();
		                	for(int i=0;i<colCount-1;i++) {
		                        nextIndex=startIndex+Integer.parseInt(aCols[i]);
		                        if(nextIndex>lText) {
		                        	aData[i]="";
		                        }
		                        else {
		                        	aData[i]=sText.substring(startIndex,nextIndex);
		                        }
		                        startIndex=nextIndex;
		                	}
		                	sData="";
		                    for(int j=0;j<aColKey.length;j++) {
		                        sData=sData+aData[Integer.parseInt(aColKey[j])];
		                	}
		                	aData[colCount-1]=sData;
		                	vData2.add(aData);
		                	}

		                // Each line of the first file is paired with the first line of the second
		                // file that has the same key, and both are then removed. A key repeated
		                // twice in the first file therefore needs two matching lines. i-- makes up
		                // for the removal.
		                for(int i=0;i<vData1.size();i++) {
		                    aData=vData1.elementAt(i);
		                    sData1=aData[colCount-1];
		                    for(int j=0;j<vData2.size();j++) {
		                        sData2=vData2.elementAt(j)[colCount-1];
		                        if(sData1.equals(sData2)) {
		                            vDataMatch.add(aData);
		                            vData1.remove(i--);
		                            vData2.remove(j);
		                            if(compareType==2){
		                            	// Matched lines are inserted with [EQ] set to 1, using the
		                            	// same field values that SetData fills in.
		                            	String reconQuery=queryLine.replace("[EQ]","1");
		                            	strSql=DataFormat.SetData(reconQuery, aData);
		                            	sqlConn.setExecuteInsert(dsn, strSql);
		                            }
		            				break;
									}
		                    	}
		                	}
		                
		                // Lines of the first file left without a partner are inserted with [EQ]
		                // set to 0. Lines of the second file left over are not written anywhere.
		                for(int i=0;i<vData1.size();i++) {
		                    aData=vData1.elementAt(i);
		                    vDataUnmatch1.add(aData);
		                    if(compareType==2){
		                			String reconQuery=queryLine.replace("[EQ]","0");
		                			strSql=DataFormat.SetData(reconQuery, aData);
		                			sqlConn.setExecuteInsert(dsn, strSql);
		                    }
		                }
		            }

				}//if(compareType==2){

				isOK = true;

	        }//if(rs.next()){
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return isOK;
	}//compareFile
	
	/**
	 * Builds every PrintText output of the action. Errors are logged and rethrown as
	 * RuntimeException, so false is never returned.
	 */
	public boolean printText(String reconActionId){
		
		boolean isOK = false;
		SQLConnection sqlConn = new SQLConnection();
		
		try{
			
			List<PrintTextRekon> list = printTextRekonActionQuery(sqlConn, reconActionId);
			
			log.info("PrintTextRekon list :: "+ BeanUtil.dumpBean(list));
			
			fileList.clear();
			
			printTextProcess(sqlConn, list, reconActionId);
			
			isOK = true;
			
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally{
			sqlConn = null;
		}
		
		return isOK;
	}
	
	/**
	 * Reads the PrintText rows of the action with their templates, class names, print type and
	 * template path. Each row's PrintFileName is expanded through getDataFile into the files to
	 * produce.
	 */
	private List<PrintTextRekon> printTextRekonActionQuery(SQLConnection sqlConn, String reconActionId) throws Exception{
		
		List<PrintTextRekon> result = new LinkedList<PrintTextRekon>();
		
		String query = "SELECT a.PrintText_PK,a.PrintFileName, a.Template, a.Class_Template, b.Name as PrintType, a.Template_Path FROM MWRECON.PrintText a LEFT JOIN MWAPP.ATTRIBUTE b ON a.PrintType = b.ID WHERE ReconAction_FK="+ Utils.Quote(reconActionId);
		
		log.info(query);
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			
			PrintTextRekon fr;
			while(rs.next()){
				fr = new PrintTextRekon(
						rs.getString("PrintText_PK"),
						rs.getString("PrintFileName"),
						rs.getString("Template"), 
						rs.getString("Class_Template"), 
						rs.getString("PrintType"),
						rs.getString("Template_Path")
						);
				
				System.out.println("oii " + fr.getPrintFileName());
				
				fr.setLoopFiles(getDataFile(fr.getPrintFileName()));
				result.add(fr);
			}

		} catch(Exception e){
			throw new Exception(e);
		} finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return result;
	}
	
	/**
	 * Produces one stored file per loop file of each PrintText row. Type "1" fills a Velocity
	 * template from a map built by a ReconPrintInt class. Type "2" builds a report from a
	 * ReportInt class fed with query rows. Type "3" builds a report from the dates alone. Any
	 * other type joins PrintDetail lines. Every result is upserted into Temp_Storage, and the
	 * first exception aborts all remaining output.
	 */
	private void printTextProcess(SQLConnection sqlConn, List<PrintTextRekon> list, String reconActionId){
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pst = null;
		
		try{
			
			Iterator<PrintTextRekon> iterator = list.iterator();
			while(iterator.hasNext()){
				
				PrintTextRekon printTextRekon = iterator.next();
				
				log.info("PrintTextRekon >>>>><<<<<< " + BeanUtil.dumpBean(printTextRekon));
				
				if("1".equals(printTextRekon.getPrintType())){ // custom
					
				for(int i=0; i<printTextRekon.getLoopFiles().size(); i++){
					
					String dataFileName = printTextRekon.getLoopFiles().get(i).getFileName();
					
					// These locals hide the fields, so each output uses its own loop file's dates.
					String startDate = printTextRekon.getLoopFiles().get(i).getStartDate();
                    String endDate = printTextRekon.getLoopFiles().get(i).getEndDate();
                    
                    printTextRekon.setDataFileName(dataFileName);
                    
                    log.info("DATAFILENAME:: " + dataFileName);
                    log.info("PRINTEXTREKON:: " + BeanUtil.dumpBean(printTextRekon));
                    
                    fileList.add(dataFileName);
                    
                    // Same UpdateDB join as compareFile, but only QueryLine1 and dsn1 are used by
                    // this branch.
                    String query = "SELECT b.QueryLine as QueryLine1, c.DSN as dsn1, d.QueryLine as QueryLine2, f.DSN as dsn2, e.QueryLine as QueryLine3, g.DSN as dsn3 FROM MWRECON.UpdateDB a "
							+ "JOIN MWRECON.DataQuery b ON a.DataQuery_FK=b.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection c ON b.DbConnection_FK=c.DbConnection_PK "
							+ "LEFT JOIN MWRECON.DATAQUERY d ON a.DataQuery2_FK=d.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection f ON d.DbConnection_FK=f.DbConnection_PK "
							+ "LEFT JOIN MWRECON.DATAQUERY e ON a.DataQuery3_FK=e.DataQuery_PK "
							+ "LEFT JOIN MWRECON.DBConnection g ON e.DbConnection_FK=g.DbConnection_PK "
							+ "WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
					log.info("query :: " + query);
					
					conn = sqlConn.getConnApp();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(query);
							
				    if(rs.next()){
				    	String queryLine1 = rs.getString("QueryLine1"); // dataquery
				    	log.info("queryLine1 :: "+ queryLine1);
						
				    	String dsn1 = rs.getString("dsn1"); 
						log.info("dsn1 :: "+ dsn1);
						
						String queryLine2 = rs.getString("QueryLine2");//DataQuery
						log.info("queryLine2 :: "+ queryLine2);
	
						String dsn2 = rs.getString("dsn2");
						log.info("dsn2 :: "+ dsn2);
						
						String queryLine3 = rs.getString("QueryLine3");
						log.info("queryLine3 :: "+ queryLine3);
						
						String dsn3 = rs.getString("dsn3");
						log.info("dsn3 :: "+ dsn3);
                      
                      log.info("queryLine1 before format ::"+ queryLine1);
                      
                      query = DataFormat.formatString(queryLine1.replace("[SD]", Utils.Quote(startDate))
									.replace("[ED]", Utils.Quote(endDate)));
						
						log.info("queryLine1[query] after format ::"+ query);
						
                      sqlConn.closeConnection(conn, stmt, rs);
                      
                      Map map = null;
                      
                      // The class named in Class_Template must implement ReconPrintInt and have a
                      // public no-argument constructor.
                      ReconPrintInt rpi=(ReconPrintInt)Class.forName(printTextRekon.getClassTemplate()).newInstance();
                      
                      // With a parameter map, no query runs here: the filled query goes into the
                      // map under QUERY and the class builds the content itself.
                      if(paramMetermap != null){
                    	  paramMetermap.put("QUERY", query);
                    	  map = rpi.contentSet(paramMetermap,startDate, endDate);
                      }else{
                    	  
                    	  conn = sqlConn.getConnection(dsn1);
                          stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE
                                  ,ResultSet.CONCUR_READ_ONLY);
                          rs= stmt.executeQuery(query);
                          
                          // The statement is scrollable so that, once next() has shown a row
                          // exists, beforeFirst can rewind and the class sees every row. An empty
                          // result leaves map null.
                          if(rs.next()){
                        	  rs.beforeFirst();
                              map = rpi.contentSet(rs,startDate, endDate);
                          }
                          
                      }
                      
					  // With no content, this loop file gets no stored file and processing moves
					  // to the next one.
					  if (map == null || map.isEmpty())
	                        continue;

	                    VelocityWrapper vw = new VelocityWrapper();
	                    vw.setType(VelocityFactory.FILE_TYPE);
	                    vw.setTemplate(printTextRekon.getTemplate());
	    				vw.setTemplatePath(printTextRekon.getTemplatePath());
	                    
	                    log.info("vw ::" + BeanUtil.dumpBean(vw));
	                    
	                    VelocityFactory vf = new VelocityFactory(vw);
	                    Template t = vf.getTemplate();               
	                    VelocityContext vc = new VelocityContext(map);
	                    Writer w = new StringWriter();
	                    t.merge(vc, w);
	                    String txtData = w.toString();
	                    log.info("template is " + txtData);
	                    
	                    // getBytes uses the platform charset. The length given to setBinaryStream
	                    // comes from the same call, so the two always agree.
	                    InputStream is = new ByteArrayInputStream(txtData.getBytes());
						
	                    
	                    // The output path splits at its last '/', and the folder part also selects
	                    // the deletion date.
	                    int pos = StringUtils.lastIndexOf(dataFileName, "/");
						String folder = dataFileName.substring(0,pos);
						log.info("folder " + folder);
						String fileName = dataFileName.substring(pos+1);
						log.info("fileName " + fileName);
						String delDate = getDeletionFolder(folder);
						log.info("delDate " + delDate);
	                    
	                    sqlConn.closeConnection(conn, stmt, rs);
	                    
	                    query = "SELECT Name FROM MWTEMP.Temp_Storage "
										+ " WHERE Folder||'/'||Name="+ Utils.Quote(dataFileName);
									log.info(query);
									
									conn = sqlConn.getConnTemp();
									stmt = conn.createStatement();
									rs = stmt.executeQuery(query);

						if (rs.next()) {
							//update
							query = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="
									+ delDate + ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? "
									+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(dataFileName);
							log.info(query);
							pst = conn.prepareStatement(query);
							pst.setBinaryStream(1, is, txtData.getBytes().length);
							pst.execute();
						} else {

							//insert
							query = "INSERT INTO MWTEMP.Temp_Storage (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile) VALUES" +
									"(1," + delDate
									+ ",CURRENT_TIMESTAMP,?,?,?)";
							log.info(query);
							pst = conn.prepareStatement(query);
							pst.setString(1, folder);
							pst.setString(2, fileName);
							pst.setBinaryStream(3, is, txtData.getBytes().length);
							pst.execute();
						}
						
						is.close();
										                    
				    }else{
				    	log.info("no record for resultset");
				    }
				    
				    sqlConn.closeConnection(conn, pst, stmt, rs);
				
				}//for
				
				}else if("2".equals(printTextRekon.getPrintType())) { /* Report builder with custom report class */
					
					for(int i=0; i<printTextRekon.getLoopFiles().size(); i++){
						
						String dataFileName = printTextRekon.getLoopFiles().get(i).getFileName();
						String startDate = printTextRekon.getLoopFiles().get(i).getStartDate();
                        String endDate = printTextRekon.getLoopFiles().get(i).getEndDate();
						printTextRekon.setDataFileName(dataFileName);
                        
                        fileList.add(dataFileName);
						
                        String query = "SELECT b.QueryLine as QueryLine1, c.DSN as dsn1, d.QueryLine as QueryLine2, f.DSN as dsn2, e.QueryLine as QueryLine3, g.DSN as dsn3 FROM MWRECON.UpdateDB a "
								+ "JOIN MWRECON.DataQuery b ON a.DataQuery_FK=b.DataQuery_PK "
								+ "LEFT JOIN MWRECON.DBConnection c ON b.DbConnection_FK=c.DbConnection_PK "
								+ "LEFT JOIN MWRECON.DATAQUERY d ON a.DataQuery2_FK=d.DataQuery_PK "
								+ "LEFT JOIN MWRECON.DBConnection f ON d.DbConnection_FK=f.DbConnection_PK "
								+ "LEFT JOIN MWRECON.DATAQUERY e ON a.DataQuery3_FK=e.DataQuery_PK "
								+ "LEFT JOIN MWRECON.DBConnection g ON e.DbConnection_FK=g.DbConnection_PK "
								+ "WHERE a.ReconAction_FK="+ Utils.Quote(reconActionId);
						log.info(query);
	
						conn = sqlConn.getConnApp();
						stmt = conn.createStatement();
						rs = stmt.executeQuery(query);
	
						if(rs.next()){
							
							// QueryLine1*****************************
							String queryLine1 = rs.getString("QueryLine1"); // dataquery
							log.info("queryLine1 :: "+ queryLine1);
	
							String dsn1 = rs.getString("dsn1"); 
							log.info("dsn1 :: "+ dsn1);

							// QueryLine2
							String queryLine2 = rs.getString("QueryLine2");//DataQuery
							log.info("queryLine2 :: "+ queryLine2);

							String dsn2 = rs.getString("dsn2");
							log.info("dsn2 :: "+ dsn2);
	
							// QueryLine3*****************************
							String queryLine3 = rs.getString("QueryLine3");
							log.info("queryLine3 :: "+ queryLine3);
	
							String dsn3 = rs.getString("dsn3");
							log.info("dsn3 :: "+ dsn3);
	
							log.info("queryLine1 before format ::"+ queryLine1);
							
							
							query = DataFormat.formatString(queryLine1.replace("[SD]", Utils.Quote(startDate))
										.replace("[ED]", Utils.Quote(endDate)));
							
							log.info("queryLine1[query] after format :: "+ query);
	
							sqlConn.closeConnection(conn, stmt, rs);
	
							conn = sqlConn.getConnection(dsn1);
							stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
							rs = stmt.executeQuery(query);
							
	
							// Rewinds after confirming at least one row, so the report class
							// receives the full result. A query with no rows produces no file.
							if(rs.next()){
								
								rs.beforeFirst();
								
								// The class named in Class_Template must implement ReportInt and
								// have a public no-argument constructor. It receives the rows
								// first and the dates second, before the report is built on the
								// still-open source connection.
								ReportInt ri=(ReportInt)Class.forName(printTextRekon.getClassTemplate()).newInstance();
								
								ri.generateListContent(rs);
								ri.setDefaultParam(startDate, endDate);
				                
								InputStream is = ReportBuilderFactory.getReport(ri, printTextRekon, conn);
								
								int pos = StringUtils.lastIndexOf(dataFileName, "/");
								String folder = dataFileName.substring(0,pos);
								log.info("folder " + folder);
								String fileName = dataFileName.substring(pos+1);
								log.info("fileName " + fileName);
								String delDate = getDeletionFolder(folder);
								log.info("delDate " + delDate);
								
			                    sqlConn.closeConnection(conn, stmt, rs);
								
				                query = "SELECT Name FROM MWTEMP.Temp_Storage "
										+ " WHERE Folder||'/'||Name="+ Utils.Quote(dataFileName);
									log.info(query);
									
									conn = sqlConn.getConnTemp();
									stmt = conn.createStatement();
									rs = stmt.executeQuery(query);
	
									// The report stream is buffered in memory so that its size is
									// known when it is bound to the update or the insert.
									ByteOutputStream bos = new ByteOutputStream();
									
									Util.pump(is, bos);
									
									if (rs.next()) {
										//update
										query = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="
												+ delDate + ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? "
												+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(dataFileName);
										log.info(query);
										pst = conn.prepareStatement(query);
										pst.setBinaryStream(1, new ByteArrayInputStream(bos.toByteArray()), bos.size());
										pst.execute();
									} else {
	
										//insert
										query = "INSERT INTO MWTEMP.Temp_Storage (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile) VALUES" +
												"(1," + delDate
												+ ",CURRENT_TIMESTAMP,?,?,?)";
										log.info(query);
										pst = conn.prepareStatement(query);
										pst.setString(1, folder);
										pst.setString(2, fileName);
										pst.setBinaryStream(3, new ByteArrayInputStream(bos.toByteArray()), bos.size());
										pst.execute();
									}
									
									is.close();
									
							}else{
								log.info("no record for resultset");
							}
							
							sqlConn.closeConnection(conn, pst, stmt, rs);
						}//if(rs.next()){
					}//for(int i=0; i<printTextRekon.getLoopFiles().size(); i++)
				}else if("3".equals(printTextRekon.getPrintType())) { /* Report builder with default report parameters */
					
					for(int i=0; i<printTextRekon.getLoopFiles().size(); i++){
						
						String dataFileName = printTextRekon.getLoopFiles().get(i).getFileName();
						String startDate = printTextRekon.getLoopFiles().get(i).getStartDate();
                        String endDate = printTextRekon.getLoopFiles().get(i).getEndDate();
						printTextRekon.setDataFileName(dataFileName);
						
						fileList.add(dataFileName);
	                    
	                    // Type 3 passes START_DATE and END_DATE parsed as yyyy-MM-dd. A date in
	                    // any other form throws ParseException and aborts all printing. The report
	                    // and the upsert share the temp connection.
	                    Map<String,Date> map = new LinkedHashMap<String, Date>();
	                    
	                    map.put("START_DATE", new SimpleDateFormat("yyyy-MM-dd").parse(startDate));
	                    map.put("END_DATE", new SimpleDateFormat("yyyy-MM-dd").parse(endDate));
	                    
	                    ReportInt ri=new DefaultReportImpl(map);
	                    
						conn = sqlConn.getConnTemp();
						
						InputStream is = ReportBuilderFactory.getReport(ri,printTextRekon,conn);
						
						int pos = StringUtils.lastIndexOf(dataFileName, "/");
						String folder = dataFileName.substring(0,pos);
						log.info("folder " + folder);
						String fileName = dataFileName.substring(pos+1);
						log.info("fileName " + fileName);
						String delDate = getDeletionFolder(folder);
						log.info("delDate " + delDate);
						
						String query = "SELECT Name FROM MWTEMP.Temp_Storage "
										+ " WHERE Folder||'/'||Name="+ Utils.Quote(dataFileName);
							log.info(query);
							
							stmt = conn.createStatement();
							rs = stmt.executeQuery(query);

							ByteOutputStream bos = new ByteOutputStream();
							
							Util.pump(is, bos);
							
							if (rs.next()) {
								//update
								query = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="
										+ delDate + ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? "
										+ " WHERE Folder||'"+File.separator+"'||Name="+ Utils.Quote(dataFileName);
								log.info(query);
								pst = conn.prepareStatement(query);
								pst.setBinaryStream(1, new ByteArrayInputStream(bos.toByteArray()), bos.size());
								pst.execute();
							} else {

								//insert
								query = "INSERT INTO MWTEMP.Temp_Storage (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile) VALUES" +
										"(1," + delDate
										+ ",CURRENT_TIMESTAMP,?,?,?)";
								log.info(query);
								pst = conn.prepareStatement(query);
								pst.setString(1, folder);
								pst.setString(2, fileName);
								pst.setBinaryStream(3, new ByteArrayInputStream(bos.toByteArray()), bos.size());
								pst.execute();
							}
							
							is.close();
						
					    sqlConn.closeConnection(conn, pst, stmt, rs);
					}//for(int i=0; i<printTextRekon.getLoopFiles().size(); i++)
					
				}else{
					
					for(int i=0; i<printTextRekon.getLoopFiles().size(); i++){
						
						String dataFileName = printTextRekon.getLoopFiles().get(i).getFileName();
						String startDate = printTextRekon.getLoopFiles().get(i).getStartDate();
	                    String endDate = printTextRekon.getLoopFiles().get(i).getEndDate();
	                    String fileDate = printTextRekon.getLoopFiles().get(i).getFileDate();
	                    String loopFile = printTextRekon.getLoopFiles().get(i).getCode();
						
						fileList.add(dataFileName);
						
					    // Fallback type: the row's PrintDetail lines are read in LineNumber order
					    // as the text of the file.
					    String query = "SELECT LineText FROM MWRECON.PrintDetail  WHERE PrintText_FK="+ Utils.Quote(printTextRekon.getPrintTextId()) +" ORDER BY LineNumber";
						log.info(query);
	
						conn = sqlConn.getConnApp();
						stmt = conn.createStatement();
						rs = stmt.executeQuery(query);
	
						StringBuffer dataText = new StringBuffer();
						while(rs.next()){
							String lineText = rs.getString("LineText");
							// Each line is formatted with the loop file's dates and code. Lines
							// that are empty after trimming are dropped, and the others end with
							// Utils.crLf.
							lineText = DataFormat.formatString(lineText, startDate, endDate, fileDate,loopFile);
							if(!lineText.trim().equals("")){
								dataText.append(lineText).append(Utils.crLf());
							}
						}
	
						sqlConn.closeConnection(conn, stmt, rs);
	
						// Removes the line ending added after the last line, so the stored text
						// does not end with one.
						String text = StringUtils.removeEnd(dataText.toString(), Utils.crLf());
						
						InputStream is = new ByteArrayInputStream(text.getBytes());
						
						int pos = StringUtils.lastIndexOf(dataFileName, "/");
						String folder = dataFileName.substring(0,pos);
						String fileName = dataFileName.substring(pos+1);
						
						String delDate = getDeletionFolder(folder);
						
						query = "SELECT Name FROM MWTEMP.Temp_Storage "
								+ " WHERE Folder||'/'||Name="+ Utils.Quote(dataFileName);

						System.out.println("[[[[[[[[[[[[[[[[[ " + query + " ]]]]]]]]]]]]]]]]]]]]]");
						
						conn = sqlConn.getConnTemp();
						stmt = conn.createStatement();
						rs = stmt.executeQuery(query);
	
					    if(rs.next()){
					    	//update
					    	query = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="+ delDate
					    			+ ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? "
					    			+ " WHERE Folder||'/'||Name="+ Utils.Quote(dataFileName);
					        log.info(query);
							
					        pst =  conn.prepareStatement(query);
					        pst.setBinaryStream(1, is, text.getBytes().length);
					        pst.execute();
			
						}else{
							
							//insert
							query = "INSERT INTO MWTEMP.Temp_Storage "
									+ " (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile)"
									+ " VALUES"
									+ " (1,"+ delDate +",CURRENT_TIMESTAMP,?,?,?)";
					        log.info(query);
							
							pst = conn.prepareStatement(query);
							pst.setString(1, folder);
							pst.setString(2, fileName);
							pst.setBinaryStream(3, is, text.getBytes().length);
							pst.execute();
						}
					    
					    sqlConn.closeConnection(conn, pst, stmt, rs);
						is.close();
						
					}//for(int i=0; i<printTextRekon.getLoopFiles().size(); i++)
						
				}
			}//while(iterator.hasNext())
			
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}finally{
			sqlConn.closeConnection(conn, pst, stmt, rs);
		}
		
	}

	/**
	 * Copies local disk files into Temp_Storage for the first FileBlob row. FileSource is expanded
	 * into loop files, and every one is stored under the single FileTarget, so with several loop
	 * files the last one read stays. Errors are logged and give false.
	 */
	public boolean fileBlob(String reconActionId){

		boolean isOK = false;
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		PreparedStatement pst=  null;
		Statement stmt = null;
		ResultSet rs = null;

		try{

			String strSql = "SELECT FileBlob_PK,FileSource,FileTarget"
					+ " FROM MWRECON.FileBlob "
					+ " WHERE ReconAction_FK="+ Utils.Quote(reconActionId);
        
			log.info(strSql);
			
			conn = sqlConn.getConnApp();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			
			if(rs.next()){

				String fileSource = rs.getString("FileSource");
				String fileTarget = rs.getString("FileTarget");

				sqlConn.closeConnection(conn, stmt, rs);
				
				ArrayList<LoopFile> aLoopFile = getDataFile(fileSource);
				
				for( int x=0; x<aLoopFile.size(); x++){
				
					String strFileName = aLoopFile.get(x).getFileName();
						
						FileInputStream fis = new FileInputStream(strFileName);
						
						 byte[] tmp = new byte[1024];
						 byte[] data = null;
						 int len = 0;
						 int sz = 0;
						 
						    // Grows data by one copy per read. The first chunk clones the whole
						    // 1024-byte buffer, and the trim below cuts it back to len. An empty
						    // file leaves data null, so that check throws and the step returns
						    // false.
						    while((sz = fis.read(tmp)) != -1) {
						     if(data == null) {
						      len = sz;
						      data = tmp.clone();
						     } 
						     else {
						      int nlen = len + sz;
						      byte[] narr = new byte[nlen];
						      System.arraycopy(data, 0, narr, 0, len);
						      System.arraycopy(tmp, 0, narr, len, sz);
						      data = narr;
						      len = nlen;
						     }
						    }
						    if(len != data.length) {
						     byte[] narr = new byte[len];
						     System.arraycopy(data, 0, narr, 0, len);
						     data = narr;
						    }
		
						// FileTarget splits at its last '/' into the folder and the name for a new
						// row. The lookup and the update use the whole FileTarget.
						int pos = StringUtils.lastIndexOf(fileTarget, "/");
						String folder = fileTarget.substring(0,pos);
						String fileName = fileTarget.substring(pos+1);
						String delDate = getDeletionFolder(folder);
						
						strSql = "SELECT Name FROM MWTEMP.Temp_Storage "
								+ " WHERE Folder||'/'||Name="+ Utils.Quote(fileTarget);
						log.info(strSql);
						
						conn = sqlConn.getConnTemp();
						stmt = conn.createStatement();
						rs = stmt.executeQuery(strSql);
	
						if(rs.next()){
	
							//update
							strSql = "UPDATE MWTEMP.Temp_Storage SET DELETION_DATE="+ delDate
									+ ",TIMESTAMP=CURRENT_TIMESTAMP,DataFile=? "
									+ " WHERE Folder||'/'||Name="+ Utils.Quote(fileTarget);
							pst = conn.prepareStatement(strSql);
							pst.setBinaryStream(1, new ByteArrayInputStream(data), len);
							pst.execute();
	
						} else {
	
							//insert
							strSql = "INSERT INTO MWTEMP.Temp_Storage "
									+ " (Status,DELETION_DATE,TIMESTAMP,Folder,Name,DataFile)"
									+ " VALUES"
									+ " (1,"+ delDate +",CURRENT_TIMESTAMP,?,?,?)";
	
							pst = conn.prepareStatement(strSql);
							pst.setString(1, folder);
							pst.setString(2, fileName);
							pst.setBinaryStream(3, new ByteArrayInputStream(data), len);
	
							pst.execute();
						}
						
						rs.close();
						stmt.close();
						conn.close();
						
						sqlConn.closeConnection(conn, pst, stmt, rs);
					
				}
				isOK = true;
			
			}
			
		}catch(Exception e){
			
			log.error(e.getMessage(), e);
			
		} finally{
			sqlConn.closeConnection(conn, pst, stmt, rs);
		}

		return isOK;
	}
	
	/**
	 * Expands a configured name in two stages: getLoopDate fans it out by day, then getLoopCode
	 * fans each result out by query codes. Both stages catch their own errors, so a failure yields
	 * fewer names, not an exception.
	 */
	public ArrayList<LoopFile> getDataFile(String fileName){
		
		ArrayList<LoopFile> aDate = null;
		ArrayList<LoopFile> aCode = null;
		
	    try{
	    	
            aDate = getLoopDate(fileName, startDate, endDate, fileDate);
            
            aCode = getLoopCode(aDate);
            
        } catch (Exception e) {
            log.error(e.getMessage(), e);        
        }
	    
		return aCode;
	}
	
	/**
	 * Replaces a [QL:code] token by running the DataQuery row with that primary key on the temp
	 * database. Each first-column value gives one name. For "in/[QL:K].txt" with the values A and
	 * B, the names are "in/A.txt" and "in/B.txt". A name without the token gets one formatted
	 * entry. Every entry carries the instance's fileDate, not the per-day date.
	 */
	private ArrayList<LoopFile> getLoopCode(ArrayList<LoopFile> aDate){
		
		ArrayList<LoopFile> aCode = new ArrayList<LoopFile>();
		
		String code = "";
		
		SQLConnection sqlConn = new SQLConnection();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try{
			
			String sFileName;
			String strSql;
			
			int pos1=0;
			int pos2=0;
			
            for(int i=0;i<aDate.size();i++){
            	
            	String fileName = aDate.get(i).getFileName();
            	System.out.println("tes " + fileName);
            	            	
            	String startDate = aDate.get(i).getStartDate();
            	String endDate = aDate.get(i).getEndDate();
	            // The closing bracket is searched from the token's start. The pos1 > -1 check
	            // guards the case where indexOf(-1) would start at 0.
	            pos1 = fileName.indexOf("[QL:");
            	pos2 = fileName.indexOf("]",pos1);

            	if(pos1>-1 && pos2>-1){
            		code = fileName.substring(pos1+4, pos2);
            		strSql = "SELECT QueryLine " +
		                	" FROM MWRECON.DataQuery " +
		                	" WHERE DataQuery_PK="+ Utils.Quote(code);
            		
            		log.info("strSql: "+strSql);
            		
	                strSql = sqlConn.setExecuteScalar(strSql).trim();
	                // An empty query text adds no names for this entry, so that date produces no
	                // files.
	                if(!strSql.equals("")){
	                	strSql = strSql.replace("[SD]", Utils.Quote(startDate)).replace("[ED]", Utils.Quote(endDate));
	                	
	                	if(paramMetermap != null){
							// Each [key] becomes the quoted map value. The values are cast to
							// String, so a value of another type throws and stops the expansion.
							for (Iterator iter = paramMetermap.keySet().iterator(); iter.hasNext();) {
								String key = (String) iter.next();
								strSql = strSql.replace("[" + key + "]", Utils.Quote((String) paramMetermap.get(key)));
							}
							
						}
	                	
	                	log.info(strSql);
	                	
	                	conn = sqlConn.getConnTemp();
						stmt = conn.createStatement();
						rs = stmt.executeQuery(strSql);
	                	
	                	while(rs.next()){
	                		
	                		String loopCode = rs.getString(1);
	                		
							sFileName = DataFormat.formatString(fileName.replace("[QL:" + code + "]", loopCode));
	
	                    	aCode.add(new LoopFile(sFileName, startDate, endDate, fileDate,loopCode));
	                	}
	                	
	                	rs.close();
	                    stmt.close();
	                    conn.close();
	                	
	                }
	                
	            }else{

	            	if(paramMetermap != null){
	            		sFileName = DataFormat.formatString(fileName, paramMetermap);
	            	}else{
	            		sFileName = DataFormat.formatString(fileName);
	            	}
	                
	                aCode.add(new LoopFile(sFileName, startDate, endDate, fileDate,""));
	                
	            }
            	
            }
            
        }catch (Exception e) {
            log.error(e.getMessage(), e);        
            
		}finally{
			sqlConn.closeConnection(conn, stmt, rs);
		}
		
		return aCode;
	}
	
	/**
	 * Without [LD], gives one entry with [FD] replaced and the caller's dates. With [LD], gives
	 * one entry per day from startDate to endDate inclusive, each using that day as its start, end
	 * and file date. A three-day range yields three names, and an end before the start yields
	 * none. A parse failure is logged and returns an empty list.
	 */
	public ArrayList<LoopFile> getLoopDate(String fileName, String startDate, String endDate, String fileDate){

		ArrayList<LoopFile> aDate = new ArrayList<LoopFile>();

    	String sDate;
    	String sFileName;
    	
        try {
            if(fileName.indexOf("[LD]") < 0 ){
            	
            	
            	sFileName = fileName.replace("[FD]", fileDate);
            	
            	aDate = new ArrayList<LoopFile>();
            	aDate.add(new LoopFile(sFileName, startDate, endDate, fileDate,""));
                
            }else{
                Date d1 = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(startDate).getTime());
                Date d2 = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(endDate).getTime());
                
                Calendar c1 = GregorianCalendar.getInstance();
                c1.setTime(d1);
                Calendar c2 = GregorianCalendar.getInstance();
                c2.setTime(d2);
                while (c1.compareTo(c2) <= 0) {
                    sDate = new SimpleDateFormat("yyyy-MM-dd").format(c1.getTime());
                    sFileName = fileName.replace("[LD]", sDate);
                    
                    aDate.add(new LoopFile(sFileName, sDate, sDate, sDate,""));
                    c1.add(Calendar.DATE, 1);
                    
                }
            }
        } catch (Exception e) {
        	
            log.error(e.getMessage(), e);
            
        }
		return aDate;
	}
	
	/**
	 * Reads the remaining rows of rs. Each row gives the mapped columns' values, in the map's key
	 * order, trimmed, with null as "". The integer ID column is added, so both compared queries
	 * must return ID.
	 */
	private List readReconData(ResultSet rs, Map mapColumns) throws SQLException {
		
		List list = new LinkedList();
        while (rs.next()) {            
        	String[] strings = new String[mapColumns.keySet().size()];
        	int i = 0;
        	
        	for (Iterator iter = mapColumns.keySet().iterator(); iter.hasNext();) {
				String k = (String)iter.next();
				strings[i] = cleanSpace(rs.getString((String)mapColumns.get(k)));
				i++;
			}
        	
            list.add (new ReconData(rs.getInt("ID"),strings));
        }
        
        return list;
	}
	
	private String cleanSpace(String string) {
		return null != string ? string.trim() : "";
	}

	/**
	 * Returns the rows of the first list that are absent from the second under ReconData.equals.
	 * Each lookup scans the second list, so the cost grows with the product of the two sizes.
	 */
	private List checkList(List compareList1, List compareList2) {
		
		List unmatchList = new LinkedList();
		for (Iterator iterator = compareList1.iterator(); iterator.hasNext();) {
			
			ReconData rd = (ReconData) iterator.next();
			if (!compareList2.contains(rd)) {
				unmatchList.add(rd);
            }
        }
		
		return unmatchList;
	}
	
	/**
	 * Runs queryLine3 once per row, binding the flag as parameter 1 and the row id as parameter 2.
	 * A failed update is logged and the next row is still attempted.
	 */
	private void updateDatabaseCompare(Connection conn, String queryLine3, Iterator iter, String state) {
		
		while(iter.hasNext()){
			
			ReconData rd = (ReconData) iter.next();
			
			PreparedStatement ps = null;
			
			try {
				ps = conn.prepareStatement(queryLine3);
				ps.setObject(1, state);
				ps.setObject(2, rd.getId());
				
				int update = ps.executeUpdate();
				
				log.info("update for recondata id ["+rd.getId()+"] :: "+update);
			} catch (Exception e) {
				
				log.error(e);
				
			}finally{
				try {
					if(ps != null){
						ps.close();
					}
				} catch (Exception e) {
				}
				
			}
			
		}//while(iter.hasNext()){
		
	}

    /**
     * Returns the SQL expression stored as the FOLDER_DELETION parameter for this folder. Callers
     * splice it into UPDATE and INSERT text as raw SQL, so it must be a valid expression. If the
     * lookup throws, it falls back to CURRENT_TIMESTAMP+3 MONTHS.
     */
    private String getDeletionFolder(String folder){		
		SQLConnection sqlConn = new SQLConnection();
		String date="";
		
		try{
			String strSql = "SELECT Param_Value FROM MWAPP.Sys_Param WHERE Name='FOLDER_DELETION' AND Code="+Utils.Quote(folder);
			date = sqlConn.setExecuteScalar(strSql);
		}catch(Exception e){
			date = "CURRENT_TIMESTAMP+3 MONTHS";
			log.error(e.getMessage(), e);
		}
		return date;
	}
    
	/**
	 * Writes one MWLOG.LOG_ACTIVITY row for an FTP or FTPS upload through the jdbcLog source. The
	 * row carries SYSREKON as the user, the local host's address, and the biller. Failures are
	 * only logged, so activity logging never breaks a transfer.
	 */
	private void insertActivity(String fileName, String ip, String name,String biller){
		
		SQLConnection sqlConn = new SQLConnection();
		
		try{
			
			String reconDesc = "Upload file ["+fileName+"] to "+ip+" "+ name +"!!";
			// Keeps the description under the column limit. A 300-character text is cut to its
			// first 254 characters.
			if(reconDesc.length() > 255){
				reconDesc = reconDesc.substring(0,254);
			}			
			String callerPrincipal = null;
			String strSql = "INSERT INTO MWLOG.LOG_ACTIVITY(USER,ACTIVITY_DATE,IP,DESC,TYPE,FROM_APP,BILLER,NAME) " +
				"VALUES ("+Utils.Quote((callerPrincipal==null?"SYSREKON":callerPrincipal)) +","+
				"CURRENT_TIMESTAMP,"+Utils.Quote(InetAddress.getLocalHost().getHostAddress()) +","+
				Utils.Quote(reconDesc) +","+
				Utils.Quote("FTP FTPS") +","+
				"'RECON',"+Utils.Quote(biller)+","+ Utils.Quote(name) + ")";
			
			log.info(strSql);

			boolean isOk = sqlConn.setExecuteUpdate(sqlConn.jdbcLog, strSql);
			log.info("done insert activity "+ isOk);
			
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}
	
}
