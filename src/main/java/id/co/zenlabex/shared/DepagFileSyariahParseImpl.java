/*
 * Parses as the parent does and then removes, in place, every context whose SOURCE is not
 * DEPAG-SYARIAH. Only lines whose trimmed V9 has ten characters are kept.
 */
package id.co.zenlabex.shared;

import java.io.BufferedReader;
import java.util.Iterator;
import java.util.List;

import org.apache.velocity.VelocityContext;

public class DepagFileSyariahParseImpl extends DepagFileParseImpl {

	@Override
	public List<VelocityContext> parseFile(BufferedReader reader, String[] cols) {

		List<VelocityContext> list = super.parseFile(reader, cols);
		Iterator<VelocityContext> iterator = list.iterator();
		while (iterator.hasNext()) {
			VelocityContext velocityContext = iterator.next();
			String src = (String) velocityContext.get("SOURCE");
			// Uses the iterator's remove so that the list can be filtered while it is being
			// walked.
			if (!"DEPAG-SYARIAH".equals(src)) {
				iterator.remove();
			}
		}
		return list;
	}
}
