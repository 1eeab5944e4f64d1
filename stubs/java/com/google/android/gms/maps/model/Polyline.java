// Stand-in for the Maps SDK's Polyline: plain state over the options it was added with; nothing is drawn
// and the map does not keep it.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public void setVisible(boolean visible) {
        mOptions.visible = visible;
    }

    public void setZIndex(float zIndex) {
        mOptions.zIndex = zIndex;
    }

    public void setClickable(boolean clickable) {
        mOptions.clickable = clickable;
    }

    public void remove() {
    }
}
