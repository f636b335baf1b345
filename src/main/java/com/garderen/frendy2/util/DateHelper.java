/*
 * Static helpers that parse, convert and format date strings in the patterns yyyy-MM-dd,
 * yyyy-MM-dd HH:mm:ss and ISO-8601 with Z. The zone-conversion methods read a string as UTC or as
 * Asia/Seoul and reformat it in the device zone. The getMilliSecs family measures the elapsed time
 * from that converted string to now. The time-lapse formatters turn the elapsed time into "N일 전",
 * "NHr", "Now" and similar labels, or into a dotted date once more than seven days have passed.
 * Parse failures are mostly caught and logged, and the fallback values are documented below.
 */
package com.garderen.frendy2.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    //UTC시간을 Date형태로 바꿔주는 함수
    public static Date withObject(Object obj) {
        // A null input returns null and a Date is returned unchanged. Any other object is parsed
        // from its toString in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern as GMT, and null is returned
        // if parsing fails.
        if (obj == null)
            return null;
        if (obj instanceof Date)
            return (Date) obj;
        // obj가 String인 경우나 Date가 아닌 다른 객체인, 경우 UTC를 현재 timezone에 맞게 변경한다.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(timeZone);
        try {
            return formatter.parse(obj.toString());
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return null;
    }

    //두 날짜의 연, 월, 일이 같은지 비교하는 함수
    public static boolean isDateComponentEqualToDate(Date publishDate, Date standardDate) {
        // Both calendars use the device's default zone, so two instants on the same UTC day can
        // still compare unequal here.
        Calendar publishDateCalendar = Calendar.getInstance();
        publishDateCalendar.setTime(publishDate);
        int publishDateYear = publishDateCalendar.get(Calendar.YEAR);
        int publishDateMonth = publishDateCalendar.get(Calendar.MONTH);
        int publishDateDay = publishDateCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar standardCalendar = Calendar.getInstance();
        standardCalendar.setTime(standardDate);

        int baseDateYear = standardCalendar.get(Calendar.YEAR);
        int baseDateMonth = standardCalendar.get(Calendar.MONTH);
        int baseDateDay = standardCalendar.get(Calendar.DAY_OF_MONTH);

        return (publishDateYear == baseDateYear && publishDateMonth == baseDateMonth && publishDateDay == baseDateDay);
    }

    //비교날짜가 오늘인지 체크하는 함수
    public static boolean isToday(Date compare) {
        // Android's DateUtils checks the instant against today in the device zone.
        return DateUtils.isToday(compare.getTime());
    }

    //날짜비교하는 함수 ("yyyy-MM-dd" format)
    public static int compareDate(String date1, String date2)
    {
        // Parses in the device zone at midnight and returns Date.compareTo: negative if date1 is
        // earlier, 0 if the two are equal, positive if date1 is later.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

        Date day1 = null;
        Date day2 = null;

        try {
            day1 = parser.parse(date1);
            day2 = parser.parse(date2);

        } catch (Exception e) {
            Logs.Debug("parseException");
            e.printStackTrace();
        }
        return day1.compareTo(day2);
    }

    //현재시간을 스트링으로 받아오는 함수
    public static String getToday() {
        // Today's date in the device zone, formatted as yyyy-MM-dd.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * True only when args equals the current year on the device calendar. The time-lapse
     * formatters use this to decide whether to drop the year.
     */
    public static boolean compareYear(int args) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        if (args == year)
            return true;
        else
            return false;
    }

    public static int getLimitedMinYear() {
        Calendar c = Calendar.getInstance();
        // For a current year Y this returns Y − 16.
        int minYear = c.get(Calendar.YEAR) - 16; //16세 이상

        return minYear;
    }

    //현재날짜 스트링값으로 get
    public static String getCurrentDate() {
        SimpleDateFormat sdfForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String f = sdfForm.format(new Date());
        return f;
    }

    //UTC 시간 getting
    public static Calendar utcDate() {
        Calendar calendar = Calendar.getInstance();
        // Subtracts the zone and DST offsets from the current instant, so the fields read as UTC
        // wall-clock time. At +9h, 32,400,000 ms is removed.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET)));

        return calendar;
    }

    //TimeZone Offset Value Getting
    public static int getTimezoneOffset()
    {
        Calendar calendar = Calendar.getInstance();
        // The sum is in milliseconds and includes daylight saving when it is active. For example,
        // +9h with no DST gives 32,400,000.
        int t = calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET); //Milliseconds
        return t;
    }

    //날짜비교하는 함수 ("yyyy-MM-dd HH:mm:ss" format) - str1이 최신날짜 리턴
    public static boolean DateCompare(String str1, String str2){
        // Returns true only if str1 is strictly later than str2. Equal strings and parse failures
        // both return false.
        boolean result = false;

        try{
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = dateParser.parse(str1);
            Date date2 = dateParser.parse(str2);

            //Getting milliseconds value
            long a = date1.getTime();
            long b = date2.getTime();

            if (a > b)
                result = true;
            else
                result = false;

        }catch (ParseException e){
        }
        return result;
    }

    /********************************************************************************
     ######################### SET Timezone offset ########################
     ********************************************************************************/
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeZoneOffset4Utc(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The string is parsed as UTC and the same formatter is then switched to the device zone
        // before formatting. On a device at UTC+9, 03:00:00 becomes 12:00:00 on the same day.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            // An unparseable input is returned unchanged rather than null.
            return date;
        }
        // 현재 스마트폰에 설정된 Timezone으로 시간을 변경
        formatter.setTimeZone(TimeZone.getDefault());
        String dateStr = formatter.format(d);
        return dateStr;
    }

    //시간대를 기준으로 현재날짜 형식으로 가져오기
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeZoneOffset4Kor(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Same conversion as the UTC version, but the source zone is Seoul. On a device set to
        // Seoul the output equals the input.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return date;
        }
        // 현재 스마트폰에 설정된 Timezone으로 시간을 변경
        formatter.setTimeZone(TimeZone.getDefault());
        String dateStr = formatter.format(d);
        return dateStr;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeZoneOffsetYYYYMMDD4Utc(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        // A date-only string is parsed as midnight UTC. In a zone behind UTC, such as UTC−5, that
        // instant falls at 19:00 on the previous day, so the previous date is returned. Zones
        // ahead of UTC keep the same date.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return date;
        }
        // 현재 스마트폰에 설정된 Timezone으로 시간을 변경
        formatter.setTimeZone(TimeZone.getDefault());
        String dateStr = formatter.format(d);
        return dateStr;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimeZoneOffsetYYYYMMDD4Kor(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        // Midnight in Seoul is the source instant here, so any device zone behind Seoul yields the
        // previous calendar date.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return date;
        }
        // 현재 스마트폰에 설정된 Timezone으로 시간을 변경
        formatter.setTimeZone(TimeZone.getDefault());
        String dateStr = formatter.format(d);
        return dateStr;
    }

    //시간의 경과를 ~전 형태의 스트링으로 나타낼때 이용함. 한국어 버전
    public static String getTimeLapseToStringKr(final String strDate) {
        // The cascade uses integer division. For 200,000 s, mi = 3333, hr = 55 and dy = 2, which
        // gives "2일 전". An elapsed time of exactly 7 days still prints "7일 전".
        int second = (int) (getMilliSecs(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일
        String timelapse = "";

        // At 8 days or more the output is characters 5–10 (MM-dd) with dots, so strDate must have
        // at least 10 characters.
        if (dy > 7) { // 7 일 이상
            timelapse = strDate.substring(5, 10);
            timelapse = timelapse.replace("-", ".");
        } else if (dy > 0) { // 하루 이상
            timelapse = String.format("%d일 전", dy);
        } else if (hr > 0) {
            timelapse = String.format("%d시간 전", hr);
        } else if (mi > 0) {
            timelapse = String.format("%d분 전", mi);
        } else if (second > 0) {
            timelapse = String.format("방금", second);
        } else if (second < 1) {
            timelapse = String.format("방금", second);
        }
        return timelapse;

    }

    public static String getUtcOffsetTimeLapseToStringKr(final String strDate) {
        // Same tiers as the Korean version, but the elapsed time is measured after converting
        // strDate from UTC to device time.
        int second = (int) (getMilliSecsWithTimezoneOffset4Utc(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일
        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            timelapse = strDate.substring(5, 10);
            timelapse = timelapse.replace("-", ".");
        } else if (dy > 0) { // 하루 이상
            timelapse = String.format("%d일 전", dy);
        } else if (hr > 0) {
            timelapse = String.format("%d시간 전", hr);
        } else if (mi > 0) {
            timelapse = String.format("%d분 전", mi);
        } else if (second > 0) {
            timelapse = String.format("방금", second);
        } else if (second < 1) {
            timelapse = String.format("방금", second);
        }
        return timelapse;
    }

    //시간의 경과를 영어 형태의 스트링으로 나타낼때 이용함.
    public static String getTimeLapseToStringEn(final String strDate) {
        // The labels have no space and no "ago", for example "3Hr". A single second prints "1Sec",
        // and only zero or negative elapsed time prints "Now".
        int second = (int) (getMilliSecs(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일

        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            timelapse = strDate.substring(5, 10);
            timelapse = timelapse.replace("-", ".");
        } else if (dy > 0) { // 하루 이상
            timelapse = String.format("%dDay", dy);
        } else if (hr > 0) {
            timelapse = String.format("%dHr", hr);
        } else if (mi > 0) {
            timelapse = String.format("%dMin", mi);
        } else if (second > 0) {
            timelapse = String.format("%dSec", second);
        } else if (second < 2) {
            timelapse = String.format("Now", second);
        }

        return timelapse;

    }

    public static String getUtcOffsetTimeLapseToStringEn(final String strDate) {
        int second = (int) (getMilliSecsWithTimezoneOffset4Utc(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일

        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            // The first four characters must be digits, or Integer.parseInt throws. A timestamp
            // from the current year shows MM.dd and any other year shows yyyy.MM.dd.
            if (compareYear(Integer.parseInt(strDate.substring(0, 4)))) {
                timelapse = strDate.substring(5, 10);
                timelapse = timelapse.replace("-", ".");
            } else {
                timelapse = strDate.substring(0, 10);
                timelapse = timelapse.replace("-", ".");
            }
        } else if (dy > 0) { // 하루 이상
            timelapse = String.format("%dDay", dy);
        } else if (hr > 0) {
            timelapse = String.format("%dHr", hr);
        } else if (mi > 0) {
            timelapse = String.format("%dMin", mi);
        } else if (second > 0) {
            timelapse = String.format("%dSec", second);
        } else if (second < 2) {
            timelapse = String.format("Now", second);
        }

        return timelapse;

    }

    /**
     * country must be non-null. Only the exact, case-sensitive value "KR" selects the Korean
     * labels, and that branch adds a "N초 전" tier. The date format for 8 or more days does not
     * depend on country.
     */
    public static String getUtcOffsetTimeLapseToStringEn(final String strDate, String country) {
        int second = (int) (getMilliSecsWithTimezoneOffset4Utc(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일

        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            if (compareYear(Integer.parseInt(strDate.substring(0, 4)))) {
                timelapse = strDate.substring(5, 10);
                timelapse = timelapse.replace("-", ".");
            } else {
                timelapse = strDate.substring(0, 10);
                timelapse = timelapse.replace("-", ".");
            }
        } else if (country.equals("KR")) {
            if (dy > 0) {
                timelapse = String.format("%d일 전", dy);
            } else if (hr > 0) {
                timelapse = String.format("%d시간 전", hr);
            } else if (mi > 0) {
                timelapse = String.format("%d분 전", mi);
            } else if (second > 0) {
                timelapse = String.format("%d초 전", second);
            } else if (second < 2) {
                timelapse = String.format("방금", second);
            }
        } else {
            if (dy > 0) {
                timelapse = String.format("%dDay", dy);
            } else if (hr > 0) {
                timelapse = String.format("%dHr", hr);
            } else if (mi > 0) {
                timelapse = String.format("%dMin", mi);
            } else if (second > 0) {
                timelapse = String.format("%dSec", second);
            } else if (second < 2) {
                timelapse = String.format("Now", second);
            }
        }
        return timelapse;
    }

    public static String getKorOffsetTimeLapseToStringEn(final String strDate) {
        // Same as the UTC version, except that strDate is read as Seoul time before measuring.
        int second = (int) (getMilliSecsWithTimezoneOffset4Kor(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일

        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            if (compareYear(Integer.parseInt(strDate.substring(0, 4)))) {
                timelapse = strDate.substring(5, 10);
                timelapse = timelapse.replace("-", ".");
            } else {
                timelapse = strDate.substring(0, 10);
                timelapse = timelapse.replace("-", ".");
            }
        } else if (dy > 0) { // 하루 이상
            timelapse = String.format("%dDay", dy);
        } else if (hr > 0) {
            timelapse = String.format("%dHr", hr);
        } else if (mi > 0) {
            timelapse = String.format("%dMin", mi);
        } else if (second > 0) {
            timelapse = String.format("%dSec", second);
        } else if (second < 2) {
            timelapse = String.format("Now", second);
        }

        return timelapse;
    }

    public static String getKorOffsetTimeLapseToStringEn(final String strDate, String country) {
        // Seoul-source counterpart of the country overload, with the same branch rules.
        int second = (int) (getMilliSecsWithTimezoneOffset4Kor(strDate) / 1000);
        int mi = second / 60; //분
        int hr = mi / 60; //시간
        int dy = hr / 24;//일

        String timelapse = "";

        if (dy > 7) { // 7 일 이상
            if (compareYear(Integer.parseInt(strDate.substring(0, 4)))) {
                timelapse = strDate.substring(5, 10);
                timelapse = timelapse.replace("-", ".");
            } else {
                timelapse = strDate.substring(0, 10);
                timelapse = timelapse.replace("-", ".");
            }
        } else if (country.equals("KR")) {
            if (dy > 0) {
                timelapse = String.format("%d일 전", dy);
            } else if (hr > 0) {
                timelapse = String.format("%d시간 전", hr);
            } else if (mi > 0) {
                timelapse = String.format("%d분 전", mi);
            } else if (second > 0) {
                timelapse = String.format("%d초 전", second);
            } else if (second < 2) {
                timelapse = String.format("방금", second);
            }
        } else {
            if (dy > 0) {
                timelapse = String.format("%dDay", dy);
            } else if (hr > 0) {
                timelapse = String.format("%dHr", hr);
            } else if (mi > 0) {
                timelapse = String.format("%dMin", mi);
            } else if (second > 0) {
                timelapse = String.format("%dSec", second);
            } else if (second < 2) {
                timelapse = String.format("Now", second);
            }
        }
        return timelapse;

    }

    public static String getKorOffsetToStringDot(final String strDate) {
        // Converts from Seoul to device time and keeps yyyy-MM-dd as yyyy.MM.dd. If parsing fails
        // the raw input is cut instead, so it needs at least 10 characters.
        String timelapse = getCurrentTimeZoneOffset4Kor(strDate).substring(0, 10);
        timelapse = timelapse.replace("-", ".");

        return timelapse;
    }


    //채팅용 심플 시간
    public static String getChatJustTimeLapse(final String strDate)  {
        String str = strDate;
        try{
            // Characters 11–16 must hold HH:mm. A shorter string throws
            // StringIndexOutOfBoundsException, which the ParseException handler does not catch.
            String time = strDate.substring(11, 16);

            /* 시간 포맷으로 만듬 */

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date oDate = sdf.parse(time);
            // The "a" marker is printed in the default locale, for example "PM 03:05" or its
            // localized form. On a parse failure the original string is returned.
            SimpleDateFormat sdfConvert = new SimpleDateFormat("a hh:mm");
            String strTime = sdfConvert.format(oDate);

            str = strTime;

        }catch (ParseException e){

        }

        return str;
    }

    //경과시간을 밀리초로 가져옴.
    public static long getMilliSecs(final String strDate) {
        // Parses in the device zone and returns now minus that instant. The result is positive for
        // the past and negative for the future, and 0 if parsing fails.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliSecs = 0;

        try {
            Date date = formatter.parse(strDate);
            milliSecs = date.getTime();

            Date date2 = new Date();
            milliSecs = date2.getTime() - milliSecs;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliSecs;
    }

    public static long getMilliSecsWithTimezoneOffset4Utc(final String strDate) {
        // The converted string is re-parsed in the device zone, so the result is the time elapsed
        // since strDate taken as a UTC instant.
        String date = getCurrentTimeZoneOffset4Utc(strDate);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliSecs = 0;
        try {
            Date d = formatter.parse(date);
            milliSecs = d.getTime();

            Date date2 = new Date();
            milliSecs = date2.getTime() - milliSecs;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliSecs;
    }


    public static long getMilliSecsWithTimezoneOffset4Kor(final String strDate) {
        // Seoul-source equivalent. If the conversion fails the raw string is parsed as device time
        // instead.
        String date = getCurrentTimeZoneOffset4Kor(strDate);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliSecs = 0;

        try {
            Date d = formatter.parse(date);
            milliSecs = d.getTime();

            Date date2 = new Date();
            milliSecs = date2.getTime() - milliSecs;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliSecs;
    }


}
