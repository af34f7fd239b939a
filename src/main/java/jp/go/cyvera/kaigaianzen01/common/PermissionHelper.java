/*
 * Static helpers that request and check fine location permission and read the GPS provider state;
 * none of them need an instance of this activity class.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper extends AppCompatActivity {
	
	/**
     * Request for location permission
     */
	public static void requestLocationPermission(Activity activity) {
    	// The request is made only when no rationale is due, which covers the first ask. After an
    	// earlier denial nothing is requested here. The result arrives later in the activity's
    	// onRequestPermissionsResult with code 1000.
    	if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
    		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
    	}
    }
    
	/**
     * Check for GPS enabled
     */
	public static boolean isGpsEnabled(Context context) {
    	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	// Checks only the GPS provider; network location is not considered.
    	return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
	
	/**
     * Check for location permission
     */
	public static Boolean hasLocationPermission(Context context) {
    	// Returns a boxed Boolean that is always true or false, never null.
    	if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
    		return true;
        }
    	return false;
    }
}
