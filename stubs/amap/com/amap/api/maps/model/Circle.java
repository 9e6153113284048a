/*
 * Stand-in for the AMap SDK's Circle: a circle (centre, radius in metres) the map keeps
 * in memory. remove() takes it off the map.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private volatile LatLng center;
    private volatile double radius;

    /** Made by AMap.addCircle; owner is the map's circle list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
