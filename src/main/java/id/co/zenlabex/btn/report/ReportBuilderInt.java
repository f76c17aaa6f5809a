/*
 * Contract for turning a ReportInt's data into a rendered report stream.
 */
package id.co.zenlabex.btn.report;

import id.co.zenlabex.shared.PrintTextRekon;

import java.io.InputStream;

public interface ReportBuilderInt {
	InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon);
}
