/*
 * Reports which reconciliation files, settlement PDFs and upload logs are held in temp storage for
 * a reconciliation command. A ReconAction built from the command's start, end and file dates
 * expands each file-name pattern into concrete LoopFile names. Each name is then looked up in
 * tempStorageDao by exact name and folder, and every hit is copied into a FileInfo. The aggregate
 * methods run several of these lookups and gather the results into one map keyed by section name.
 * Every lookup writes the command's file date into the RekonConfig it receives, so a config shared
 * between calls keeps the last date set.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import com.scupid.util.BeanUtil;

import id.co.zenlabex.btn.rekon.dao.IChannelReportDao;
import id.co.zenlabex.btn.rekon.dao.ILogActivityDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.data.ReconAction;
import id.co.zenlabex.btn.rekon.domain.ChannelReport;
import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.LogActivity;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonConfig;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IRekonQueryService;
import id.co.zenlabex.btn.utils.LoopFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name, and its three DAOs are injected through the setters below.
 */
@Service ("rekonQueryService")
public class RekonQueryService implements IRekonQueryService {

	// Settlement reports are looked up with this extension appended and in the REKON_DIR folder,
	// never in a configured directory.
	private static final String PDF_EXT = ".PDF";
	private static final String REKON_DIR = "rekon";
	
	// Report type code passed to channelReportDao.getChannelReport to pick the daily settlement
	// report definitions for a channel.
	public static final int SATTLEMENT_DAILY = 1;
	
	protected final Log log = LogFactory.getLog(getClass());
	
	// Put into result maps in place of an empty list, so callers must check for this string before
	// treating a value as a list.
	protected static final String NOT_EXISTS ="NOT_EXISTS";

	// File-name pattern that getUploadLogs falls back to when the command has no file name;
	// ReconAction expands it against the command's dates.
	private static final String DEFAULT_FILE = "200[QL:P11]-[DF:[LD],yyyy-MM-dd,yyyyMMdd]01.TXT";
	
	private IChannelReportDao channelReportDao;

	private ITempStorageDao tempStorageDao;

	private ILogActivityDao logActivityDao;

	
	@Autowired
	public void setChannelReportDao(IChannelReportDao channelReportDao) {
		this.channelReportDao = channelReportDao;
	}

	@Autowired
	public void setTempStorageDao(ITempStorageDao tempStorageDao) {
		this.tempStorageDao = tempStorageDao;
	}

	public ILogActivityDao getLogActivityDao() {
		return logActivityDao;
	}

	@Autowired
	public void setLogActivityDao(ILogActivityDao logActivityDao) {
		this.logActivityDao = logActivityDao;
	}

	// Passes a null config, so each lookup in getRekonInfoConfig builds its own fresh RekonConfig.
	@Override
	public Map<String, List<FileInfo>> getRekonInfo(RekonCommand rekonCommand) {
		return getRekonInfoConfig( rekonCommand, null );
	}
	
	// Always fills the four keys downloadedFiles, uploadedFiles, settlements and uploadLogs, each
	// with either its results or NOT_EXISTS.
	@Override
	public Map<String, List<FileInfo>> getRekonInfoConfig(RekonCommand rekonCommand, RekonConfig rekonConfig) {
		// raw map: values are either a file list or the NOT_EXISTS marker
		Map map = new HashMap<String,List<FileInfo>>();
		
		// These initial lists are placeholders; both branches below replace them.
		List<FileInfo> downloadedFiles = new ArrayList<FileInfo>();
		List<FileInfo> generatedFiles = new ArrayList<FileInfo>();
		List<FileInfo> satlementReports = new ArrayList<FileInfo>();
		List<LogActivity> logActivity = new ArrayList<LogActivity>();
		
		
		// With a null config, getDownloadedFiles(rekonCommand) and the other lookups each create a
		// new RekonConfig, so no state is shared between them.
		if ( rekonConfig == null ) {
			downloadedFiles = getDownloadedFiles( rekonCommand);						
			generatedFiles = getGeneratedFiles(rekonCommand);
			logActivity = getUploadLogs(rekonCommand);
		} else {
			downloadedFiles = getDownloadedFiles( rekonCommand, rekonConfig);			
			generatedFiles = getGeneratedFiles(rekonCommand, rekonConfig);
			logActivity = getUploadLogs(rekonCommand, rekonConfig);
		}
		// Settlement reports depend only on the command's channel and file date, whatever config
		// was given.
		satlementReports = getSattlementReports(rekonCommand);
		
		
		if ( !downloadedFiles.isEmpty() ) {
			map.put("downloadedFiles",  downloadedFiles);
		} else {
			map.put("downloadedFiles", NOT_EXISTS );
		}
		if (!generatedFiles.isEmpty()) {
			map.put("uploadedFiles",  generatedFiles);
		} else {
			map.put("uploadedFiles", NOT_EXISTS );
		}

		if (!satlementReports.isEmpty()) {
			map.put("settlements",  satlementReports);
		} else {
			map.put("settlements", NOT_EXISTS );
		}
		
		// The value here is a List of LogActivity rather than FileInfo, which the raw map allows
		// despite the declared return type.
		if (!logActivity.isEmpty()) {
			map.put("uploadLogs",  logActivity);
		} else {
			map.put("uploadLogs", NOT_EXISTS );
		}			

		
		return map;
	}
	
	// Each of the three configs resolves at compile time to the single-RekonConfig overload, and
	// each config gets the command's file date written into it.
	@Override
	public Map<String, List<FileInfo>> getRekonDepagInfo(RekonCommand rekonCommand, RekonConfig downloadDataEzbizConfig, RekonConfig downloadDataVlinkConfig, RekonConfig rekonFile) {
		Map map = new HashMap<String,List<FileInfo>>();
		
		List<FileInfo> downloadedFiles = new ArrayList<FileInfo>();
		List<FileInfo> downloadedSyariahFiles = new ArrayList<FileInfo>();
		List<FileInfo> rekonFiles = new ArrayList<FileInfo>();
		
		
		downloadedFiles = getDownloadedFiles( rekonCommand, downloadDataEzbizConfig );	
		downloadedSyariahFiles = getDownloadedFiles( rekonCommand, downloadDataVlinkConfig );	
		rekonFiles = getDownloadedFiles ( rekonCommand, rekonFile);
		
		
		if ( !downloadedFiles.isEmpty() ) {
			map.put("downloadedFiles",  downloadedFiles);
		} else {
			map.put("downloadedFiles", NOT_EXISTS );
		}
		if ( !downloadedSyariahFiles.isEmpty() ) {
			map.put("downloadedSyariahFiles",  downloadedSyariahFiles);
		} else {
			map.put("downloadedSyariahFiles", NOT_EXISTS );
		}
		if ( !rekonFiles.isEmpty() ) {
			map.put("rekonFiles",  rekonFiles);
		} else {
			map.put("rekonFiles", NOT_EXISTS );
		}

		
		return map;
	}
	
	// Same shape as getRekonDepagInfo; the result from the second config is stored under
	// konvenFiles.
	@Override
	public Map<String, List<FileInfo>> getRekonKonvenInfo(RekonCommand rekonCommand, RekonConfig downloadDataKonvenConfig, RekonConfig downloadDataVlinkConfig, RekonConfig rekonFile) {
		Map map = new HashMap<String,List<FileInfo>>();
		
		List<FileInfo> downloadedFiles = new ArrayList<FileInfo>();
		List<FileInfo> konvenFiles = new ArrayList<FileInfo>();
		List<FileInfo> rekonFiles = new ArrayList<FileInfo>();
		
		
		downloadedFiles = getDownloadedFiles( rekonCommand, downloadDataKonvenConfig );	
		konvenFiles = getDownloadedFiles( rekonCommand, downloadDataVlinkConfig );	
		rekonFiles = getDownloadedFiles ( rekonCommand, rekonFile);
		
		
		if ( !downloadedFiles.isEmpty() ) {
			map.put("downloadedFiles",  downloadedFiles);
		} else {
			map.put("downloadedFiles", NOT_EXISTS );
		}
		if ( !konvenFiles.isEmpty() ) {
			map.put("konvenFiles",  konvenFiles);
		} else {
			map.put("konvenFiles", NOT_EXISTS );
		}
		if ( !rekonFiles.isEmpty() ) {
			map.put("rekonFiles",  rekonFiles);
		} else {
			map.put("rekonFiles", NOT_EXISTS );
		}

		
		return map;
	}
	
	@Override
	public List<FileInfo> getGeneratedFiles(RekonCommand rekonCommand ) {
		return getGeneratedFiles( rekonCommand, null );
	}
	// Looks up every name that the command's file-name patterns expand to, in the config's
	// uploaded directory. Names with no stored entry are skipped. A name produced by two patterns
	// is found, and added, twice.
	private List<FileInfo> getGeneratedFiles(RekonCommand rekonCommand, RekonConfig config ) {
		List<FileInfo> listFin = new ArrayList<FileInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		if ( config == null ) {
			config = new RekonConfig();
		}
		config.setFileDate( rekonCommand.getFileDate() );
		
		System.out.println("rekonCommand.getFolder() : "+ rekonCommand.getFolder());
		// A null, empty or whitespace-only folder leaves the config's uploadedDir unchanged.
		if ( rekonCommand.getFolder()!=null && !"".equals(rekonCommand.getFolder().trim()) ) {
			config.setUploadedDir( rekonCommand.getFolder() );
		}
		ReconAction r = null;
		// The command's map is passed to ReconAction only when it is non-null; otherwise the
		// three-date constructor is used.
		if ( rekonCommand.getMap() == null ) {
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ));
		} else {			
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ), rekonCommand.getMap());
		}
		System.out.println("rekonCommand >>>>>> "+BeanUtil.dumpBean(rekonCommand));
		// One pattern can expand to several LoopFile names, so each pattern may add zero or more
		// entries.
		for( String filename : rekonCommand.getFileNames() ) {
			List<LoopFile> vLoopFile = r.getDataFile( filename);
			System.out.println("vLoopFile :: "+BeanUtil.dumpBean(vLoopFile));
				for(LoopFile loopFile: vLoopFile){				
					String fileSearch = loopFile.getFileName();
			
					// A null result means no file of that exact name is stored in that folder.
					TempStorage tempStorage= tempStorageDao.findTempStorageByNameAndFolder(fileSearch, config.getUploadedDir() );	
					if ( tempStorage != null ) {				
						FileInfo fin = new FileInfo();
						fin.setCreated( tempStorage.getTimestamp() );
						fin.setFileName( tempStorage.getName() );
						fin.setFileSize( tempStorage.getDataLength() );
						fin.setDirectory( tempStorage.getFolder() );	
						fin.setTimestamp( tempStorage.getTimeStamp() );
						// The display form is dd/MM/yyyy HH:mm:ss, built from getTimeStamp, while
						// created comes from the separate getTimestamp getter.
						fin.setDateTime( new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format( tempStorage.getTimeStamp() ) );
						listFin.add( fin );
					}	
				}
		}
		return listFin;
	}

	// For each daily settlement report defined for the channel, looks for a stored PDF named after
	// the report and the file date in the REKON_DIR folder, and returns only the ones found.
	@Override
	public List<FileInfo> getSattlementReports(RekonCommand rekonCommand) {
		List<FileInfo> lst = new ArrayList<FileInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String reportDate = sdf.format( rekonCommand.getFileDate() );
		List<ChannelReport> channelReports= channelReportDao.getChannelReport( rekonCommand.getChannel(), SATTLEMENT_DAILY);
		for (ChannelReport channelReport : channelReports) {
			// report name: <channel report name>-<yyyy-MM-dd>.PDF
			String reportName = channelReport.getName() + "-"+reportDate + PDF_EXT;
			log.info("searching reportname: " + reportName);
			// The folder is fixed, so the command's folder and any config do not affect settlement
			// lookups.
			TempStorage tempStorage = tempStorageDao.findTempStorageByNameAndFolder(reportName, REKON_DIR);
			if ( tempStorage != null ) {
				FileInfo fin = new FileInfo();
				fin.setFileName(tempStorage.getName() );
				fin.setCreated(tempStorage.getTimestamp()); 
				fin.setFileSize(tempStorage.getDataLength());
				fin.setDirectory(tempStorage.getFolder()); 
				fin.setTimestamp( tempStorage.getTimeStamp() );
				fin.setDateTime( new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format( tempStorage.getTimeStamp() ) );
				lst.add(fin);
			}
			
		}
		return lst;
	}
	
	@Override
	public List<LogActivity>  getUploadLogs(RekonCommand rekonCommand ) {
		return getUploadLogs( rekonCommand, null );
	}
	
	// Returns at most one log entry. Its description must equal the expanded file names rendered
	// by List.toString, so names a.TXT and b.TXT are searched as "[a.TXT, b.TXT]", in that order
	// and with that spacing.
	public List<LogActivity>  getUploadLogs(RekonCommand rekonCommand, RekonConfig config) {
		List<LogActivity> lst = new ArrayList<LogActivity>();
		List<String> rekonFiles = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		if ( config == null ) {
			config = new RekonConfig();
		}
		config.setFileDate( rekonCommand.getFileDate() );
		String fileName = rekonCommand.getFileName();
		// A missing or blank file name falls back to DEFAULT_FILE, so a command with no name still
		// produces a search.
		if ( fileName == null || "".equals(fileName.trim()) ) {
			fileName = DEFAULT_FILE;
		}
		ReconAction r = null;
		
		if ( rekonCommand.getMap() == null ) {
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ));
		} else {			
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ), rekonCommand.getMap());
		}
		List<LoopFile> vLoopFile = r.getDataFile( fileName );
		for(LoopFile loopFile: vLoopFile){
			rekonFiles.add( loopFile.getFileName() );				
		}	
		log.info("search file: " + rekonFiles.toString());
		// This local variable shadows the logger field, so below this line log refers to the found
		// LogActivity.
		LogActivity log = logActivityDao.findLogActivityByDesc(rekonFiles.toString());
		if (log != null) {
			lst.add(log);
		}
		return lst;
	}

	// Uses a new RekonConfig, so the file-name pattern and downloaded directory come from
	// RekonConfig's defaults.
	@Override
	public List<FileInfo> getDownloadedFiles(RekonCommand rekonCommand) {	
		return getDownloadedFiles(rekonCommand, new RekonConfig() );
	}

	// dispatches to the single-config or config-list variant
	@Override
	public List<FileInfo> getDownloadedFiles(RekonCommand rekonCommand, Object obj) {
		// Chooses the overload by runtime type. A null obj matches neither branch and throws. A
		// List is cast without checking its elements, so an element that is not a RekonConfig
		// fails when the list variant reads it.
		if (obj instanceof RekonConfig) {
			return getDownloadedFiles(rekonCommand, (RekonConfig)obj );			
		} else if ( obj instanceof List) {
			return getDownloadedFiles(rekonCommand, (List)obj );
		} else {
			throw new RuntimeException("Unknown type Object ["+obj+"]");	
		}
	}
	
	// The config must be non-null because its file date is set directly. The pattern comes from
	// the config's fileName rather than from the command.
	public List<FileInfo> getDownloadedFiles(RekonCommand rekonCommand, RekonConfig rekonConfig) {
		List<FileInfo> listFin = new ArrayList<FileInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		
		rekonConfig.setFileDate( rekonCommand.getFileDate() );		
		String fileName = rekonConfig.getFileName();
		log.info("fileName ::"+fileName);		
		ReconAction r = null;
		
		if ( rekonCommand.getMap() == null ) {
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ));
		} else {			
			r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ), rekonCommand.getMap());
		}
		List<LoopFile> vLoopFile = r.getDataFile( fileName );
		
		log.info("LoopFile ::"+ BeanUtil.dumpBean(vLoopFile));
		for(LoopFile loopFile: vLoopFile){				
			String fileSearch = loopFile.getFileName();
			String folder = rekonConfig.getDownloadedDir();
			// A non-empty data file name redirects the lookup to that name inside the LoopFile's
			// own folder. An empty one keeps the plain name in the config's downloaded directory.
			// getDataFileName must not return null.
			if ( !loopFile.getDataFileName().equalsIgnoreCase("") ) {
				fileSearch = loopFile.getDataFileName();
				folder = loopFile.getFolder();
			}
			log.info("FILESEARCH::"+fileSearch);
			log.info("FOLDER::"+folder);
			TempStorage tempStorage= tempStorageDao.findTempStorageByNameAndFolder(fileSearch, folder );
			log.info("TEMP STORAGE::"+BeanUtil.dumpBean(tempStorage));
			if ( tempStorage != null ) {				
				FileInfo fin = new FileInfo();
				fin.setCreated( tempStorage.getTimestamp() );
				fin.setFileName( tempStorage.getName() );
				fin.setFileSize( tempStorage.getDataLength() );
				fin.setDirectory( tempStorage.getFolder() );
				fin.setTimestamp( tempStorage.getTimeStamp() );
				fin.setDateTime( new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format( tempStorage.getTimeStamp() ) );
				listFin.add( fin );
			}
		}
		return listFin;
	}

	// Runs the single-config lookup for each config in list order and appends all hits into one
	// list. Every config in the list gets the command's file date written into it.
	public List<FileInfo> getDownloadedFiles(RekonCommand rekonCommand,List<RekonConfig> list) {
		List<FileInfo> listFin = new ArrayList<FileInfo>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		log.info("RekonCommand "+BeanUtil.dumpBean(rekonCommand));
		Iterator<RekonConfig> iter = list.iterator();
		while (iter.hasNext()){ 
			RekonConfig rekonConfig = iter.next();
			rekonConfig.setFileDate( rekonCommand.getFileDate() );		
			String fileName = rekonConfig.getFileName();
			log.info("fileName ::"+fileName);		
			// Unlike the single-config variant, the command's map is never passed to ReconAction
			// here, so the patterns expand with the dates alone.
			ReconAction r = new ReconAction(sdf.format( rekonCommand.getStartDate() ),sdf.format( rekonCommand.getEndDate() ),sdf.format( rekonCommand.getFileDate() ));
			List<LoopFile> vLoopFile = r.getDataFile( fileName );
		
			log.info("LoopFile ::"+BeanUtil.dumpBean(vLoopFile));
			for(LoopFile loopFile: vLoopFile){				
				String fileSearch = loopFile.getFileName();
				String folder = rekonConfig.getDownloadedDir();
				if ( !loopFile.getDataFileName().equalsIgnoreCase("") ) {
					fileSearch = loopFile.getDataFileName();
					folder = loopFile.getFolder();
				}
				log.info("FILESEARCH::"+fileSearch);
				log.info("FOLDER::"+folder);
				TempStorage tempStorage= tempStorageDao.findTempStorageByNameAndFolder(fileSearch, folder );
				log.info("TEMP STORAGE::"+BeanUtil.dumpBean(tempStorage));
				if ( tempStorage != null ) {				
					FileInfo fin = new FileInfo();
					fin.setCreated( tempStorage.getTimestamp() );
					fin.setFileName( tempStorage.getName() );
					fin.setFileSize( tempStorage.getDataLength() );
					fin.setDirectory( tempStorage.getFolder() );
					fin.setTimestamp( tempStorage.getTimeStamp() );
					fin.setDateTime( new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format( tempStorage.getTimeStamp() ) );
					listFin.add( fin );
				}
			}
		}
		log.info("FileInfo "+BeanUtil.dumpBean(listFin));
		return listFin;
	}
	
	
	// Does not query storage. It returns one FileInfo describing the downloaded directory itself,
	// so a directory of /data/rekon gives name rekon and directory /data/rekon.
	@Override
	public List<FileInfo> getDownloadedFiles(RekonConfig rekonConfig) {
		List<FileInfo> listFin = new ArrayList<FileInfo>();
		File file = null;
		
		if ( rekonConfig == null ) {
			rekonConfig = new RekonConfig();
		}
		// A null downloaded directory makes the File constructor throw NullPointerException.
		file = new File( rekonConfig.getDownloadedDir() );
		// A constructed File is never null, so the returned list always holds exactly one entry.
		if (file != null) {
			FileInfo fin = new FileInfo();
			fin.setFileName( file.getName() );
			fin.setDirectory( file.getPath() );
			listFin.add( fin );
		}
		return listFin;
	}


	
	
}
