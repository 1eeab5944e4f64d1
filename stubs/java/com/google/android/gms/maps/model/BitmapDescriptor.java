// Stand-in for the Maps SDK's BitmapDescriptor: an image of which nothing is kept, as nothing draws it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
