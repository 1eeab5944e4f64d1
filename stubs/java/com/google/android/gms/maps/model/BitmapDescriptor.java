// Stand-in for the Maps SDK's BitmapDescriptor: keeps what the image was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** A resource id (Integer), a Bitmap, or a default marker's hue (Float). */
    final Object mSource;

    BitmapDescriptor(Object source) {
        mSource = source;
    }
}
