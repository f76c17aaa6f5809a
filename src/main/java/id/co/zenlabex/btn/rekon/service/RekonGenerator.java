/*
 * Writes a fixed text into a file under c:/temp/rekon, names the file by today's date, and returns
 * that path.
 */
package id.co.zenlabex.btn.rekon.service;

import com.ztdev.helper.DateHelper;

import id.co.zenlabex.shared.ZFileUtil;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * RekonGenerator used for generating reconciliation files based on start end date
 *
 */
public class RekonGenerator{
 protected final Log log = LogFactory.getLog(getClass());

 /**
  * The three arguments are only logged. The path depends on the current date alone, so two calls
  * on the same day return the same path.
  */
 public String generate(Date startDate, Date endDate, int steps){
		log.debug("Start Date" + startDate);
		log.debug("End Date" + endDate);
		log.debug("steps" + steps);
		log.info("send ftp");

		log.info("save file");
		ZFileUtil fileUtil = new ZFileUtil();
		Date now = new Date();
		// Gives a four-digit year, then a two-digit month and day, separated by dots.
		String pattern = "yyyy.MM.dd";
		String dateStr = DateHelper.dateToString(now, pattern);
		String path = "c:/temp/rekon/"+dateStr;
		File file = new File(path);
		fileUtil.write("batatak", file);		
		return path;
	}
 /**
  * Runs one generation with now as both start and end and a step count of 1.
  */
 public static void main(String args[]){
	 RekonGenerator r = new RekonGenerator();
	 r.generate(new Date(), new Date(), 1);
 }
}
