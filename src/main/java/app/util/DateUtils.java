/*
 * Builds month and year string lists and formatted date strings from the current device clock in
 * the default time zone.
 */
package app.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String[] getMonthArray(){
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; in March this gives ["03","02","01"], newest
        // first and zero-padded.
        int max = 1 + c.get(Calendar.MONTH);
        String[] months = new String[max];
        for (int i = 0; i < months.length; i++) {
            int m = max - i;
            months[i] = (m<10) ? "0" + m : String.valueOf(m);
        }
        return months;
    }

    public static String[] getYearArray(){
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // Years run from the current one down to 2010, e.g. in 2012 the result is
        // ["2012","2011","2010"].
        int max = (y - 2010) + 1;
        String[] years = new String[max];
        for (int i = 0; i < years.length; i++) {
            years[(max-1) - i] = "" + (2010 + i);
        }
        return years;
    }

    public static String[] getYearsDescending(){
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int max = (y - 2010) + 1;
        // One extra slot: index 0 stays null and years fill 1..max descending, so in 2012 the
        // result is [null,"2012","2011","2010"].
        String[] years = new String[max + 1];
        for (int i = 0; i < max; i++) {
            years[max-i] = "" + (2010 + i);
        }
        return years;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateAfterDays(int days) {
        Calendar c1 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add rolls over months and years, and a negative count moves backwards, e.g. -1
        // on March 1 gives the last day of February.
        c1.add(Calendar.DATE, days);
        return sdf.format(c1.getTime());
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
