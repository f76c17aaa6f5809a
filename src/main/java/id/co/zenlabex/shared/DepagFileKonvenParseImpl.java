/*
 * Parses a file with the parent parser, then removes in place, through the iterator, every row
 * whose SOURCE value is not exactly DEPAG-KONVEN.
 */
package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.util.Iterator;
import java.util.List;

import org.apache.velocity.VelocityContext;

public class DepagFileKonvenParseImpl extends DepagFileParseImpl {

	/**
	 * Hanya menyisakan baris dengan SOURCE DEPAG-KONVEN
	 */
	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols) {
		List<VelocityContext> list = super.parseFile(reader, cols);
		Iterator<VelocityContext> iterator = list.iterator();
		while (iterator.hasNext()) { 
			VelocityContext velocityContext = iterator.next();
			String src = (String) velocityContext.get("SOURCE");
			// The comparison is case-sensitive, and a row without a SOURCE value counts as a
			// mismatch, so such rows are removed.
			if(!"DEPAG-KONVEN".equals(src)) { 
				iterator.remove();
			}
		}
		return list;
	}
}
