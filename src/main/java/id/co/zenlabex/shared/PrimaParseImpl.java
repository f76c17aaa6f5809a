/*
 * Turns a fixed-layout text report into one VelocityContext per record. parseFile pairs each line
 * that starts with a positive row number with the line after it and splits the pair into non-blank
 * tokens. The subclass hooks collect header names line by line (headerField), adjust them
 * (customHeader) and realign the token rows (checkIndex). Row tokens are then mapped to keys V1,
 * V2, … through the indexes in cols, and each context also gets two date formatters.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;

public abstract class PrimaParseImpl implements ReconFileParseInt{

	private static final String FORMAT_DATE_IN = "dd/MM/yy";
	private static final String FORMAT_DATE_OUT = "yyyy-MM-dd";

	protected Log log = LogFactory.getLog(getClass());

	protected abstract List<List<String>> checkIndex(List<List<String>> l, Set<String> fieldInFile);

	protected abstract Set<String> headerField(String line, Set<String> fieldInFile);

	protected abstract Set<String> customHeader(Set<String> fieldInFile);

	public List<VelocityContext> parseFile(BufferedReader br, String[] cols)
	{
		List<VelocityContext> result = new LinkedList<VelocityContext>();

		try {


			// Only a row number above this opens a record; lines whose first seven characters are
			// too short or not a number leave i at 0 and are skipped.
			int NO_TIDAK_ADA = 0;

			String line = null;
			Set<String> fieldInFile = null;
			boolean First = false;
			StringBuffer sb = new StringBuffer();
			List<List<String>> l = new LinkedList<List<String>>();
			
			while ((line = br.readLine()) != null) 
			{
						// Every line, records included, goes to headerField; the set it returns is
						// passed back in on the next call, so the hook can create it on first use
						// and keep adding to it.
						fieldInFile = headerField(line, fieldInFile);
						// a line starting with a row number opens a record that spans two lines
						if (First == false)
						{
							int i = 0;
							try {
							 i = Integer.parseInt(line.substring(0, 7).trim());
							} catch (Exception e) {}
							if (i > NO_TIDAK_ADA)
							{
								First = true;
								sb = new StringBuffer();
								sb.append (line);
							}
						}
						else if (First == true)
						{
							// The following line is taken whatever it holds and appended with no
							// separator, so a record is always two physical lines turned into one
							// token list.
							First = false;
							sb.append (line);
							sb.append (System.getProperty("line.separator"));
							l.add (cleanUpArray (sb.toString().split (" ")));
						}

			}
			fieldInFile = customHeader(fieldInFile);
			log.info ("before checkIndex " + BeanUtil.dumpBean(l));
			
			l = checkIndex(l, fieldInFile);
			
			log.info ("after checkIndex " + BeanUtil.dumpBean(l));
			
			List<Map<String, String>> results = new LinkedList<Map<String,String>>();
			
			for (List<String> arrayList : l) {
				
				log.debug ("arrayList content "+ BeanUtil.dumpBean(arrayList));
				log.debug ("arrayList size "+ arrayList.size());
				log.debug ("cols.length size "+ cols.length);
				Map<String, String> lMap = new LinkedHashMap<String, String>();

				// Position i in cols becomes key V(i+1): cols {"3","5"} gives V1 = token 3 and V2
				// = token 5, and an index past the row end throws.
				for (int i = 0; i < cols.length; i++) {
					int j = i;j++;
					int index = new Integer (cols[i]);
					lMap.put("V"+j, arrayList.get(index));
				}
				log.debug ("map content " + BeanUtil.dumpBean(lMap));
				results.add(lMap);
			} 
			
			
			log.debug("result is " + BeanUtil.dumpBean(results));
			

			for (Iterator<Map<String, String>> li = results.iterator(); li.hasNext();) {
				
				// Each context gets its own pair of formatters, date2 for dd/MM/yy and date1 for
				// yyyy-MM-dd.
				VelocityContext vc = new VelocityContext (li.next());
				vc.put("date2", new SimpleDateFormat(FORMAT_DATE_IN));
				vc.put("date1", new SimpleDateFormat(FORMAT_DATE_OUT));
				result.add(vc);
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Drops tokens that are blank after trimming and keeps the rest in order, so runs of spaces
	 * collapse.
	 */
	protected List<String> cleanUpArray (String[] array) {
		List<String> l = new LinkedList<String>();
		for (int i = 0; i < array.length; i++) {
			if ((array != null) && (!"".equals(array[i].trim())))
			l.add(array[i]);
		}
		return l;
	}
}
