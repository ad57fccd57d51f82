/*
 * Static helpers that parse and format dates with SimpleDateFormat, mostly turning stored ddMMyyyy
 * strings into French text for display. Each call builds its own formatters, so the methods share
 * no state. Parse failures are caught and printed. After a failure, reformatDate with three
 * arguments returns an empty string and dateFromString returns null.
 */
package com.weldefen.pemobile.actualisation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
	/**
	 * Input is parsed with the default locale and output is written with French month and day
	 * names. For example, a ddMMyyyy string formatted as "MMMM yyyy" gives a lowercase French
	 * month name followed by the year.
	 */
	public static String reformatDate(String date, String InputDateFormat,
			String OutputDateFormat) {
		SimpleDateFormat curFormater = new SimpleDateFormat(
				InputDateFormat);
		Date dateObj = null;
		// Stays empty if parsing fails, and callers receive that empty string instead of an
		// exception.
		String outputDate = "";
		try {
			dateObj = curFormater.parse(date);
			SimpleDateFormat postFormater = new SimpleDateFormat(
					OutputDateFormat, Locale.FRENCH);
			outputDate = postFormater.format(dateObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return outputDate;
	}

	public static Date dateFromString(String date, String dateFormat) {
		SimpleDateFormat curFormater = new SimpleDateFormat(
				dateFormat);
		Date dateObj = null;
		try {
			dateObj = curFormater.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when parsing failed.
		return dateObj;

	}

	// calendar to string
	public static String writeActualDate(boolean time, boolean date) {
		Calendar cal = new GregorianCalendar();
		Date creationDate = cal.getTime();
		SimpleDateFormat date_format;
		// Exactly one true flag selects time only (HH:mm) or date only (dd/MM/yyyy). Both flags
		// true or both false give month, day, year and time in the default locale.
		if(time && !date)
			date_format = new SimpleDateFormat("HH:mm");
		else if(date && !time)
			date_format = new SimpleDateFormat("dd/MM/yyyy");
		else
			date_format = new SimpleDateFormat("MMM dd,yyyy HH:mm");
		return date_format.format(creationDate);
	}

	public static String dateLog() {
		GregorianCalendar cal = new GregorianCalendar();

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to print January as 1.
		int mois = cal.get(Calendar.MONTH) + 1;
		int jour = cal.get(Calendar.DAY_OF_MONTH);

		int heure = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int seconde = cal.get(Calendar.SECOND);

		// Fields are printed unpadded in the order year/day/month, then hour:minute:second, so
		// nine minutes past the hour shows as 9, not 09.
		String date = "[" + year + "/" + jour + "/" + mois + " " + heure + ":"
				+ minute + ":" + seconde + "]";

		return date;
	}
	
	 public static String previousMonthDate(String referenceDateStr){
		 	SimpleDateFormat curFormater = new SimpleDateFormat("ddMMyyyy");

			Date referenceDate = null;
			try {
				referenceDate = curFormater.parse(referenceDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}	

		 
		 	// Same time zone as the parser and the formatter, so the month moved is the month written.
		 	Calendar calendar = new GregorianCalendar();
			calendar.setTime(referenceDate);
			
            // Stepping back from January gives December of the year before. Only the month name is
            // written, so the year is dropped.
            calendar.add(Calendar.MONTH, -1);
            
            SimpleDateFormat postFormater = new SimpleDateFormat("MMMM", Locale.FRENCH);
            String newDateStr = postFormater.format(calendar.getTime());
		
            return newDateStr;
	 }
	 
	 public static ArrayList<String> getFirstDayOfMonth(String referenceDateStr){
		 	SimpleDateFormat curFormater = new SimpleDateFormat("ddMMyyyy");

			Date referenceDate = null;
			try {
				referenceDate = curFormater.parse(referenceDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}	

		 	ArrayList<String> array = new ArrayList<String>();
			SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
		 	// Same time zone as the parser and the formatter, so the day set is the day written.
		 	Calendar calendar = new GregorianCalendar();
			calendar.setTime(referenceDate);
			// The first value is the first day of the reference date's month.
			calendar.set(Calendar.DAY_OF_MONTH,1);
			String newDateStr = postFormater.format(calendar.getTime());
			array.add(0,newDateStr);
			// Moving one month forward and then one day back lands on the last day of the same
			// month, whatever its length. In February this gives 28, or 29 in a leap year.
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
            newDateStr = postFormater.format(calendar.getTime());
			array.add(1,newDateStr);

            return array;
	 }
	 
	/**
	 * The input must be in the fixed form yyyy-MM-dd HH:mm:ss; the output uses the given pattern
	 * in the default locale.
	 */
	public static String reformatDate(String date, String format) {
		Date d_date = null;
		SimpleDateFormat date_formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d_date = date_formater.parse(date);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String result = formatter.format(d_date);
		return result;
    }
}
