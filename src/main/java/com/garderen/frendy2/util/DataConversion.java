/*
 * Helpers that convert values for display: server timestamps become local time or a remaining
 * duration, and distances become rounded text, a unit or a band colour. Others cut strings to a
 * length and read a UTF-8 text stream into a string. One method reads and writes a day-of-month
 * marker in shared preferences; apart from that preference the methods share no state.
 */
package com.garderen.frendy2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DataConversion {

	@SuppressLint("SimpleDateFormat")
	public String getCurrentTimezoneOffset(String limit) {

		// Input must match yyyy-MM-dd HH:mm:ss and is read as UTC; the formatter is then switched
		// to the device zone, so the output keeps the same pattern, e.g. 12:00:00 UTC comes back
		// as 21:00:00 in a UTC+9 zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date value = null;
		try {
			value = formatter.parse(limit);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		formatter.setTimeZone(TimeZone.getDefault());
		String returnTxt = formatter.format(value);

		return returnTxt;
	}

	@SuppressLint("SimpleDateFormat")
	public long IabExpireDate(String limit) throws ParseException {

		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Result is limit minus now in milliseconds: positive while limit is ahead, negative once
		// it has passed; a parse failure propagates as ParseException.
		long f = formatter.parse(limit).getTime();
		Date today = new Date();
		String limitTime = formatter.format(today);
		long t = today.getTime();
		long calTime = f - t;
		return calTime;
	}

	/**
	 * Returns 0 only when update is nonzero and the stored "join" day equals today's day of month;
	 * otherwise it stores today's day and returns 1. The default 0 never matches a day from 1 to
	 * 31, so the first call returns 1, and passing update 0 always rewrites and returns 1.
	 */
	public int updateJoinInDate(Context context, int update) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences("SaveState", Context.MODE_PRIVATE);
		editor = pref.edit();

		int returnInt = 0;
		boolean JoinUpdate = true;
		GregorianCalendar today = new GregorianCalendar();
		// Only the day of month is kept, so the same day number in another month also counts as a
		// match.
		int todayInt = today.get(GregorianCalendar.DAY_OF_MONTH);
		int JoinInDate = pref.getInt("join", 0);


		if (update == 0) {
			JoinUpdate = false;
		}

		if (JoinUpdate && todayInt == JoinInDate) {
			returnInt = 0;
		} else {
			returnInt = 1;
			editor.putInt("join", todayInt);
			editor.commit();

		}
		return returnInt;
	}
	
	public String getTxtFileReader(InputStream is) {
		String str = null;
        try {			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			boolean isFirst = true;
			
			String line;
			// Each line gets "\n" appended, the last one included; an empty stream leaves str
			// null, and on an IO error the text read so far is returned.
			while ((line = reader.readLine()) != null) {
				if (isFirst) {
					isFirst = false;
					str = line + "\n";
				} else {
					str += line + "\n";					
				}
			}
			reader.close();
			is.close();		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return str;
		
	}
	
	public static String getDistance(int distance) {
		
		String retDistance = "";
		try				
		{				
			if (distance == 0)
			{			
				retDistance = "";
			}
			else if (distance > 0 && distance < 1000)
			{		
				// Integer division truncates to tens of metres: 457 becomes "450m" and 999 becomes
				// "990m".
				retDistance = ((int)(distance/10*10)) + "m";
			}
			else
			{	
				// From 1000 upward everything below a whole kilometre is dropped: 1234/100*100 is
				// 1200, /1000 is 1, giving "1Km"; 9999 gives "9Km".
				retDistance = ((int)(distance/100*100))/1000 + "Km";
			}				
		}
		catch (Exception e)
		{				
		}
		return retDistance;
	}
	
	/**
	 * Same rounding as getDistance without the suffix; getDistanceUnit picks "m" or "Km" for the
	 * same ranges.
	 */
	public static String getDistanceKm(int distance) {
		
		String retDistance = "";
		try				
		{				
			if (distance == 0)
			{			
				retDistance = "";
			}
			else if (distance > 0 && distance < 1000)
			{		
				retDistance = "" + ((int)(distance/10*10));
			}
			else
			{	
				retDistance = "" + ((int)(distance/100*100))/1000;
			}				
		}
		catch (Exception e)
		{				
		}
		return retDistance;
	}
	
	
	
	

    

    // Cuts src to at most maxBytes, counting characters above 0xFF as two bytes.
    public static String substring(String src, int maxBytes){
    	
        if( null == src){ return src; }
        

        int len = src.length();
        int cnt = 0;

		int i = 0;
		for( ; i<len; i++)		{
			char ch = src.charAt( i );
			// A char is never below 0x0000, so only the 0x00FF upper bound matters here.
			if( ch >= 0x0000 && ch <= 0x00FF){

				if(cnt>=maxBytes)break;
				cnt++;
		
			}else{
				// Stops before a two-byte character that would overrun the limit: "ab" plus one
				// wide character returns "ab" with maxBytes 3, while maxBytes 4 keeps all three.
				if(cnt+1>=maxBytes)break;
				cnt+=2;
			}
		}
		return src.substring(0,i);
    }
    
    public static String substringWithDot(String value, int maxlen){ 
   	 if(value == null)                                
			 return value; 
   	 // Longer strings keep maxlen characters plus "..", so the result is maxlen+2 long; "abcdef"
   	 // with maxlen 4 gives "abcd..".
   	 if(value.length() > maxlen)   {      
			return value.substring(0,maxlen) + "..";   
 
     }                                                
                                                       
   	 return value; 
   	 } 
    
    
    
    public static String getDistanceResColor(int dis)
	{
    	String distanceColor;
    	
    	// Bands are checked in order with inclusive upper bounds: zero and negative values take
    	// the first colour, 2000 is still first and 2001 is second, and anything over 900000 takes
    	// the final colour.
    	if ( dis<=2000)
    	{
    		distanceColor = "#ff9900";
    	}
    	else if (dis> 2000 && dis<=5000)
    	{
    		distanceColor = "#66ffcc";
    	}
    	else if (dis> 5000 && dis<=9000)
    	{
    		distanceColor = "#e2f0d9";
    		
    	}
    	else if (dis> 9000 && dis<=12000)
    	{
    		distanceColor = "#ffe699";
    		
    	}
    	else if (dis> 12000 && dis<=18000)
    	{
    		distanceColor = "#f8cbad";
    		
    	}
    	else if (dis> 18000 && dis<=30000)
    	{
    		distanceColor = "#adb9ca";
    		
    	}
    	else if (dis> 30000 && dis<=50000)
    	{
    		distanceColor = "#ff66ff";
    		
    	}
    	else if (dis> 50000 && dis<=90000)
    	{
    		distanceColor = "#8faadc";
    		
    	}
    	else if (dis> 90000 && dis<=120000)
    	{
    		distanceColor = "#d0cece";
    		
    	}
    	else if (dis> 120000 && dis<=170000)
    	{
    		distanceColor = "#f4b183";
    		
    	}
    	else if (dis> 170000 && dis<=300000)
    	{
    		distanceColor = "#c55a11";
    		
    	}
    	else if (dis> 300000 && dis<=500000)
    	{
    		distanceColor = "#00ccff";
    		
    	}
    	else if (dis> 500000 && dis<=700000)
    	{
    		distanceColor = "#996633";
    		
    	}
    	else if (dis> 700000 && dis<=900000)
    	{
    		distanceColor = "#990099";
    		
    	}  	
    	else
    	{
    		distanceColor = "#333300";
    	}
    	
    	
 		return distanceColor;
	}

    
    public static String getDistanceUnit(int distance) {
		
		String Unit2 = "";
		try				
		{				
			if (distance == 0)
			{			
				Unit2 = "";
			}
			else if (distance > 0 && distance < 1000)
			{		
				Unit2 = "m";
			}
			else
			{	
				Unit2 = "Km";
			}				
		}
		catch (Exception e)
		{				
		}
		return Unit2;
	}

}
