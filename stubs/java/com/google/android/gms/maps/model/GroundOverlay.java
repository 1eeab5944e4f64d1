// Stand-in for the Maps SDK's GroundOverlay: nothing is drawn or kept.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    public void setVisible(boolean visible) {
    }

    public void remove() {
    }
}
