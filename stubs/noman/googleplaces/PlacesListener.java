/* Stand-in for Google Places for Android (noman.googleplaces): told how a place search goes. */
package noman.googleplaces;

import java.util.List;

public interface PlacesListener {
    void onPlacesFailure(PlacesException e);

    void onPlacesStart();

    void onPlacesSuccess(List<Place> places);

    void onPlacesFinished();
}
