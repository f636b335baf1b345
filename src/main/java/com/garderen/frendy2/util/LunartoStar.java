/*
 * Maps a birth date string to a number from 1 to 11 by month and day ranges. Null input or a date
 * outside every range gives 0.
 */
package com.garderen.frendy2.util;

public class LunartoStar {



    public static int toLunaStar(String birth ) {

        // Dates outside the ranges below (Dec 25 - Jan 19) stay 0
        int result = 0;

        if( birth != null ) {
            // Dashes are stripped so that both "1990-03-21" and "19900321" give characters 4 to 8
            // as "0321", which parses to 321 and yields 3.
            birth = birth.replaceAll("-", "");
            // The input needs at least eight characters after stripping and must have digits
            // there, or substring or parseInt throws.
            int curDayInt = Integer.parseInt(birth.substring(4, 8));
            // The ranges are contiguous and do not overlap, so at most one assignment matches.
            if( 120 <= curDayInt && curDayInt <= 218) result = 1;
            if( 219 <= curDayInt && curDayInt <= 320) result = 2;
            if( 321 <= curDayInt && curDayInt <= 419) result = 3;
            if( 420 <= curDayInt && curDayInt <= 520) result = 4;
            if( 521 <= curDayInt && curDayInt <= 621) result = 5;
            if( 622 <= curDayInt && curDayInt <= 722) result = 6;
            if( 723 <= curDayInt && curDayInt <= 822) result = 7;
            if( 823 <= curDayInt && curDayInt <= 923) result = 8;
            if( 924 <= curDayInt && curDayInt <= 1022) result = 9;
            if( 1023 <= curDayInt && curDayInt <= 1122) result = 10;
            if( 1123 <= curDayInt && curDayInt <= 1224) result = 11;
        }
        return result;
    }


}
