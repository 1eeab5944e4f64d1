/*
 * Runs as a started service that connects to Google Play services, asks the fused location
 * provider for high-accuracy fixes every five minutes, and posts some of them to the backend.
 * onStartCommand builds and connects the client. onConnected then registers this service as the
 * listener through scheduleLocationUpdates, and onDestroy unregisters it and disconnects. Each fix
 * passes through onLocationChanged, which uses the cont counter and the stored locationA to decide
 * whether to send. Each send runs as a sendLocation task that POSTs a JSON body off the main
 * thread.
 */
package com.zalrerex.citycop;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class LocationUpdateService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Milliseconds, used as both the normal and the fastest interval, so fixes should arrive no
     * more often than every five minutes.
     */
    private static final int INTERVAL_FIVE_MINUTES = 300000;
    private static final String TAG = LocationUpdateService.class.getSimpleName();

    ConnectionDetector connectionDetector;

    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Coordinates of the latest fix taken while cont was 0 or 1; later fixes are measured against
     * it.
     */
    private Location locationA;

    /**
     * Counts fixes since the last reset: at 0 and 1 a fix is sent unconditionally, and from 2 up
     * it waits for a 500 m move.
     */
    private int cont = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * The first start command builds the client; later ones reuse it, so only one location request
     * stays registered, and connect() does nothing while it is connected or connecting.
     * connectionDetector must be set before any fix arrives, because onLocationChanged
     * dereferences it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mGoogleApiClient.connect();
        connectionDetector = ConnectionDetector.getInstance(getApplicationContext());

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");

        // The last known fix is only logged here; it is neither sent nor passed to
        // onLocationChanged.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            Log.d(TAG, "location: lat: " + lastLocation.getLatitude() + " lon: " + lastLocation.getLongitude());
        }

        // Updates are requested only once the connection is up, because scheduleLocationUpdates
        // does nothing on an unconnected client.
        scheduleLocationUpdates(getApplicationContext(), mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended");
    }

    public void scheduleLocationUpdates(@NonNull final Context context, @NonNull final GoogleApiClient googleApiClient) {
        Log.i(TAG, "scheduleLocationUpdates");

        // If the client is not connected or fine-location permission is missing, the method
        // returns silently, and only a later call such as the next onConnected tries again.
        if (googleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(INTERVAL_FIVE_MINUTES);
                mLocationRequest.setFastestInterval(INTERVAL_FIVE_MINUTES);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // Availability is only logged; updates are requested whether or not a location is
                // currently available.
                LocationAvailability locationAvailability =
                        LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient);

                if (locationAvailability.isLocationAvailable()) {
                    Log.i(TAG, "requestLocationUpdates isLocation Available");
                }

                Log.i(TAG, "requestLocationUpdates priority" + mLocationRequest.getPriority());

                // Passing this service as the listener routes every fix to onLocationChanged, and
                // onDestroy removes the same listener.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
                Log.i(TAG, "requestLocationUpdates");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, because removal goes through the connected
        // client.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: accuracy: " +
                location.getAccuracy() + " lat: " + location.getLatitude() + " lon: " + location.getLongitude());


        // Worked sequence: fixes 1 and 2 are both sent and fix 2 becomes locationA, with cont
        // reaching 2. Fix 3, 200 m from it, sends nothing. Fix 4, 600 m away, is sent and resets
        // cont to 0, so fixes 5 and 6 are again sent unconditionally.
        if ((cont == 0) || (cont == 1)) {
            locationA = new Location("point A");

            locationA.setLatitude(location.getLatitude());
            locationA.setLongitude(location.getLongitude());

            cont++;

            // Without connectivity the fix still advances cont and replaces locationA, but it is
            // neither sent nor queued.
            if (connectionDetector.isConnectingToInternet()) {
                new sendLocation().execute(location.getLatitude(), location.getLongitude());
            }
        } else if (cont >= 2) {

            Location locationB = new Location("point B");

            locationB.setLatitude(location.getLatitude());
            locationB.setLongitude(location.getLongitude());

            // Straight-line distance in meters from locationA to this fix.
            float distance = locationA.distanceTo(locationB);

            Log.d(TAG, "evaluo distancia");

            // only report again once the user has moved at least 500 meters
            if (distance >= 500) {

                if (connectionDetector.isConnectingToInternet()) {
                    new sendLocation().execute(location.getLatitude(), location.getLongitude());
                }

                // locationA is not updated here; the next fix, handled with cont at 0, overwrites
                // it.
                cont = 0;

            }
        }


    }

    /**
     * Each execute() needs a new instance; params[0] is the latitude and params[1] the longitude.
     */
    private class sendLocation extends AsyncTask<Double, Void, Void> {

        TimeZone tz;

        /**
         * Read when the task is constructed, on the thread that creates it, from the same
         * preferences file the app uses elsewhere.
         */
        SharedPreferences pref = getApplicationContext().getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        protected Void doInBackground(Double... params) {

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Constants.URL_save_location);

                JSONObject json = new JSONObject();

                json.put("method", "save_user_location");
                json.put("latitude", params[0]);
                json.put("longitude", params[1]);
                tz = TimeZone.getDefault();
                // Raw offset from UTC in seconds, ignoring daylight saving; for example, UTC-3
                // gives -10800000 ms / 1000 = -10800.
                json.put("time_zone", tz.getRawOffset() / 1000);
                json.put("device_type", "2");
                // The device id is sent only when stored, while login_token is always present and
                // is empty when no token is stored.
                if (pref.contains("device_android_id")) {
                    json.put("users_devices_uuid", pref.getString("device_android_id", ""));
                }
                if (pref.contains("token")) {
                    json.put("login_token", pref.getString("token", ""));
                } else {
                    json.put("login_token", "");
                }

                // the login token is left out of the log
                JSONObject logJson = new JSONObject(json.toString());
                logJson.remove("login_token");
                Log.d("Location result", "save location send json: " + logJson.toString());

                StringEntity stringEntity = new StringEntity(json.toString());
                httpPost.setEntity(stringEntity);

                httpClient.execute(httpPost);
                // The reply is not read; closing this send's client frees its connection.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                // Any failure, in building the JSON or in the request, is only printed; the fix is
                // dropped and not retried.
                e.printStackTrace();
            }

            return null;
        }
    }


}
