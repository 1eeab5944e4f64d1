// Stands in for the fused location provider of Play services: it passes on the fixes of the
// device's GPS provider, which tests feed through Robolectric's ShadowLocationManager.
package host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// LocationServices.FusedLocationApi is an instance of this class.
@Implements(className = "com.google.android.gms.internal.location.zzq")
public class ShadowFusedLocationApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        // Only the GPS provider's last fix is returned, while the Play services fused provider
        // draws on several location sources.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implementation
    protected LocationAvailability getLocationAvailability(GoogleApiClient client) {
        // Field 4 is the location status; 0 means available.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 4, 0);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        return LocationAvailability.CREATOR.createFromParcel(parcel);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        android.location.LocationListener gps = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, gps);
        // Updates come from GPS alone, at the request's fastest interval and with no minimum
        // distance; the Play services provider also weighs the request's interval and priority.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getFastestInterval(), 0, gps, Looper.myLooper());
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        locationManager(client).removeUpdates(listeners.remove(listener));
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
