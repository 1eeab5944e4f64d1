// Stand-in for the Maps SDK's UiSettings: the map's control and gesture flags as plain state.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompass = true;
    private boolean mMapToolbar = true;
    private boolean mMyLocationButton = true;
    private boolean mScrollGestures = true;
    private boolean mZoomGestures = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbar = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbar;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButton;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGestures;
    }
}
