/*
 * Reads the GPS latitude and longitude tags from an ExifInterface and turns their
 * degree/minute/second rational strings into signed decimal degrees. The constructor does all
 * parsing, and createGeoDegree keeps the result as one shared instance that the static getters
 * read. The static getters therefore need createGeoDegree to have run first, and
 * invalidateGeoDgree clears the instance again. Coordinates stay null and valid stays false unless
 * all four GPS attributes are present.
 */
package com.garderen.frendy2.util;

import android.media.ExifInterface;

public class GeoDegree {
	/**
	 * Shared instance for the static getters; null until createGeoDegree runs and again after
	 * invalidateGeoDgree.
	 */
	private static GeoDegree instance;
	/**
	 * Set only when all four tags exist, so a false value goes with null coordinates.
	 */
	private boolean valid = false;
	private Double latitude;
	private Double longitude;
	
	public GeoDegree(ExifInterface ei) {
		String latitude = ei.getAttribute("GPSLatitude");
		String latitudeRef = ei.getAttribute("GPSLatitudeRef");
		String longitude = ei.getAttribute("GPSLongitude");
		String longitudeRef = ei.getAttribute("GPSLongitudeRef");
		Logs.Debug("createGeoDegree1 lat: "+latitude+" long: "+longitude);
		if((latitude !=null) 
				&& (latitudeRef !=null) 
				&& (longitude != null) 
				&& (longitudeRef !=null)) {
	
			this.valid = true;
			
			// Any reference other than "N" (for example "S") makes the latitude negative.
			if(latitudeRef.equals("N")) {
				this.latitude = convertToDegreeDouble(latitude);
			} else {
				this.latitude = 0 - convertToDegreeDouble(latitude);
			}
			
			// Any reference other than "E" (for example "W") makes the longitude negative.
			if(longitudeRef.equals("E")) {
				this.longitude = convertToDegreeDouble(longitude);
			} else {
				this.longitude = 0 - convertToDegreeDouble(longitude);
			}
		}
		Logs.Debug("createGeoDegree2 lat: "+this.latitude+" long: "+this.longitude);
	}

	public static void createGeoDegree(ExifInterface ei) {
		instance = new GeoDegree(ei);
	}

	/**
	 * Turns the Double into text by string concatenation, or returns null when the constructor
	 * found no complete GPS data.
	 */
	public static String getLat(){
		if(instance.getLatitude() == null){
			return null;
		}else{
			return instance.getLatitude()+"";	
		}
	}

	public static String getLng(){
		if(instance.getLongitude() == null){
			return null;
		}else{
			return instance.getLongitude()+"";
		}
	}

	public static Double getLatDouble(){
		return instance.getLatitude();
	}

	public static Double getLngDouble(){
		return instance.getLongitude();
	}

	/**
	 * Reads the longitude and formats it the same way as getLng.
	 */
	public static String getAddr(){
		if(instance.getLongitude() == null){
			return null;
		}else{
			return instance.getLongitude()+"";
		}
	}
	
	public static void invalidateGeoDgree() {
		instance = null;
	}
    
	/**
	 * Converts an EXIF rational "deg/den,min/den,sec/den" string to decimal degrees.
	 */
    private Float convertToDegreeFloat(String geoString) {
        
        // Gives the same sum as convertToDegreeDouble, but the result is narrowed to float at the
        // end, so it carries less precision.
        String[] geoLocation = geoString.split(",", 3);
        
        String[] degree = geoLocation[0].split("/", 2);
        Double degreeNumerator = new Double(degree[0]);
        Double degreeDenominator = new Double(degree[1]);
        Double degreeValue = degreeNumerator / degreeDenominator;
        
        String[] minutes = geoLocation[1].split("/", 2);
        Double minutesNumerator = new Double(minutes[0]);
        Double minutesDenominator = new Double(minutes[1]);
        Double minutesValue = minutesNumerator / minutesDenominator;
        
        String[] seconds = geoLocation[2].split("/", 2);
        Double secondsNumerator = new Double(seconds[0]);
        Double secondsDenominator = new Double(seconds[1]);
        Double secondsValue = secondsNumerator / secondsDenominator;
        
        Float geoFloat = new Float(degreeValue + (minutesValue / 60) + (secondsValue / 3600));
        
        return geoFloat;
    }
    
    /**
     * Converts an EXIF rational "deg/den,min/den,sec/den" string to decimal degrees.
     */
    private Double convertToDegreeDouble(String geoString) {
        
    	// Each of the three parts is divided by its own denominator, then minutes are divided by
    	// 60 and seconds by 3600; "40/1,26/1,4650/100" gives 40 + 0.43333 + 0.012917 = 40.44625.
    	// Text that is not a number throws NumberFormatException, and a zero denominator gives
    	// Infinity or NaN.
    	String[] geoLocation  = geoString.split(",", 3);
        
        String[] degree = geoLocation [0].split("/", 2);
        Double degreeNumerator = new Double(degree[0]);
        Double degreeDenominator = new Double(degree[1]);
        Double degreeValue = degreeNumerator / degreeDenominator;
        
        String[] minutes = geoLocation [1].split("/", 2);
        Double minutesNumerator = new Double(minutes[0]);
        Double minutesDenominator = new Double(minutes[1]);
        Double minutesValue = minutesNumerator / minutesDenominator;
        
        String[] seconds = geoLocation [2].split("/", 2);
        Double secondsNumerator = new Double(seconds[0]);
        Double secondsDenominator = new Double(seconds[1]);
        Double secondsValue = secondsNumerator / secondsDenominator;
        
        Double geoDouble = new Double(degreeValue + (minutesValue / 60) + (secondsValue / 3600));
        
        return geoDouble;
    }
    
    public boolean isValid() {
        return this.valid;
    }
    
    @Override
	public String toString() {
		return this.latitude + ", " + this.longitude;
	}
    
    public Double getLatitude() {
    	return latitude;
	}
    
    public Double getLongitude() {
    	return longitude;
	}
    
    /**
     * Latitude in microdegrees.
     */
    public int getLatitudeE6() {
    	// The int cast drops the fraction, so 12.3456789 becomes 12345678.
    	return (int) (latitude * 1000000);
    }
    
    /**
     * Longitude in microdegrees.
     */
    public int getLongitudeE6() {
    	// Scales by a million and drops the fraction in the same way as getLatitudeE6.
    	return (int) (longitude * 1000000);
    }
}
