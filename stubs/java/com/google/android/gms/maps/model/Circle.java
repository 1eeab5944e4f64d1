// Stand-in for the Maps SDK's Circle: plain state over the options it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> mLayer;
    private final CircleOptions mOptions;

    /** Added by GoogleMap to its circle list, which remove() leaves. */
    public Circle(List<Circle> layer, CircleOptions options) {
        mLayer = layer;
        mOptions = options;
    }

    public LatLng getCenter() {
        return mOptions.center;
    }

    public void setCenter(LatLng center) {
        mOptions.center = center;
    }

    public double getRadius() {
        return mOptions.radius;
    }

    public void setRadius(double radius) {
        mOptions.radius = radius;
    }

    public void remove() {
        mLayer.remove(this);
    }
}
