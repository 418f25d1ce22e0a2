/*
 * Converts between epoch seconds, java.sql.Timestamp values and "yyyy-MM-dd HH:mm:ss" strings, and
 * computes the data times used when fetching. Most methods use the JVM default zone; toUTC(long)
 * fixes GMT+8 and getUTCEpochTime fixes Asia/Taipei, so output of one is only read correctly by
 * another when those zones agree. Each method creates its own SimpleDateFormat per call. On bad
 * input, methods return null or 0 instead of throwing.
 */
package com.welsarix.iot.function;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtil {
    private static final Logger logger = LoggerFactory.getLogger(TimeUtil.class);

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String toUTC(long epochTime) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Input is epoch seconds, shown at a fixed +8 hours: 0 gives "1970-01-01 08:00:00", not
        // UTC wall time.
        String utcString = Instant.ofEpochSecond(epochTime).atZone(ZoneId.of("GMT+8")).format(formatter);
        return utcString;
    }

    public static String toUTC(Timestamp timeStamp) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted in the JVM default zone, not in UTC.
        String utcString = df.format(timeStamp);
        return utcString;
    }

    public static String toUTCTZ(Timestamp timeStamp) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        // The Z pattern adds the default zone's offset, e.g. "+0800".
        String utcString = df.format(timeStamp);
        return utcString;
    }

    public static Timestamp toLocalTs(String dateInt) {
        try {
            long epochTime = Long.parseLong(dateInt);
            String dateStr = toUTC(epochTime);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The GMT+8 wall time is reparsed in the default zone, so the instant is exact only
            // there; on a UTC JVM, "0" yields a Timestamp at 28800000 ms.
            Date d = df.parse(dateStr);
            Timestamp ts = new Timestamp(d.getTime());
            return ts;
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }
    
    // shiftHour: Offset hours to adjust
    public static Timestamp convDateTimeStringToLocalTs(String dtimeStr, int shiftHour)
    {
        try {
           
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = df.parse(dtimeStr);
            
            if(shiftHour != 0) {
            	Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                // Calendar rolls over dates, e.g. 23:30:00 shifted by 2 gives 01:30:00 on the next
                // day.
                cal.add(Calendar.HOUR, shiftHour);  //負數往前、正數往後調整
                
                d = cal.getTime(); //調整後的時間
            }
            
            Timestamp ts = new Timestamp(d.getTime());
            return ts;
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    public static long getUTCEpochTime(String date) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            Date d = df.parse(date);
            long unixSeconds = d.getTime() / 1000L;
            return unixSeconds;
        } catch (ParseException e) {
            // Unparseable input gives 0, the same value as the epoch itself.
            return 0L;
        }
    }

    public static String getDateInt(Timestamp timeStamp) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting then reparsing drops the milliseconds, and division truncates to whole
            // epoch seconds.
            String utcString = df.format(timeStamp);
            Date d = df.parse(utcString);
            return String.valueOf(d.getTime() / 1000L);
        } catch (ParseException e) {
            logger.debug("getDateInt({}): {}", timeStamp, e.toString());
            return null;
        }
    }

    public static String getLastDataTimeOfNAGR() {
        String dataTime = null;
        int bufferMinutes = 10;
        
        try {
        	Calendar cal = Calendar.getInstance();
        	int m = cal.get(Calendar.MINUTE);
        	int s = cal.get(Calendar.SECOND);
            
        	// 往前退到最近的 10 分鐘整數, 再多退 bufferMinutes 分鐘
        	cal.add(Calendar.MINUTE, -(m % 10 + bufferMinutes)); 
            
        	// 秒數歸零
        	cal.add(Calendar.SECOND, -s);
            
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Milliseconds are left as is but the pattern omits them.
            dataTime = sdf.format(cal.getTime());
            
            logger.debug("getLastDataTimeOfNAGR(): {}", dataTime);
        }
        catch (Exception e) {
        	logger.error("getLastDataTimeOfNAGR(): ", e);
        }
        
        return dataTime;
    }
    
    public static String getDataTimeOfPrevHour(String dataTime) { 
    	String dataTimeOfPrevHour = null;
    	
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dataTime);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Crosses midnight as needed: 00:15:00 becomes 23:15:00 of the previous day.
            cal.add(Calendar.HOUR, -1);
            
            d = cal.getTime();
            
            dataTimeOfPrevHour = sdf.format(d);
        } catch (ParseException e) {
        	logger.error("getDataTimeOfPrevHour(): ", e);
        }
        
    	return dataTimeOfPrevHour;
    }
    
    /* 
     * fetchIntervalMins: 要加到 dataTime 的分鐘數; <= 0 時不調整
    */
    public static String getDataTimeOfNextFetch(String dataTime, int fetchIntervalMins) { 
    	String dataTimeOfNextFetch = null;
    	
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(dataTime);

            if(fetchIntervalMins > 0) {
	            Calendar cal = Calendar.getInstance();
	            cal.setTime(d);
	            cal.add(Calendar.MINUTE, fetchIntervalMins);
	            
	            d = cal.getTime();
            }
            
            // Reformatting runs even when no minutes are added; e.g. 14:20:00 with 30 gives
            // 14:50:00.
            dataTimeOfNextFetch = sdf.format(d);
        } catch (ParseException e) {
        	logger.error("getDataTimeOfNextFetch(): ", e);
        }
        
    	return dataTimeOfNextFetch;
    }
}
