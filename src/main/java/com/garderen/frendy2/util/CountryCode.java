/*
 * Converts between ISO country codes, country names and continents using java.util.Locale and
 * fixed tables. Names come from Locale display names: in English for the reverse lookup, and in
 * the default locale's language elsewhere. Continent membership comes from a hard-coded map from
 * two-letter country codes to the continent codes that continentName understands. Several methods
 * fall back to "KR" when no code is given. Each map is rebuilt on every call, so there is no
 * shared state between calls.
 */
package com.garderen.frendy2.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryCode {
    /**
     * Builds a map from English display name to code across every ISO country on each call, then
     * looks up the given name. The match is exact and case-sensitive: "Japan" gives "JP", but
     * "japan" gets the fallback.
     */
    public static String getCountryCodeFromEnCountryName(String countryName)
    {
        Map<String, String> map = new HashMap<>();
        String[] countries = Locale.getISOCountries();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            map.put(locale.getDisplayCountry(Locale.ENGLISH), country);
        }

        // Null, empty and unmatched names all return "KR", even though the map is built first.
        if(countryName == null || countryName.equals("")) return "KR";

        String country = map.get(countryName);
        if (country == null) return "KR";

        return country.toUpperCase();
    }
    /**
     * Gives the country name in the default locale's language, or an empty string for null.
     */
    public static  String getCountrynameFromIsocode(String isocode){
        if (isocode == null){
            return "";
        }
        Locale obj = new Locale("", isocode);
        return obj.getDisplayCountry();
    }

    /**
     * Gives the language's display name in the default locale; if either code is null, an empty
     * string comes back instead.
     */
    public static String getLanguageFromIsocode(String isoLanguage, String isoCountry){
        if(isoCountry == null || isoLanguage == null)
        {
            return "";
        }
        Locale obj = new Locale(isoLanguage, isoCountry);
        return obj.getDisplayLanguage();
    }

    /**
     * Maps one of seven continent codes to its English name. Any other code, null included, gives
     * null.
     */
    public static String continentName(String continent_code) {

        HashMap<String, String> continent = new HashMap<String, String>();

        continent.put("AF", "Africa");
        continent.put("AN", "Antarctica");
        continent.put("AS", "Asia");
        continent.put("OC", "Oceania");
        continent.put("EU", "Europe");
        continent.put("NA", "North America");
        continent.put("SA", "South America");
        return continent.get(continent_code);
    }

    /**
     * Null falls back to "KR" before the default-locale name is looked up.
     */
    public static String countryName(String code) {
        if(code == null) code = "KR";
        Locale obj = new Locale("", code);
        String name = obj.getDisplayCountry();
        return name;
    }
	
	/**
	 * An empty code returns the fixed label ending in "(All)" for an unfiltered search. A null
	 * code is not handled here, because equals is called on it.
	 */
	public static String countrySearchName(String code) {
        if(code.equals("")) return "전체(All)";
        Locale obj = new Locale("", code);
        String name = obj.getDisplayCountry();
        return name;
    }
	
    /**
     * Returns the continent code for a country code, or null for codes missing from the table.
     * Null input is treated as "KR", which yields "AS".
     */
    public static String countryToContinent(String countryCode) {
        String result;

        if(countryCode == null) countryCode = "KR";

        HashMap<String, String> countries = new HashMap<String, String>();
        // Keys are country codes and values are continent codes. Both are two letters, so the same
        // text can mean different things: the key "NA" in this African block differs from the
        // continent value "NA" used further down.
        countries.put("DZ", "AF");
        countries.put("AO", "AF");
        countries.put("BJ", "AF");
        countries.put("BW", "AF");
        countries.put("BF", "AF");
        countries.put("BI", "AF");
        countries.put("CM", "AF");
        countries.put("CV", "AF");
        countries.put("CF", "AF");
        countries.put("TD", "AF");
        countries.put("KM", "AF");
        countries.put("CG", "AF");
        countries.put("DJ", "AF");
        countries.put("EG", "AF");
        countries.put("GQ", "AF");
        countries.put("ER", "AF");
        countries.put("ET", "AF");
        countries.put("GA", "AF");
        countries.put("GM", "AF");
        countries.put("GH", "AF");
        countries.put("GW", "AF");
        countries.put("GN", "AF");
        countries.put("CI", "AF");
        countries.put("KE", "AF");
        countries.put("LS", "AF");
        countries.put("LR", "AF");
        countries.put("LY", "AF");
        countries.put("MG", "AF");
        countries.put("MW", "AF");
        countries.put("ML", "AF");
        countries.put("MR", "AF");
        countries.put("MU", "AF");
        countries.put("YT", "AF");
        countries.put("MA", "AF");
        countries.put("MZ", "AF");
        countries.put("NA", "AF");
        countries.put("NE", "AF");
        countries.put("NG", "AF");
        countries.put("RE", "AF");
        countries.put("RW", "AF");
        countries.put("ST", "AF");
        countries.put("SN", "AF");
        countries.put("SC", "AF");
        countries.put("SL", "AF");
        countries.put("SO", "AF");
        countries.put("ZA", "AF");
        countries.put("SH", "AF");
        countries.put("SD", "AF");
        countries.put("SZ", "AF");
        countries.put("TG", "AF");
        countries.put("TN", "AF");
        countries.put("UG", "AF");
        countries.put("ZM", "AF");
        countries.put("TZ", "AF");
        countries.put("ZW", "AF");
        countries.put("SS", "AF");
        countries.put("CD", "AF");
        countries.put("AQ", "AN");
        // Asian ("AS") entries start here. The key "AF" on this line is a country code, unrelated
        // to the continent value "AF" above.
        countries.put("AF", "AS");
        countries.put("AM", "AS");
        countries.put("AZ", "AS");
        countries.put("BH", "AS");
        countries.put("BD", "AS");
        countries.put("BT", "AS");
        countries.put("BN", "AS");
        countries.put("KH", "AS");
        countries.put("CN", "AS");
        countries.put("CX", "AS");
        countries.put("CC", "AS");
        countries.put("IO", "AS");
        countries.put("GE", "AS");
        countries.put("HK", "AS");
        countries.put("IN", "AS");
        countries.put("ID", "AS");
        countries.put("IR", "AS");
        countries.put("IQ", "AS");
        countries.put("IL", "AS");
        countries.put("JP", "AS");
        countries.put("JO", "AS");
        countries.put("KZ", "AS");
        countries.put("KP", "AS");
        countries.put("KR", "AS");
        countries.put("KW", "AS");
        countries.put("KG", "AS");
        countries.put("LA", "AS");
        countries.put("LB", "AS");
        countries.put("MO", "AS");
        countries.put("MY", "AS");
        countries.put("MV", "AS");
        countries.put("MN", "AS");
        countries.put("MM", "AS");
        countries.put("NP", "AS");
        countries.put("OM", "AS");
        countries.put("PK", "AS");
        countries.put("PH", "AS");
        countries.put("QA", "AS");
        countries.put("SA", "AS");
        countries.put("SG", "AS");
        countries.put("LK", "AS");
        countries.put("SY", "AS");
        countries.put("TW", "AS");
        countries.put("TJ", "AS");
        countries.put("TH", "AS");
        countries.put("TR", "AS");
        countries.put("TM", "AS");
        countries.put("AE", "AS");
        countries.put("UZ", "AS");
        countries.put("VN", "AS");
        countries.put("YE", "AS");
        countries.put("PS", "AS");
        // Oceania ("OC") entries. The country key "AS" here maps to "OC", not to the Asian
        // continent value "AS".
        countries.put("AS", "OC");
        countries.put("AU", "OC");
        countries.put("CK", "OC");
        countries.put("FJ", "OC");
        countries.put("PF", "OC");
        countries.put("GU", "OC");
        countries.put("KI", "OC");
        countries.put("MH", "OC");
        countries.put("FM", "OC");
        countries.put("NR", "OC");
        countries.put("NC", "OC");
        countries.put("NZ", "OC");
        countries.put("NU", "OC");
        countries.put("NF", "OC");
        countries.put("PW", "OC");
        countries.put("PG", "OC");
        countries.put("MP", "OC");
        countries.put("SB", "OC");
        countries.put("TK", "OC");
        countries.put("TO", "OC");
        countries.put("TV", "OC");
        countries.put("VU", "OC");
        countries.put("UM", "OC");
        countries.put("WF", "OC");
        countries.put("WS", "OC");
        countries.put("TL", "OC");
        // European ("EU") entries start here.
        countries.put("AL", "EU");
        countries.put("AD", "EU");
        countries.put("AT", "EU");
        countries.put("BY", "EU");
        countries.put("BE", "EU");
        countries.put("BA", "EU");
        countries.put("BG", "EU");
        countries.put("HR", "EU");
        countries.put("CY", "EU");
        countries.put("CZ", "EU");
        countries.put("DK", "EU");
        countries.put("EE", "EU");
        countries.put("FO", "EU");
        countries.put("FI", "EU");
        countries.put("FR", "EU");
        countries.put("DE", "EU");
        countries.put("GI", "EU");
        countries.put("GR", "EU");
        countries.put("HU", "EU");
        countries.put("IS", "EU");
        countries.put("IE", "EU");
        countries.put("IT", "EU");
        countries.put("LV", "EU");
        countries.put("LI", "EU");
        countries.put("LT", "EU");
        countries.put("LU", "EU");
        countries.put("MK", "EU");
        countries.put("MT", "EU");
        countries.put("MD", "EU");
        countries.put("MC", "EU");
        countries.put("NL", "EU");
        countries.put("NO", "EU");
        countries.put("PL", "EU");
        countries.put("PT", "EU");
        countries.put("RO", "EU");
        countries.put("RU", "EU");
        countries.put("SM", "EU");
        countries.put("SK", "EU");
        countries.put("SI", "EU");
        countries.put("ES", "EU");
        countries.put("SE", "EU");
        countries.put("CH", "EU");
        countries.put("UA", "EU");
        countries.put("GB", "EU");
        countries.put("VA", "EU");
        countries.put("IM", "EU");
        countries.put("RS", "EU");
        countries.put("ME", "EU");
        // North American ("NA") entries, which also cover the Caribbean and Central American codes
        // listed below.
        countries.put("AI", "NA");
        countries.put("AG", "NA");
        countries.put("AW", "NA");
        countries.put("BS", "NA");
        countries.put("BB", "NA");
        countries.put("BZ", "NA");
        countries.put("BM", "NA");
        countries.put("VG", "NA");
        countries.put("CA", "NA");
        countries.put("KY", "NA");
        countries.put("CR", "NA");
        countries.put("CU", "NA");
        countries.put("CW", "NA");
        countries.put("DM", "NA");
        countries.put("DO", "NA");
        countries.put("SV", "NA");
        countries.put("GL", "NA");
        countries.put("GD", "NA");
        countries.put("GP", "NA");
        countries.put("GT", "NA");
        countries.put("HT", "NA");
        countries.put("HN", "NA");
        countries.put("JM", "NA");
        countries.put("MQ", "NA");
        countries.put("MX", "NA");
        countries.put("MS", "NA");
        countries.put("NI", "NA");
        countries.put("PA", "NA");
        countries.put("PR", "NA");
        countries.put("KN", "NA");
        countries.put("LC", "NA");
        countries.put("PM", "NA");
        countries.put("VC", "NA");
        countries.put("TT", "NA");
        countries.put("TC", "NA");
        countries.put("VI", "NA");
        countries.put("US", "NA");
        countries.put("SX", "NA");
        countries.put("BQ", "NA");
        // South American ("SA") entries end the table. Every value in the table is one of the
        // seven keys known to continentName.
        countries.put("AR", "SA");
        countries.put("BO", "SA");
        countries.put("BR", "SA");
        countries.put("CL", "SA");
        countries.put("CO", "SA");
        countries.put("EC", "SA");
        countries.put("FK", "SA");
        countries.put("GF", "SA");
        countries.put("GY", "SA");
        countries.put("PY", "SA");
        countries.put("PE", "SA");
        countries.put("SR", "SA");
        countries.put("UY", "SA");
        countries.put("VE", "SA");

        // The lookup is exact, so a lowercase code such as "kr" gives null. Results chain into
        // continentName: "BR" gives "SA", which then gives "South America".
        result = countries.get(countryCode);

        return result;

    }

}
