// Stand-in for the Maps SDK's Circle: nothing is drawn or kept.
package com.google.android.gms.maps.model;

public final class Circle {

    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }

    public void remove() {
    }
}
