/* Stand-in for Google Places for Android (noman.googleplaces): a place found by a search (none is made here). */
package noman.googleplaces;

public class Place {
    private double latitude;
    private double longitude;
    private String name;
    private String vicinity;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }
}
