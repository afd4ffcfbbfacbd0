/*
 * Date helpers working on yyyy-MM-dd strings. One computes whole years of age from a birth date;
 * the other checks whether today is among the given days and the current time of day falls inside
 * a start to end window. Both build new SimpleDateFormat instances on each call and use the
 * default time zone.
 */
package com.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

    public static int getAge(String birthDayStr) {

        Calendar cal = Calendar.getInstance();

        Calendar birthDay = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // On a parse failure birthDay keeps the current time, so the method returns 0.
        try {
            birthDay.setTime(format.parse(birthDayStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        int yearBirth = birthDay.get(Calendar.YEAR);
        int monthBirth = birthDay.get(Calendar.MONTH);
        int dayOfMonthBirth = birthDay.get(Calendar.DAY_OF_MONTH);
        // Subtracts a year when this year's birthday has not come yet: born in a later month, or
        // in the same month on a later day. For example, a year difference of 30 with the birth
        // month two months ahead gives 29, and on the birthday itself it stays 30.
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                //monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                //monthNow<monthBirth
                age--;
            }
        }
        return age;
    }

    //日期格式yyyy-MM-dd
    public static boolean isInTimeWindow(List<String> days, String timeStart, String timeEnd) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        try {
            String curDay = formatter.format(new Date());
            // Formatting and reparsing as HH:mm drops the date and seconds, so the current time
            // and both bounds share the same base day and compare by hour and minute only.
            Date curDate = formatterTime.parse(formatterTime.format(new Date()));
            Calendar curTime = Calendar.getInstance();
            curTime.setTime(curDate);

            Calendar startTime = Calendar.getInstance();
            startTime.setTime(formatterTime.parse(timeStart));

            Calendar endTime = Calendar.getInstance();
            endTime.setTime(formatterTime.parse(timeEnd));

            for (String day : days) {

                // An entry must be exactly in zero-padded yyyy-MM-dd form to equal today's string.
                if ( curDay.equals(day)){

                    // Both bounds are exclusive: with 09:00 to 18:00, 09:00 gives false and 09:01
                    // gives true. A start later than the end, such as 22:00 to 02:00, never
                    // matches.
                    if( curTime.after(startTime) && curTime.before(endTime) )
                        return true;
                }

            }
        } catch (ParseException e) {
        }
        // Also reached when any of the time strings fails to parse.
        return false;
    }
}
