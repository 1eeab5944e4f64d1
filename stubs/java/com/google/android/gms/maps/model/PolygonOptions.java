// Stand-in for the Maps SDK's PolygonOptions: a plain builder, with the SDK's defaults; the points and
// holes are not kept, as nothing reads them.
package com.google.android.gms.maps.model;

public final class PolygonOptions {

    /**
     * Polygon setters write visible and zIndex back into these fields, which the SDK's polygons
     * never do to their options.
     */
    int fillColor = 0;
    int strokeColor = 0xff000000;
    float strokeWidth = 10;
    float zIndex;
    boolean geodesic;
    boolean visible = true;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }
}
