/*
 * Reduces a comma-separated location of three parts (city, sub, country) or two (city, country) to
 * a display string of at most two parts. Parts that are blank or read literally null or (null) are
 * dropped. A non-empty string with no comma is returned unchanged.
 */
package com.garderen.frendy2.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class LocationHelper {

public static String getCityCountry(String temp) {

        // Both null and empty input give an empty string.
        if(temp == null || temp.equals("")) return "";

        if(temp.indexOf(',')!=-1)
        {
            // StringTokenizer skips empty fields, so "a,,b" yields two tokens and is handled as
            // the two-part case.
            StringTokenizer st = new StringTokenizer(temp,",");

            Vector tempV = new Vector();
            
            while(st.hasMoreTokens())
            {
                tempV.add(st.nextToken());
            }

            String city = "";
            String sub = "";
            String country = "";

            // When the city is present the middle part is ignored: "City, Sub, Land" gives "City,
            // Land", while "null, Sub, Land" gives "Sub, Land".
            if(tempV.size() == 3)
            {
                city = ((String)tempV.get(0)).trim();
                sub = ((String)tempV.get(1)).trim();
                country = ((String)tempV.get(2)).trim();
                
                if(city.equals("null") || city.equals("(null)") || city.equals(""))
                {
                    if(sub.equals("null") || sub.equals("(null)") || sub.equals(""))
                    {
                        if(country.equals("null") || country.equals("(null)") || country.equals(""))
                        {
                            temp = "";
                        }
                        else
                        {
                            temp = country;            
                        }
                    }
                    else if(country.equals("null") || country.equals("(null)") || country.equals(""))
                    {
                        temp = sub;
                    }
                    else
                    {
                        temp = sub + ", " + country;
                    }
                }
                else
                {
                    if(country.equals("null") || country.equals("(null)") || country.equals(""))
                    {
                        temp = city;        
                    }
                    else
                    {
                        temp = city + ", " + country;
                    }
                }
            }
            else if(tempV.size() == 2)
            {
                city = ((String)tempV.get(0)).trim();
                country = ((String)tempV.get(1)).trim();
                boolean noCity = city.equals("null") || city.equals("(null)") || city.equals("");
                boolean noCountry = country.equals("null") || country.equals("(null)") || country.equals("");
             
                // "(null), Land" gives "Land", and "City, " gives "City" because the trailing
                // empty field yields one token and never reaches this branch.
                temp = noCity ? (noCountry ? "" : country) : (noCountry ? city : city + ", " + country);
            }
            else
            {
                // One token (a lone comma plus text) or four or more tokens give an empty string.
                temp = "";
            }
        }

        return temp;
    }	
}
