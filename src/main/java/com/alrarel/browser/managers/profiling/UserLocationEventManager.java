package com.alrarel.browser.managers.profiling;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.api.profiling.ReportUserLocationRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.Permissions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

/**
 * Each report uses a fresh instance with its own client, so each call to the static
 * connectAndReport makes at most one location report.
 */
public class UserLocationEventManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = UserLocationEventManager.class.getSimpleName();

    Context context;
    GoogleApiClient googleApiClient;

    public UserLocationEventManager(Context context) {
        this.context = context;
    }

    private void connectAndReport() {
        // No client is built without Play Services and location permission. Nothing is reported in
        // that case, and no error is counted.
        if (PeriodicJobHelper.hasPlayServices(context) && Permissions.hasLocationPermission()) {
            googleApiClient = new GoogleApiClient.Builder(context)
                     .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                     .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                     .addApi(LocationServices.API)
                     .build();
            googleApiClient.connect();
        }
    }
    public static void connectAndReport(Context context) {
        UserLocationEventManager locationEventManager = new UserLocationEventManager(context);
        locationEventManager.connectAndReport();
    }

    private LocationRequest getLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(102); // balanced power accuracy
        // Intervals are in milliseconds: 4 hours is 14,400,000 and 30 minutes is 1,800,000.
        locationRequest.setInterval(TimeUnit.HOURS.toMillis(4));
        locationRequest.setFastestInterval(TimeUnit.MINUTES.toMillis(30));
        return locationRequest;
    }

    @Override // GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle bundle) {
        // Permission is checked again because it can be revoked between the connect call and this
        // callback.
        if (!Permissions.hasLocationPermission()) {
            googleApiClient.disconnect();
            return;
        }

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        // A cached fix is sent once and the client disconnects. Only when there is none does it
        // wait for updates, which onLocationChanged ends after the first callback.
        if (lastLocation != null) {
            sendEvent(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy());
            googleApiClient.disconnect();
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient,
                    getLocationRequest(),
                    this
            );
        }
    }

    @Override // GooglePlayServices LocationListener
    public void onLocationChanged(Location location) {
        if (location != null) {
            sendEvent(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        } else {
            reportLocationError("location", "missing");
        }
        // Updates are removed after the first callback, so at most one update is reported per
        // connection. The connected check avoids removing updates from a client that has already
        // disconnected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Failed to connect to GooglePlayServices:Location Error:" + connectionResult.getErrorMessage());
    }

    /**
     * Requires both registration and experiment variant exactly 1. Any other variant, including
     * higher ones, disables reporting.
     */
    private boolean featureIsOn() {
        return RegistrationHelper.isRegistered()
                && ExperimentManager.getExperimentVariant("browser_location_tracking_device") == 1;
    }

    private void sendEvent(final double latitude, final double longitude, final float accuracy) {
        if (!featureIsOn()) {
            return;
        }

        // The request is built inside the runnable because geocoding does blocking network I/O and
        // must stay off the calling thread.
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                SignedJanaApiRequest request =
                        ApiClient.doRequest(getUserLocationRequest(latitude, longitude, accuracy));
                if (!request.getResponse().isSuccessful()) {
                    Log.w(TAG, "Failed to report user location");
                }
            }
        });
    }

    /**
     * Reads the passive provider's cached fix only and never triggers a new one. It returns empty
     * when permission is missing, when no fix exists, or when the lookup throws.
     */
    public static Optional<Location> getLastLocation() {
        if (!Permissions.hasLocationPermission()) {
            return Optional.empty();
        }

        try {
            Location lastLocation = ((LocationManager) ContextUtils.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastLocation != null) {
                return Optional.of(lastLocation);
            }
        } catch (SecurityException | IllegalArgumentException e) { /* no-op */ }

        return Optional.empty();
    }

    private ReportUserLocationRequest getUserLocationRequest(
            double latitude, double longitude, float accuracy) {
        String countryCode = null;
        String adminArea = null;
        String locality = null;
        String postalCode = null;

        try {
            // A fixed en-US locale makes place names come back in English whatever the device
            // locale is.
            Geocoder geocoder = new Geocoder(context, new Locale("en", "US"));
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                final Address address = addresses.get(0);
                countryCode = address.getCountryCode();
                adminArea = address.getAdminArea();
                locality = address.getLocality();
                postalCode = address.getPostalCode();
            }
        } catch (IOException e) {
            reportLocationError("geocode", "failed");
        }

        return new ReportUserLocationRequest(
                latitude,
                longitude,
                accuracy,
                countryCode,
                adminArea,
                locality,
                postalCode
        );
    }

    /**
     * The parameter named context is a counter label and shadows the field of the same name.
     */
    private void reportLocationError(String data, String context) {
        CounterClient.count(TrackingStrings.DEVICE_STATE_CLIENT.value(),
                TrackingStrings.LOC_REPORT.value(), data, context);
    }
}
