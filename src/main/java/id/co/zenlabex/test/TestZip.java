/*
 * Extracts the entries of a fixed ZIP archive into that archive's directory, skipping any entry
 * whose resolved path falls outside it. Each entry is streamed to a same-named file with Commons
 * IO, and any exception ends the whole run with a printed stack trace.
 */
package id.co.zenlabex.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public class TestZip {

	public static void main(String[] args) {
		FileOutputStream fs;
		InputStream is;
		
		try {
			
			ZipFile zf = new ZipFile("c:/Temp/log/110920RPT.ZIP");

			Enumeration<ZipArchiveEntry> enumeration = zf.getEntries();
            
			while (enumeration.hasMoreElements()) {
				
               ZipArchiveEntry zae = enumeration.nextElement();
               
               String zipname = zae.getName();
               ZipArchiveEntry packinfo = zf.getEntry(zipname);
               String fn = "c:/Temp/log" + File.separator + zipname;
               
               String basePath = new File("c:/Temp/log").getCanonicalPath() + File.separator;
               // Canonical paths resolve names like ../x before the check, and basePath ends with
               // a separator so a sibling such as c:/Temp/logs does not match.
               if (!new File(fn).getCanonicalPath().startsWith(basePath)) {
                   continue;
               }
               
               fs = new FileOutputStream(fn);
               is = zf.getInputStream(packinfo);
               IOUtils.copy(is, fs);
               is.close();
               fs.flush();
               fs.close();
               
            }
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
