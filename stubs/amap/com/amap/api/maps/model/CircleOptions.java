/*
 * Stand-in for the AMap SDK's CircleOptions: what AMap.addCircle copies into a Circle.
 */
package com.amap.api.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    /**
     * Colours, width and visibility have no getter and reach no Circle; the SDK draws with them.
     */
    private int strokeColor;
    private int fillColor;
    private float strokeWidth = 10f;
    private boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
