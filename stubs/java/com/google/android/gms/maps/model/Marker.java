// Stand-in for the Maps SDK's Marker: plain state over the options it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mLayer;
    private final MarkerOptions mOptions;
    private boolean mInfoWindowShown;

    /** Added by GoogleMap to its marker list, which remove() leaves. */
    public Marker(List<Marker> layer, MarkerOptions options) {
        mLayer = layer;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public void setPosition(LatLng position) {
        mOptions.position = position;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public void setTitle(String title) {
        mOptions.title = title;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public void setSnippet(String snippet) {
        mOptions.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.icon = icon;
    }

    public void setVisible(boolean visible) {
        mOptions.visible = visible;
    }

    public void setZIndex(float zIndex) {
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mLayer.remove(this);
    }
}
