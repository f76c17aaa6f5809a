/*
 * Parses the R1 report layout on top of PrimaParseImpl. Header tokens from lines containing "NO."
 * or "STS" set the expected row width, and checkIndex pads a missing status column, squeezes
 * overflow tokens into the last column and appends GAGAL, or BERHASIL when the status token is
 * "APP". parseFile and updateSource stamp SOURCE on every context, and main runs the parser over a
 * local folder by hand.
 */
package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.velocity.VelocityContext;

public class PrimaParseR1Impl extends PrimaParseImpl {

	protected Log log = LogFactory.getLog(getClass());
	
	@Override
	public List<VelocityContext> parseFile(BufferedReader br, String[] cols) {
		List<VelocityContext> parseFile = super.parseFile(br, cols);
		for (Iterator<VelocityContext> iterator = parseFile.iterator(); iterator
				.hasNext();) {
			VelocityContext vc = iterator.next();
			vc.put("SOURCE", "PRIMA_R1");
		}
		return parseFile;
	}
	


	/**
	 * Parses each file whose upper-cased name contains "1.TXT" past its first character, with cols
	 * 1 to 17 so V1..V17 take tokens 1..17; the results are only logged.
	 */
	public static void main(String[] args) throws FileNotFoundException {
		
		try {
			BasicConfigurator.configure(new FileAppender(
					new PatternLayout("%d [%t]%-5p %c [%x] - %m%n"),
					"c:/Temp/recon/testfileR1.log"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		Logger.getRootLogger().setLevel(Level.DEBUG);
		
		PrimaParseR1Impl fmt = new PrimaParseR1Impl();
		
		File folder = new File("C:/Temp/server/prima-new/R1");
		File[] listOfFiles = folder.listFiles();
		
		
		String[] colsR1 = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17"};
		for (int i = 0; i < listOfFiles.length; i++) 
		{
		 if (listOfFiles[i].isFile()) 
		 {
		    if (listOfFiles[i].getName().toUpperCase().indexOf("1.TXT")>0) {

		    	BufferedReader br = new BufferedReader(new FileReader( listOfFiles[i]));
				fmt.parseFile(br,colsR1);
			}
		 }
		 else
		 {
			 System.out.println("can't process " +listOfFiles[i].getName());
		 }
		}
		
		
	}

	@Override
	protected Set<String> customHeader(Set<String> fieldInFile) {
		return fieldInFile;
	}

	@Override
	protected Set<String> headerField(String line, Set<String> fieldInFile) {
		if (fieldInFile == null)
    		fieldInFile = new LinkedHashSet<String>();
    	// Header names are the distinct non-blank tokens of matching lines in first-seen order;
    	// their count is the row width checkIndex aims for.
    	if ((line != null) && (line.contains("NO.") || line.contains("STS"))) {
        	String[] array = line.split(" ");
        	for (int i = 0; i < array.length; i++) {
    			if ((array != null) && (!"".equals(array[i].trim())))
    				fieldInFile.add(array[i]);
        	}
    	}
    	return fieldInFile;
	}

	@Override
	protected List<List<String>> checkIndex(List<List<String>> l,
			Set<String> fieldInFile) {
		
		List<List<String>> result = new LinkedList<List<String>>();
		
		for (List<String> list : l) {
			// Token 11 is the status; when it is not a known status it is pushed to index 12
			// behind an empty slot, but status keeps that original token for the flag below.
			String status = list.get(11);
			if (! PrimaUtil.STATUS_PRIMA.contains(status))
				list.add(11, "");
			
			// Only one empty token is added, so a row two or more tokens short stays short.
			if (list.size() < fieldInFile.size()) {
				list.add("");
			} else if (list.size() > fieldInFile.size()) {
				list = arrayFix(list, fieldInFile);
			}
			
			if (!"APP".equals(status)) {
				list.add("GAGAL");
			} else {
				list.add("BERHASIL");
			}

			result.add(list);
		}

		return result;
	}


	
	
	/**
	 * Merges the overflow into the last column: with 5 header names and row [a,b,c,d,e,f,g], j =
	 * 3, "e f g" is inserted at index 4, and the first 5 entries [a,b,c,d,"e f g"] are kept.
	 */
	private List<String> arrayFix(List<String> list,
			Set<String> fieldInFile) {

		int j = (list.size() - fieldInFile.size()) + 1;
		StringBuffer buffer = new StringBuffer();
		for (int i = j; i > 0; i--) {
			buffer.append(list.get(list.size() - i)).append(" ");
		}

		list.add(list.size() - j, buffer.toString().trim());

		List<String> result = new LinkedList<String>();

		for (int i = 0; i < fieldInFile.size(); i++) {
			result.add(list.get(i));
		}

		return result;
	}



	@Override
	public List<VelocityContext> updateSource(List<VelocityContext> result,
			String fileId) {
		
		for (Iterator<VelocityContext> iterator = result.iterator(); iterator
				.hasNext();) {
			VelocityContext vc = iterator.next();
			vc.put("SOURCE", fileId +"_PRIMA_R1"  );
		}
		return result; 
	}
}
