/*
 * Lets the user pick a point by panning a map. Each time the camera stops, its centre is stored
 * and reverse-geocoded into the address label. onCreate reads optional starting coordinates and
 * requests the map. onMapReady then builds the location client and registers the camera-idle
 * listener, and onConnected asks for fixes. The first fix centres the camera and stops further
 * updates. Save copies the stored coordinates and label text into Utility's static fields and
 * finishes, and the flag isFlag keeps only one geocoding thread running at a time.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.cyrovia.cyrovia.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public String addressStr;
    private double latitudeCurrent;
    private double longitudeCurrent;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a geocoding thread runs. Camera-idle events arriving meanwhile are dropped.
     */
    private boolean isFlag;
    private TextView tv_address;
    /**
     * When true and a non-zero position came in the extras, the first fix centres the camera on
     * that position instead of on the device.
     */
    private boolean UPDATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> {
            onBackPressed();
        });
        tv_address = findViewById(R.id.tv_address);

        Button bt_save = findViewById(R.id.bt_save);
        // Without extras the coordinates stay 0.0 and UPDATE false, so the device's own fix
        // decides the starting view.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitudeCurrent = bundle.getDouble("LATITUDE");
            longitudeCurrent = bundle.getDouble("LONGITUDE");
            UPDATE = bundle.getBoolean("UPDATE");
            String address = bundle.getString("address");
            tv_address.setText(address);
        }

        // Results leave through static fields rather than an activity result. The coordinates are
        // whatever the last camera stop or fix stored, or the passed-in values if neither
        // occurred.
        bt_save.setOnClickListener(view -> {
            Utility.LATITUDE = latitudeCurrent;
            Utility.LONGITUDE = longitudeCurrent;
            Utility.ADDRESS = tv_address.getText().toString();
            finish();
        });

        // Google Play Services Check
        if (Utility.getGoogleServices(this) == 0) {
            // The map and the location client are set up only when Utility.getGoogleServices
            // returns 0. Otherwise the screen shows no map and the label keeps the passed-in
            // address.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                View view = mapFragment.getView();
                // Move the map's my-location button to the bottom right
                if (view != null && view.findViewById(1) != null) {
                    View locationButton = ((View) view.findViewById(1).getParent()).findViewById(2);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    // Passing 0 removes the top-alignment rule, so the bottom rule is not
                    // contradicted.
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 30, 30);
                }
                // onMapReady is called back later, once the map is available.
                mapFragment.getMapAsync(this);
                try {
                    MapsInitializer.initialize(this);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Updates are removed only while connected, because the client must be connected for that
        // call, but it is disconnected in either case.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        addressStr = "";
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            // The client is built only after mMap is assigned, so onLocationChanged never runs
            // with a null map.
            buildGoogleApiClient();

            if (mMap != null) {
                mMap.setOnCameraIdleListener(cameraIdleListener);
                // Either permission turns on the my-location layer. This method does not request
                // any permission.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    private final GoogleMap.OnCameraIdleListener cameraIdleListener = () -> {
        // isFlag is set at once so a second idle event cannot start another lookup until this one
        // clears it.
        if (mMap != null && mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null && !isFlag) {
            isFlag = true;
            LatLng target = mMap.getCameraPosition().target;
            if (target == null) {
                isFlag = false;
                return;
            }

            // A zero latitude or longitude does not overwrite the stored point. For example,
            // passed-in values 12.9 and 77.6 are kept if the camera first idles at 0,0.
            if (target.latitude != 0.0 && target.longitude != 0.0) {
                latitudeCurrent = target.latitude;
                longitudeCurrent = target.longitude;
            }

            Log.d("latitude", latitudeCurrent + " & " + longitudeCurrent);

            //latitude&&longtude convaert in to address//
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Geocoder lookups block, so they run on a separate thread and only the label
                    // update returns to the UI thread.
                    Geocoder geocoder = new Geocoder(MapActivity.this, Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(latitudeCurrent, longitudeCurrent, 1); // Here 1 represent max location result to returned
                        if (addresses != null && !addresses.isEmpty()) {
                            StringBuffer endAddress = new StringBuffer();
                            Address returnedAddress = addresses.get(0);
                            endAddress.append(returnedAddress.getAddressLine(0));
                            // Lines are joined with commas, and null lines are skipped. For
                            // example, lines "A", null and "C" give "A, C".
                            for (int i = 1; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                                if (returnedAddress.getAddressLine(i) != null) {
                                    endAddress.append(", ").append(returnedAddress.getAddressLine(i));
                                }
                            }
                            runOnUiThread(() -> {
                                tv_address.setText(endAddress.toString());
                                // isFlag is cleared only after the label is set, so the next
                                // camera stop can start a new lookup.
                                isFlag = false;
                            });
                        } else {
                            // With no result the label keeps its previous text.
                            isFlag = false;
                        }
                    } catch (IOException e) {
                        Log.d("Exception", e.toString());
                        // After an IOException the flag is reset so later camera stops can still
                        // geocode.
                        isFlag = false;
                    }
                }
            }).start();
        }
    };


    @Override
    public void onConnected(Bundle bundle) {
        // Updates arrive every second until the first fix removes them.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are requested only with fine permission. With coarse permission alone no fix
        // arrives and the camera stays where the map opened.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // When UPDATE is set and a position is stored, the first fix centres the camera on
        // latitudeCurrent/longitudeCurrent and then removes further updates.
        if (UPDATE) {
            // For example, with UPDATE true and 12.9, 77.6 passed in, the camera moves there at
            // zoom 11 whatever the device reports. If either value is 0, the device fix is used
            // instead.
            if (latitudeCurrent != 0.0 && longitudeCurrent != 0.0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitudeCurrent, longitudeCurrent)));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
                if (mGoogleApiClient != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            } else {
                getLocation(location);
            }
        } else {
            getLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * connect() is asynchronous, and onConnected follows once the client is ready.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Replaces the stored point with the device fix, centres the camera at zoom 11 and removes
     * updates, so only the first fix moves the camera. The camera-idle listener then geocodes the
     * new centre.
     */
    private void getLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latitudeCurrent = location.getLatitude();
        longitudeCurrent = location.getLongitude();

        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

}
