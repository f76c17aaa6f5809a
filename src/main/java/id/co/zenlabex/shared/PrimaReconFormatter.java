/*
 * Reads a text report and turns it into two-line records: a line whose first seven characters
 * parse as a positive number opens a record, and the next line closes it. Each record is echoed,
 * written to a sibling output file and split into tokens. Once reading ends, the tokens of each
 * record are joined and printed.
 */
package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class PrimaReconFormatter {
	
	/**
	 * Returns true once the whole file is read. Any exception, including one from opening the
	 * output, gives false, and the finish message prints either way.
	 */
	public boolean format(File primaFile ){
		try {
			// The name is cut at the first case-sensitive ".TXT", so "DATA1.TXT" becomes
			// "DATA1-F.TXT". With no ".TXT", substring throws and the outer catch returns false.
			Writer os = new OutputStreamWriter( new FileOutputStream(primaFile.getPath().substring(0,primaFile.getPath().indexOf(".TXT"))+"-F.TXT"), "UTF-8");
			
			// True while a record is open and waiting for its second line.
			boolean status = false;
			StringBuffer sb= new StringBuffer();
			BufferedReader reader = null;
			String line;
			List<ArrayList<String>> lines = new LinkedList<ArrayList<String>>();
			try {
				reader = new BufferedReader(new FileReader(primaFile));
				while ((line = reader.readLine()) != null) {
					// a record starts on a line with a row number in its first 7 chars and ends on the next line
					if (!status){
						int number=0;
						try{ 
							// Lines shorter than seven characters throw here, as non-numbers do.
							// Both count as 0, so the line is skipped.
							number=Integer.parseInt( line.substring(0,7).trim());
						}catch (Exception e) {
							number=0;
						}
						if (number > 0) {
							status=true;
							sb=new StringBuffer();
							sb.append(line);
						}
						
					}else if (status){
						status=false;
						
						// The second line is joined with no space. "     12 ABC" followed by "DEF
						// 100" gives "     12 ABCDEF 100" plus the line separator.
						sb.append(line);
						sb.append(System.getProperty("line.separator"));
						System.out.println("["+sb+"]");
						
						// For the example above the tokens become ["ABCDEF", "100"+separator].
						// Blanks and the row number are dropped.
						lines.add(cleanUpArray(sb.toString().split(" ")));
						os.write(sb.toString());
					}
					
				}
				
				
				Vector<String> formatted = primaLineRecord(lines);
				System.out.println(formatted);
				
				
				
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// The output writer closes before the reader, so its buffered text reaches the
				// file.
				try {
					os.close();
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}            
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			
			System.out.println(primaFile.getName()+" - Finish....!!");
		}
	}
	
	
	
	/**
	 * Joins each record's tokens with no separator, keeping record order. The example record
	 * becomes "ABCDEF100" plus the separator.
	 */
	private Vector<String> primaLineRecord(List<ArrayList<String>> lines ){
		Vector<String> line = new Vector<String>();
		
		Iterator<ArrayList<String>> iter = lines.iterator();
		while (iter.hasNext()) {
			ArrayList<String> post = iter.next();
			StringBuffer sb= new StringBuffer();
			Iterator<String> iter2 = post.iterator();
			while (iter2.hasNext()) {
				String record = iter2.next();
				sb.append(record);
			}
			line.add(sb.toString());
			
		}
		
		return line;
		
	}
	
	/**
	 * Keeps the non-blank tokens in order, then drops the first one. For a record, that first
	 * token holds its row number.
	 */
	private ArrayList<String> cleanUpArray(String[] arr){
		ArrayList<String> a = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			if (arr != null && !"".equals(arr[i].trim())) {
				a.add(arr[i]);
			}
		}
		a.remove(0);
		return a;
	}
	

	/**
	 * Formats each file in the fixed folder whose upper-cased name contains "1.TXT" after at least
	 * one character. A file named just "1.TXT" is skipped.
	 */
	public static void main(String[] args) {
		PrimaReconFormatter fmt = new PrimaReconFormatter();
		File dir = new File("C:/Temp/server/prima-formatter/Test");
		File[] primaFiles = dir.listFiles();
		for (int i = 0; i < primaFiles.length; i++) {
			if (primaFiles[i].isFile()) {
				if(primaFiles[i].getName().toUpperCase().indexOf("1.TXT") > 0){
					fmt.format(primaFiles[i]);
				}
			}else{
				System.out.println("can't process "+primaFiles[i].getName());
			}
			
		}
	}
}
