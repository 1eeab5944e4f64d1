// Stand-in for the Maps SDK's GroundOverlay: plain state over the options it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> mLayer;
    private final GroundOverlayOptions mOptions;

    /** Added by GoogleMap to its ground overlay list, which remove() leaves. */
    public GroundOverlay(List<GroundOverlay> layer, GroundOverlayOptions options) {
        mLayer = layer;
        mOptions = options;
    }

    public void setVisible(boolean visible) {
        mOptions.visible = visible;
    }

    public void remove() {
        mLayer.remove(this);
    }
}
