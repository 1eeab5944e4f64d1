// Stand-in for the Maps SDK's Polyline: plain state over the options it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> mLayer;
    private final PolylineOptions mOptions;

    /** Added by GoogleMap to its polyline list, which remove() leaves. */
    public Polyline(List<Polyline> layer, PolylineOptions options) {
        mLayer = layer;
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.points;
    }

    public boolean isVisible() {
        return mOptions.visible;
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
        mLayer.remove(this);
    }
}
