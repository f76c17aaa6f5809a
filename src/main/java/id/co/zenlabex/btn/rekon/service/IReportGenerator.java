/*
 * Single-method contract that turns a RekonReport into a TempStorage.
 */
package id.co.zenlabex.btn.rekon.service;

import id.co.zenlabex.btn.rekon.domain.RekonReport;
import id.co.zenlabex.btn.rekon.domain.TempStorage;

/**
 * 
 * Generate Report for Reconciliation
 * 
 */
public interface IReportGenerator {
	TempStorage generateReport(RekonReport report);
}
