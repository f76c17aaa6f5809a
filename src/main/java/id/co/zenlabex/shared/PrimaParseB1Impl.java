/*
 * Extends PrimaParseImpl for one report layout. parseFile runs the inherited parser and tags each
 * context with a fixed SOURCE, which updateSource replaces with a file-dated one. headerField
 * collects header tokens, and customHeader merges a header split over two tokens. checkIndex
 * repairs each record so its cells line up with the header, then appends a result marker.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class PrimaParseB1Impl extends PrimaParseImpl {
	
	protected Log log = LogFactory.getLog(getClass());

	private static final String PENERIMA = "PENERIMA";
	private static final String TRANSFER = "TRANSFER";
	
	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols ) {
		List<VelocityContext> parseFile = super.parseFile(reader, cols);
		// add custom param
		for (final VelocityContext velocityContext : parseFile) {
			velocityContext.put("SOURCE", "PRIMA_B1");
		}
		return parseFile;
	}

	
	/**
	 * Adds each non-blank space-separated token of a line containing NO. or STS to an
	 * insertion-ordered set, creating it when null; a repeated token is kept once and other lines
	 * leave the set unchanged.
	 */
	protected Set<String> headerField(String text, Set<String> headerFields) {
		if (headerFields == null)
			headerFields = new LinkedHashSet<String>();
		
		if (text != null && (text.contains("NO.") || text.contains("STS") )) { 
			String[] arr = text.split(" ");
			for (int i = 0; i < arr.length; i++) {
				if(arr == null || "".equals(arr[i].trim()))
					continue;
    			headerFields.add(arr[i]);
    		}
		}
		return headerFields;
	}
	
	/**
	 * Each record needs at least 12 cells, and 18 after any insertion, or get throws. The status
	 * read from cell 11 before any shift decides the marker: APP appends BERHASIL, anything else
	 * GAGAL.
	 */
	protected List<List<String>> checkIndex(List<List<String>> record, Set<String> headerFields) {
		List<List<String>> result = new LinkedList<List<String>>();
		
		for (Iterator<List<String>> iterator = record.iterator(); iterator.hasNext();) {
			List<String> recordFile = iterator.next();
			String status = recordFile.get(11);
			// An unknown status means the status cell is absent, so an empty cell is inserted at
			// 11 and later cells shift right.
			if(!PrimaUtil.STATUS_PRIMA.contains(status)) {
				recordFile.add(11, "");
			}
			String temp = recordFile.get(17);
			log.info("temp is >>>>> " + temp);
			// A cell 17 that is not account-shaped is treated as the tail of cell 16: the two are
			// joined with a space, cells 18-20 move left where present and the last cell is
			// dropped.
			if(!isAccount(temp)) {
				log.debug("before dumb dodol is >> " + BeanUtil.dumpBean(recordFile));
				log.debug("size is "+recordFile.size());
				StringBuffer sb = new StringBuffer(recordFile.get(16)).append(" ").append(temp);
				recordFile.set(16, sb.toString() );
				if(18 <= recordFile.size()-1)
					recordFile.set(17, recordFile.get(18));
				if(19 <= recordFile.size()-1)
					recordFile.set(18, recordFile.get(19));
				if(20 <= recordFile.size()-1)
					recordFile.set(19, recordFile.get(20));
				try {
					recordFile.remove(recordFile.size()-1);
				} catch (Exception e) {}
				log.debug("after dumb dodol is >> " + BeanUtil.dumpBean(recordFile));
			}
			// A short record gains only one empty cell; a long one has its surplus folded by
			// arrayFix.
			if (recordFile.size() < headerFields.size()) {
				recordFile.add("");
			} else if (recordFile.size() > headerFields.size()) {
				recordFile = arrayFix(recordFile, headerFields);
			}
			if(!"APP".equals(status)) {
				recordFile.add("GAGAL");
			} else {
				recordFile.add("BERHASIL");
			}
			result.add(recordFile);
		}
		return result;
	}

	/**
	 * True when three characters that parse as an integer precede the first dash, as in 123-456;
	 * false for 12A-4 or 1234-5.
	 */
	private boolean isAccount(String temp) {
		if(temp.startsWith("200-")) {
			return true;
		} else {
			int index = temp.indexOf("-");
			if(3==index) {
				try {
					new Integer(temp.substring(0, index));
					return true;
				}catch (Exception e) {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Joins the last expected cell and the surplus into one and keeps the first
	 * headerFields.size() cells. With 5 headers and [a,b,c,d,e,f,g], j is 3, e f g is inserted at
	 * index 4, giving [a,b,c,d,e f g].
	 */
	private List<String> arrayFix(List<String> recordFile, Set<String> headerFields) {
		int j = recordFile.size() - headerFields.size() + 1;
		StringBuffer sb = new StringBuffer();
		for(int i=j; i>0; i--) {
			sb.append(recordFile.get(recordFile.size()-i)).append(" ");
		}
		recordFile.add(recordFile.size()-j, sb.toString().trim());
		List<String> result = new LinkedList<String>();
		for(int i=0;i<headerFields.size(); i++) {
			result.add(recordFile.get(i));
		}
		return result;
	}

	
	
	/**
	 * 
	 * @param header
	 * merges the two-line PENERIMA / TRANSFER header into a single
	 * "PENERIMA TRANSFER" field placed before the last header field
	 */
	protected Set<String> customHeader(Set<String> header) {
		header.remove(PENERIMA);
		header.remove(TRANSFER);
		List<String> list = new ArrayList<String>(header);
		// Needs at least one header left after the removals, or index -1 throws. [NO., STS,
		// PENERIMA, TRANSFER, KET] becomes [NO., STS, PENERIMA TRANSFER, KET].
		list.add(list.size()-1, "PENERIMA TRANSFER");
		return new LinkedHashSet<String>(list);
	}

	public static void main(String[] args) throws FileNotFoundException {
    	BasicConfigurator.configure();
    	Logger.getRootLogger().setLevel(Level.INFO);
    	PrimaParseB1Impl fmt = new PrimaParseB1Impl();
	    File space = new File ("C:/Temp/server/prima-new/B1"); 
	    File [] listOfFiles = null;
	    listOfFiles = space.listFiles();
	    
	    final String[] colsR1 ={"1","2","3","4","5", "6","7","8","9","10","11","12","13","14","15", "16","17","18","19"};
	    
	    for (int i = 0; i < listOfFiles.length; i++) {
	    	if (listOfFiles[i].isFile()) {
	    		// Only names containing 1.TXT after their first character are parsed; the reader
	    		// is closed even when parsing throws.
	    		if(listOfFiles[i].getName().toUpperCase().indexOf("1.TXT") > 0) {
	    			BufferedReader reader = new BufferedReader(new FileReader(listOfFiles[i]));
	    			try {
	        			fmt.parseFile(reader, colsR1);
	    			} finally {
	    				try { reader.close(); } catch (IOException e) {}
	    			}
	       		}
	      	} else {
	        	System.out.println("can't process " +  listOfFiles[i].getName());
	      	}
	    }
    }

	@Override
	public List<VelocityContext> updateSource(List<VelocityContext> list,
			String fileDate) {
		Iterator<VelocityContext> iterator = list.iterator();
    	while(iterator.hasNext()) {
    		VelocityContext velocityContext = iterator.next();
    		velocityContext.put("SOURCE", fileDate+"_PRIMA_B1");
    	}
		return list;
	}
}
