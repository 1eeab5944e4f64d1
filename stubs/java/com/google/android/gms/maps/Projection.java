// Stand-in for the Maps SDK's Projection: Web Mercator over a nominal 1080x1920 px view of 256 px tiles.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    /** World size in px at the camera's zoom, and the camera target in world px. */
    private final double mWorld;
    private final double mCenterX;
    private final double mCenterY;

    Projection(CameraPosition camera) {
        mWorld = 256 * Math.pow(2, camera.zoom);
        mCenterX = x(camera.target);
        mCenterY = y(camera.target);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCenterX + point.x - WIDTH / 2;
        double y = mCenterY + point.y - HEIGHT / 2;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / mWorld)))),
                x / mWorld * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location) - mCenterX + WIDTH / 2),
                (int) Math.round(y(location) - mCenterY + HEIGHT / 2));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, HEIGHT));
        LatLng northeast = fromScreenLocation(new Point(WIDTH, 0));
        // Zoomed out past the world's width, every longitude is in view.
        if (WIDTH >= mWorld) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, Math.nextDown(180.0));
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private double x(LatLng location) {
        return (location.longitude + 180) / 360 * mWorld;
    }

    private double y(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorld;
    }
}
