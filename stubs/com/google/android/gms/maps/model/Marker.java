/* Stand-in for Google Maps (com.google.android.gms.maps.model): a marker on a GoogleMap stand-in; remove() takes
 * it off the map's list. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        onMap.remove(this);
    }
}
