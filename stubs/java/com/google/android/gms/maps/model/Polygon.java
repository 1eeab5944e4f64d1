// Stand-in for the Maps SDK's Polygon: plain state over the options it was added with; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final List<Polygon> mLayer;
    private final PolygonOptions mOptions;

    /** Added by GoogleMap to its polygon list, which remove() leaves. */
    public Polygon(List<Polygon> layer, PolygonOptions options) {
        mLayer = layer;
        mOptions = options;
    }

    public void setVisible(boolean visible) {
        mOptions.visible = visible;
    }

    public void setZIndex(float zIndex) {
        mOptions.zIndex = zIndex;
    }

    public void setClickable(boolean clickable) {
    }

    public void remove() {
        mLayer.remove(this);
    }
}
