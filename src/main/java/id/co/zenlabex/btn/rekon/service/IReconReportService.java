/*
 * Turns a template path, a date range and a file name into a TempStorage.
 */
package id.co.zenlabex.btn.rekon.service;

import id.co.zenlabex.btn.rekon.domain.TempStorage;

import java.util.Date;

public interface IReconReportService {
	TempStorage generateReport(String jrxml, Date start, Date end,
			String fileName);
}
