/*
 * Reads the minute or second field of a Date in the default time zone. Each call builds a new
 * Calendar, so the calls share no state.
 */
package com.lornelia.gamestream.core.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {
	public static Calendar mCalendar;


	public static int getMinute(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}
	
	public static int getSecond(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.SECOND);
	}
	

}
