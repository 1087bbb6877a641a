package com.galrorix.and.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import utils.BBUtils;

/**
 * Requests the location permission, checks the location settings and fetches
 * the last known location, reporting it to an {@link OnLocationListener}.
 */
public class LocationPermissionsSettingsManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /* id for identifying purpose */
    private String mId;

    /* constant int for permissions */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0;

    /* request code for checking settings */
    private static final int REQUEST_CODE_CHECK_SETTINGS = 1;

    /**
     * The prefix for the app-details settings URI, for example "package:" followed by the package
     * name.
     */
    private final String PACKAGE_URL_SCHEME = "package:";

    /* the google api client to proceed */
    private GoogleApiClient mGoogleApiClient;

    /* the location request used for the settings check */
    private LocationRequest mLocationRequest;

    private Activity mActivity;

    private View vSnackbarContainer;

    private OnLocationListener mOnLocationListener;

    /**
     * Receives the id given at construction, so one listener can tell several managers apart.
     */
    public interface OnLocationListener {
        void onLocation(String id, Location location);
    }

    public LocationPermissionsSettingsManager(Activity activity,
                                              String activityId, View snackbarContainer, OnLocationListener locationListener) {
        mActivity = activity;
        mId = activityId;
        vSnackbarContainer = snackbarContainer;
        mOnLocationListener = locationListener;
    }

    public void onCreate() {
        // do nothing
    }

    /**
     * The activity is swapped on each start and cleared on stop, so every path that uses it after
     * onStop checks it for null.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        // all of the google api setup is lazily handled when needed
    }

    public void onStop() {
        // A screen that goes away (finishing, or re-created for a new configuration with a new
        // manager) will not start this manager again, so its client is released here.
        if (mGoogleApiClient != null && (mActivity.isFinishing() || mActivity.isChangingConfigurations())) {
            mGoogleApiClient.disconnect();
        }
        mActivity = null;
    }

    /**
     * It does the following:
     * 1. check for permission
     * 2. if granted, fetches, if not (system dialogs beyond our control)
     * 3. check if location settings are resolved
     * 4. if yes to all, it fetches
     */
    public void getLocation() {
        // Each granted call builds and connects a new client, disconnecting the one before.
        if (hasLocationPermission()) {
            configureAndConnectGoogleApiClient();
        } else {
            requestLocationPermission();
        }

    }

    /*
     * PERMISSION
     */

    private boolean hasLocationPermission() {
        // Only coarse location is asked for, which is enough for the balanced-power request below.
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
    }

    /**
     * The hosting activity must forward its permission results here, or a granted permission never
     * leads to a fetch.
     */
    public void onRequestPermissionResult(int requestCode,
                                          @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION: {
                if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                    configureAndConnectGoogleApiClient();
                } else {
                    // True after a plain denial, so the user is offered a retry. False after
                    // "don't ask again", where only the system settings can grant it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // user selected deny
                        if(mActivity != null
                                && !mActivity.isFinishing()) {
                            // The negative button is used as retry, so the positive OK simply
                            // closes the dialog.
                            new MaterialDialog.Builder(mActivity)
                                    .content(R.string.if_you_deny_location)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.retry)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            getLocation();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // user selected deny & don't ask again
                        Snackbar.make(vSnackbarContainer,
                                mActivity.getString(R.string.location_permission_denied),
                                Snackbar.LENGTH_LONG)
                                .setAction(mActivity.getString(R.string.settings), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Opens this app's own details page, where the permission
                                        // can be switched on by hand.
                                        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + mActivity.getPackageName());
                                        intent.setData(uri);
                                        mActivity.startActivity(intent);
                                    }
                                })
                                .setActionTextColor(ContextCompat.getColor(mActivity, com.bb.toolbelt.R.color.white))
                                .show();
                    }
                }
                break;
            }
        }
    }

    /*
     * START OF google api client connecing
     */

    // 1
    private void configureAndConnectGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // The client is built lazily, only once permission is known to be granted.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The request has to exist before the settings check, which rejects a null request.
        configureLocationRequest();
        checkAndHandleLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // do nothing
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        String errorMessage;

        if (!BBUtils.isEmpty(result) && !TextUtils.isEmpty(result.getErrorMessage())) {
            errorMessage = result.getErrorMessage();
        } else {
            // After onStop there is no activity, and no dialog is shown below.
            errorMessage = mActivity == null ? null : mActivity.getString(R.string.unable_to_find_location);
        }
        if(mActivity != null
                && !mActivity.isFinishing()) {
            new MaterialDialog.Builder(mActivity)
                    .content(errorMessage)
                    .neutralText(R.string.dismiss)
                    .show();
        }
    }

    private void configureLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // A single update is enough, since only one location is reported per getLocation call.
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setInterval(10000);        // 10 seconds, in milliseconds
        mLocationRequest.setFastestInterval(5000); // 5 seconds, in milliseconds
    }

    // 2
    private void checkAndHandleLocationSettings() {
        if (!BBUtils.isEmpty(mLocationRequest) && !BBUtils.isEmpty(mGoogleApiClient)) {
            LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest)
                    .setAlwaysShow(true)
                    .build();

            PendingResult<LocationSettingsResult> locationSettingsResult = LocationServices.SettingsApi.checkLocationSettings
                    (mGoogleApiClient, locationSettingsRequest);

            locationSettingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    // A result that arrives after onStop has no activity to resolve, warn or
                    // fetch with.
                    if (mActivity == null) {
                        return;
                    }

                    final Status status = locationSettingsResult.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            fetchLocation();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(mActivity, REQUEST_CODE_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // fail gracefully
                                e.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            new MaterialDialog.Builder(mActivity)
                                    .content(R.string.problem_with_location_services)
                                    .neutralText(R.string.dismiss)
                                    .show();
                            break;
                    }
                }
            });
        }
    }

    // 3
    private void fetchLocation() {
        // Checked again because permission can be revoked between the request and this callback.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // This is the cached last fix; it can be null on a device with no recent fix even when
            // the settings are satisfied (location just switched on, say), so then a single update
            // is requested and reported when it comes.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (!BBUtils.isEmpty(location)) {
                mOnLocationListener.onLocation(mId, location);
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location update) {
                        mOnLocationListener.onLocation(mId, update);
                    }
                });
                Snackbar.make(vSnackbarContainer, "Could not find location", Snackbar.LENGTH_LONG)
                        .setAction("retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchLocation();
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(mActivity, com.bb.toolbelt.R.color.white))
                        .show();
            }
        }
    }

    /**
     * Returns true when the request code belongs to this manager so the caller can stop
     * dispatching, including when the user declined.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    // fetch location
                    fetchLocation();
                }
                return true;
        }

        return false;
    }

    /*
    END OF google api client connecting
     */
}
