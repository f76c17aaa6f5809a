/*
 * Runs reconciliation steps and settlement reports for a RekonCommand. runSattlement reads the
 * channel's daily report definitions and builds a detail or memo report object for each, with
 * parameters taken from the command and from system parameters. It then passes each one to the
 * report generator, which stores the PDF under the same name and folder that getsettlements later
 * looks up. download, upload and generate format the command's dates as yyyy-MM-dd and hand them,
 * with the step, to a fresh ReconSchedule. Collaborators arrive through autowired setters.
 */
package id.co.zenlabex.btn.rekon.service.impl;

import id.co.zenlabex.btn.rekon.dao.IChannelReportDao;
import id.co.zenlabex.btn.rekon.dao.ISysParamDao;
import id.co.zenlabex.btn.rekon.dao.ITempStorageDao;
import id.co.zenlabex.btn.rekon.data.ReconSchedule;
import id.co.zenlabex.btn.rekon.domain.ChannelReport;
import id.co.zenlabex.btn.rekon.domain.FileInfo;
import id.co.zenlabex.btn.rekon.domain.PrepaidDatailReport;
import id.co.zenlabex.btn.rekon.domain.PrepaidMemoReport;
import id.co.zenlabex.btn.rekon.domain.RekonCommand;
import id.co.zenlabex.btn.rekon.domain.RekonReport;
import id.co.zenlabex.btn.rekon.domain.TempStorage;
import id.co.zenlabex.btn.rekon.service.IRekonService;
import id.co.zenlabex.btn.rekon.service.IReportGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service(value = "rekonService")
public class RekonService implements IRekonService{
    private static final String PDF_EXT = ".PDF";
    private static final String REKON_DIR = "rekon";
    /**
     * Frequency code passed to getChannelReport by both runSattlement and getsettlements, so both
     * see the same set of daily reports.
     */
    public static final int SATTLEMENT_DAILY = 1;    
    protected final Log log = LogFactory.getLog(getClass());
    protected static final String NOT_EXISTS = "NOT_EXISTS";
    private IChannelReportDao channelReportDao;
    private IReportGenerator reportGenerator;
    private ITempStorageDao tempStorageDao;
    private ISysParamDao sysParamDao;
    /**
     * Base directory bound from the bean qualified "webInfPath"; defaults to empty until injected.
     * It is joined to jrxml paths with no separator added, so the jrxml value must carry its own
     * leading separator, as the image path does.
     */
    private String path = "";

    @Autowired
    public void setReportGenerator(IReportGenerator reportGenerator){
        this.reportGenerator = reportGenerator;
    }
    @Autowired
    public void setPath(@Qualifier(value="webInfPath")String path){
        this.path = path;
    }
    
    @Autowired
    public void setChannelReportDao(IChannelReportDao channelReportDao) {
        this.channelReportDao = channelReportDao;
    }
    @Autowired
    public void setTempStorageDao(ITempStorageDao tempStorageDao){
        this.tempStorageDao = tempStorageDao;
    }
    
    
    @Autowired
    public void setSysParamDao(ISysParamDao sysParamDao){
        this.sysParamDao = sysParamDao;
    }    

    /**
     * Rebuilds the name runSattlement gives each daily report and looks it up in temp storage
     * folder "rekon". Only entries that are found become a FileInfo with their name, timestamp and
     * size. Missing reports are skipped, so the list can be shorter than the report definitions,
     * or empty.
     */
    private List<FileInfo> getsettlements(RekonCommand rekonCommand) {
        List<FileInfo> lst = new ArrayList<FileInfo>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String reportDate =sdf.format(rekonCommand.getFileDate()); 
        List<ChannelReport> channelReports = channelReportDao.getChannelReport(rekonCommand.getChannel(),SATTLEMENT_DAILY);
        for(ChannelReport channelReport:channelReports){
            String reportName = channelReport.getName() +"-"+reportDate+PDF_EXT;
            log.info("searching reportname: "+reportName);
            TempStorage t = tempStorageDao.findTempStorageByNameAndFolder(reportName,REKON_DIR);            
            if (t!=null){
                FileInfo fin = new FileInfo();
                fin.setFileName(t.getName());
                fin.setCreated(t.getTimestamp());
                fin.setFileSize(t.getDataLength());
                lst.add(fin);
            }          
        } 
            return lst;
    }

    @Override
    public void download(RekonCommand rekonCommand) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ReconSchedule recon = new ReconSchedule();
        log.info("upload action");
        recon.ManualReconAction(rekonCommand.getStep(),sdf.format(rekonCommand.getStartDate()),sdf.format(rekonCommand.getEndDate()),sdf.format(rekonCommand.getFileDate()));
    }
    
    @Override
    public void runSattlement(RekonCommand rekonCommand) throws NoSuchReportException {
        List<TempStorage> tempStorages = new ArrayList<TempStorage>();
        List<RekonReport> reportList  = new ArrayList<RekonReport>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        log.info("report channel: "+rekonCommand.getChannel());
        List<ChannelReport> channelReports = channelReportDao.getChannelReport(rekonCommand.getChannel(),SATTLEMENT_DAILY);
        
        if(channelReports == null)
            throw new NoSuchReportException();
        for(ChannelReport channelReport:channelReports){
            // A definition named "memo" yields "memo-" plus the file date in yyyy-MM-dd, plus
            // ".PDF"; getsettlements must build the identical string to find the stored file.
            String reportName = channelReport.getName()+"-"+ sdf.format(rekonCommand.getFileDate()) +PDF_EXT;
            String jrxmlPath = path+channelReport.getJrxml();
           
            // Names are matched exactly, and definitions with any other name add no report.
            if(channelReport.getName().equals("detail")){
                
                PrepaidDatailReport detailReport = new PrepaidDatailReport(jrxmlPath, reportName);  
                String imagePath = path + "/jrxml/images/btn_logo_report.jpg";
                log.info(">>> image path: " + imagePath);
                // The detail report covers start date through file date, not the end date, and is
                // stamped with the current time.
                detailReport.setReportParam(rekonCommand.getStartDate(), rekonCommand.getFileDate(), imagePath, "REKON", new Date());
                reportList.add(detailReport);
                
            }else if(channelReport.getName().equals("memo")){
                // The memo period uses the command's start and end dates, and the account number
                // and owner come from system parameters.
                Date periodeStart=rekonCommand.getStartDate();
                Date periodeEnd = rekonCommand.getEndDate();
                String rekeningNo =sysParamDao.getRekonRekeningNumber();
                String  owner = sysParamDao.getRekonRekeningOwner();
                PrepaidMemoReport report = new PrepaidMemoReport(jrxmlPath, reportName);
                report.setReportParam(periodeStart, periodeEnd, rekeningNo, owner);
                reportList.add(report);
            }
          
        }
                
        // Reports are generated one after another. A RuntimeException from generateReport stops
        // the loop, and reports already saved stay in temp storage. The returned TempStorage is
        // not used here.
        for(RekonReport report:reportList){
                log.info("report name: "+report.getReportName());
                log.info("report jrxml: "+report.getJrxml());
                reportGenerator.generateReport(report);
                
        }   
        
   

    }

    @Override
    public void upload(RekonCommand rekonCommand) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ReconSchedule recon = new ReconSchedule();
        log.info("upload action");
        if (rekonCommand.getMap() == null)
            recon.ManualReconAction(rekonCommand.getStep(),sdf.format(rekonCommand.getStartDate()),sdf.format(rekonCommand.getEndDate()),sdf.format(rekonCommand.getFileDate()));
        else
            recon.ManualReconAction(rekonCommand.getStep(),sdf.format(rekonCommand.getStartDate()),sdf.format(rekonCommand.getEndDate()),sdf.format(rekonCommand.getFileDate()),rekonCommand.getMap());
        
    }

    @Override
    public void generate(RekonCommand rekonCommand) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ReconSchedule recon = new ReconSchedule();
        log.info("generate action");
        if (rekonCommand.getMap() == null)
            recon.ManualReconAction(rekonCommand.getStep(),sdf.format(rekonCommand.getStartDate()),sdf.format(rekonCommand.getEndDate()),sdf.format(rekonCommand.getFileDate()));
        else
            recon.ManualReconAction(rekonCommand.getStep(),sdf.format(rekonCommand.getStartDate()),sdf.format(rekonCommand.getEndDate()),sdf.format(rekonCommand.getFileDate()),rekonCommand.getMap());
        
    }
  
    
}
