/*
 * Picks a report builder from the data file's extension and the print type. Extensions TXT, CSV,
 * PDF and XLS are matched case-insensitively. Print type 2 uses the builder that fills from the
 * ReportInt list, and type 3 uses the overload that takes the connection. Any other combination
 * ends in a RuntimeException.
 */
package id.co.zenlabex.btn.report;

import id.co.zenlabex.shared.PrintTextRekon;

import java.io.InputStream;
import java.sql.Connection;

public class ReportBuilderFactory {
	
	private static final String PDF 	= "PDF";
	private static final String TXT 	= "TXT";
	private static final String CSV 	= "CSV";
	private static final String XLS 	= "XLS";
	
	public static InputStream getReport(ReportInt reportInt, PrintTextRekon printTextRekon, Connection conn) {
		String type 	= determineFileType(printTextRekon.getDataFileName());
		if (TXT.equals(type.toUpperCase())) {
			if ("2".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderTxtImpl().getReport(reportInt, printTextRekon);
			} else if ("3".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderTxtImpl().getReport(reportInt, printTextRekon, conn);
			}
		}
		if (CSV.equals(type.toUpperCase())) {
			if ("2".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderCsvImp().getReport(reportInt, printTextRekon);
			} else if ("3".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderCsvImp().getReport(reportInt, printTextRekon, conn);
			}
		}
		if (PDF.equals(type.toUpperCase())) {
			if ("2".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderPdfImpl().getReport(reportInt, printTextRekon);
			} else if ("3".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderPdfImpl().getReport(reportInt, printTextRekon, conn);
			}
		}
		if (PDF.equals(type.toUpperCase())) {
			if ("2".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderPdfImpl().getReport(reportInt, printTextRekon);
			} else if ("3".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderPdfImpl().getReport(reportInt, printTextRekon, conn);
			}
		}
		if (XLS.equals(type.toUpperCase())) {
			if ("2".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderXlsImpl().getReport(reportInt, printTextRekon);
			} else if ("3".equals(printTextRekon.getPrintType())) {
				return new ReportBuilderXlsImpl().getReport(reportInt, printTextRekon, conn);
			}
		}
		
		// Reached for an unknown extension, or for a print type other than 2 or 3 even when the
		// extension is known.
		throw new RuntimeException("Not supported ext file !!!");
	}
	
	/**
	 * Returns the text after the last dot. A name with no dot comes back whole, because
	 * lastIndexOf gives -1 and the substring starts at 0. A null name hits the caught exception
	 * and yields an empty string. Both cases then end in the unsupported error.
	 */
	public static String determineFileType(String fileName) {
		try {
			return fileName.substring(fileName.lastIndexOf(".")+1);
		} catch (Exception e) {
			return "";
		}
	}

}
