/*
 * Stand-in for the AMap SDK's Polyline: a line the map keeps in memory, with the points
 * its options held when it was added.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
