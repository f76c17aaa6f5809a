package id.co.zenlabex.btn.report;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * The rows of a report: the beans of a ReportInt's list, a field read from the bean property of
 * the same name.
 */
public class CustomResultDataSource implements JRDataSource {

	private final JRDataSource rows;

	public CustomResultDataSource(List list) {
		// This wrapper has no rewind. Once next() returns false it stays false, so each fill needs
		// a new instance.
		rows = new JRBeanCollectionDataSource(list);
	}

	public boolean next() throws JRException {
		return rows.next();
	}

	public Object getFieldValue(JRField field) throws JRException {
		return rows.getFieldValue(field);
	}
}
