/*
 * Static helpers for quoting text, parsing, formatting and shifting "yyyy-MM-dd" date strings,
 * padding, and formatting whole numbers with dot thousands separators. The date methods all go
 * through GetDate and FormatDate, so a string that fails to parse quietly becomes the current date
 * instead of raising an error.
 */
package id.co.zenlabex.btn.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Utils {
	public static String tranCode = "";
	public static String Quote(String sText){
		// Doubles each single quote and then wraps the text in quotes, so O'Neil becomes
		// 'O''Neil'; a null argument throws NullPointerException.
		return "'" + sText.replaceAll("'", "''") + "'";		
	}
	public static String CurrentDate(String format){
		return FormatDate(new Date(), format);
	}
	public static String FormatDate(Date date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);		
		return sdf.format(date);
	}
	/**
	 * The interval letter is case-insensitive, and any letter other than D, M or Y returns the
	 * same date. Calendar clamps month steps, so "2024-01-31" plus 1 "M" gives "2024-02-29". An
	 * unparseable date counts from today.
	 */
	public static String DateAdd(String interval, int number, String date){
		String ret = "";
		String format="yyyy-MM-dd";
		Calendar cal=Calendar.getInstance();
		try {
			Date d=GetDate(date,format);	
			cal.setTime(d);				
			interval=interval.toUpperCase();
			if (interval.equals("D")){
				cal.add(Calendar.DATE, number);
			}else if (interval.equals("M")){
				cal.add(Calendar.MONTH, number);
			}else if (interval.equals("Y")){
				cal.add(Calendar.YEAR, number);
			}
			ret=FormatDate(cal.getTime(), format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;

	}
	public static String MaxDate(String date){
		String ret = "";
		String format="yyyy-MM-dd";
		Calendar cal=Calendar.getInstance();
		try {
			Date d=GetDate(date,format);
			cal.setTime(d);
			int maxDay = cal.getActualMaximum(Calendar.DATE);
			ret = FormatDate(cal.getTime(), format);
			// The first eight characters keep "yyyy-MM-" and the month's last day is appended, so
			// "2023-02-10" gives "2023-02-28".
			ret = ret.substring(0,8)+ zeroLeftPad(String.valueOf(maxDay), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;

	}
	
	public static String FormatDate(String date, String oldFormat, String newFormat) {
		Date date1 = GetDate(date, oldFormat);
		
		return FormatDate(date1, newFormat);
	}
	/**
	 * SimpleDateFormat is lenient by default, so "2023-02-30" rolls over to 2 March; only a parse
	 * failure falls back to now.
	 */
	public static Date GetDate(String date, String format){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(date);
		} catch ( Exception e ) {
			return new Date();
		}
	}
	
	public static String zeroLeftPad(String str, int size) {
		return StringUtils.leftPad(str, size, '0');
	}
	
	public static String repeatSpace(int size){
		return StringUtils.repeat(" ", size);
	}
	
	public static String FormatNumberLocale(long number, int digit ) {
		String format = "#,##0";
		if ( digit > 0 ) {
			format += "." + StringUtils.repeat("0", digit);
		}
		
		// Italian symbols use '.' for grouping and ',' for decimals, so (1234567, 2) gives
		// "1.234.567,00"; since the input is a long, the decimals are always zeros.
		NumberFormat nf = new DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALY));
		return nf.format(number);
	}
	
	public static String FormatNumberLocale(long number, int digit, int size) {
		String format = "#,##0";
		if ( digit > 0 ) {
			format += "." + StringUtils.repeat("0", digit);
		}
		
		NumberFormat nf = new DecimalFormat(format,new DecimalFormatSymbols(Locale.ITALY));
		// Left-pads with spaces to size; a longer result is returned unchanged.
		return StringUtils.leftPad(nf.format(number), size);
	}
	
	public static String UnformatNumber(String s){
		long l = 0;
		try{
		// Removes grouping dots before parsing, so "1.234" gives "1234". An empty string, a null
		// (its NPE is caught) or text such as "1.234,50" gives "0".
		if (!s.equals("")) l = Long.parseLong(s.replace(".", ""));
		}catch(Exception e){};
		
		return String.valueOf(l);		
	}
	
	public static String getMonthName(int month) {
		String[] monthName = {"", "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
			"September", "Oktober", "November", "Desember" };
		// Valid months are 1 to 12, and 0 returns an empty name; any other value throws
		// ArrayIndexOutOfBoundsException.
		return monthName[month];
	}
	
	public static String crLf() {
		return "\r\n";
	}
	
}
