/* Stand-in for Google Places for Android (noman.googleplaces): a failed search. */
package noman.googleplaces;

public class PlacesException extends Exception {
}
