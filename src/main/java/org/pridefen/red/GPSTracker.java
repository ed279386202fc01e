/*
 * Reads a cached location once, in the constructor, from the network provider, with GPS used only
 * when that gives nothing. It never requests location updates, so the fix is whatever the system
 * last stored. Coordinates read as 0.0 when there is no fix, and the geocoder turns a coordinate
 * pair into one address line.
 */
package org.pridefen.red;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

// the device's last known location (network, else GPS) and its address
public class GPSTracker {
	Context mContext;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		try {
			// Network is tried first. GPS is queried only when network is disabled or has no
			// stored fix.
			if (isNetworkEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null && isGPSEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			// no location permission: no fix
			e.printStackTrace();
		}
	}

	/**
	 * True when either provider is enabled, even if no fix was found, so callers still need to
	 * handle a 0.0 position.
	 */
	public boolean canGetLocation() {
		return isGPSEnabled || isNetworkEnabled;
	}

	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}

	/**
	 * Joins every line of the first geocoder result with ", ". For lines "A" and "B", the result
	 * is "A, B". It returns "" when there is no result or the lookup throws.
	 */
	public String getCompleteAddressString(double latitude, double longitude) {
		String strAdd = "";
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
					strAdd += (i > 0 ? ", " : "") + address.getAddressLine(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strAdd;
	}
}
