/*
 * Obtains one location fix on a background daemon thread that runs its own Looper, and reports it
 * through a LocationCallback. run() first handles the fine location permission on API 23 and
 * later, using a stored InitState flag to tell the first attempt from later ones. It then
 * registers one listener with every enabled provider and starts a repeating 5-second timeout. The
 * first fix stops updates and calls onLocationReceived; a timeout that finds a callback still set
 * removes updates, calls onLocationError and clears it. The listener's monitor guards the callback
 * field, which both the Looper thread and the timer thread touch.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.go.cyvera.kaigaianzen01.activity.BaseActivity.LocationCallback;

public class GpsLocationThread extends Thread {
    
    private Activity activity;
    private Context context;
	private LocationManager locationManager;
	private LocationUpdateListener listener;
	private LocationCallback callback;
	private Timer timer;
	private Handler handler;
	/**
	 * Static, so shared by every instance; the timeout task treats false as a reason to take its
	 * timeout branch.
	 */
	public static boolean running = true;
	
    public int getRequestType() {
        return 1;
    }
    
    public GpsLocationThread(Context context, Activity activity, LocationCallback callback) {
    	
    	this.activity = activity;
    	this.context = context;
        // setDaemon must come before start(), which is why it is set here; a daemon thread does
        // not keep the process alive.
        this.setDaemon(true);
        this.setName("LocationThread");
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationUpdateListener();
        this.callback = callback;
    }
    
    /* Get Initial no permission state */
    private static int getInitState(Context context) {
    	// Reads 0 until setInitState(1) has stored the flag, so 0 means no earlier run has reached
    	// the permission step.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getInt("InitState", 0);
    }
    
    /* Set Initial no permission state */
    private void setInitState(int initState, Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// commit() writes synchronously, so the flag is on disk before the permission request
    	// below.
    	prefs.edit().putInt("InitState", initState).commit();
    }
    
    /**
     * Stop location service
     */
	public void stopUpdates() {
		if(locationManager != null) {
			locationManager.removeUpdates(listener);	
		}
		// handler is set only in run(), and nulling it makes a repeat call skip the timer and
		// Looper step; quitting the Looper lets Looper.loop() in run() return, so the thread ends.
		if(handler != null) {
			timer.cancel();
			handler.getLooper().quit();
			handler=null;
		}
		
	}
	
	/**
     * Class for location listener
     */
	public class LocationUpdateListener implements LocationListener {
		
        /* Is not used */
		@Override
		public void onProviderDisabled(String provider) {
		}
		
        /* Is not used */
		@Override
		public void onProviderEnabled(String provider) {
		}
		
        /* Is not used */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
        /**
         * Location changed listener
         */
		@Override
		public void onLocationChanged(Location location) {
			AppLog.logDebug("GetCurrentPositionTask", "onLocationChanged");
	    	AppLog.logInfo("Latitude", String.valueOf(location.getLatitude()));
	    	AppLog.logInfo("Longitude", String.valueOf(location.getLongitude()));
			// Stop before reporting so no further fix or timeout reaches the callback after this
			// one. The callback runs on this thread, not the UI thread. The lock keeps a running
			// timeout from clearing the callback in between.
			synchronized (LocationUpdateListener.this) {
				stopUpdates();
				if (callback != null) {
					callback.onLocationReceived(location);
				}
			}
		}
		
        /**
         * Each call replaces timer with a new daemon Timer whose task first runs after 5 s and
         * then every 5 s; the task runs on the Timer's thread, not on this Looper thread.
         */
        public void scheduleTimeout() {
        	
        	timer = new Timer(true);
        	timer.schedule(new TimerTask() {
				@Override public void run() {
					AppLog.logDebug("GetCurrentPositionTask", "------set_timer----");
					synchronized (LocationUpdateListener.this) {
						// A fix calls stopUpdates, which cancels this timer, so a set callback
						// here means no fix came within the interval.
						if(callback != null || !running){
							AppLog.logWarning("GetCurrentPositionTask", "------Time Out ------");
							locationManager.removeUpdates(listener);
							callback.onLocationError();
							// Clearing the callback under the lock keeps a fix that arrives later
							// from reporting after the error; this branch leaves the Looper
							// running, and only stopUpdates quits it.
							callback = null;
							timer.cancel();
						}
					}
				}//end of run
        	}, 5000L, 5000L);//end of timer
        }
    }
	
    @Override
    public void run() {
    	// The Looper must exist before new Handler() and before requestLocationUpdates with a
    	// listener, both of which need a Looper on the calling thread.
    	Looper.prepare();
    	handler = new Handler();

    	Criteria criteria = new Criteria();
    	criteria.setSpeedRequired(false);
    	criteria.setBearingRequired(false);
    	criteria.setAltitudeRequired(false);

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(getInitState(context) == 1) {
    			if(!PermissionHelper.hasLocationPermission(context)) {
    				PermissionHelper.requestLocationPermission(activity);
					// requestLocationPermission returns at once and the user's answer reaches the
					// activity later, so this check sees the state from before the dialog.
					if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// On a later run without permission the callback is cleared without being
						// called, and the Looper keeps the thread alive until stopUpdates quits
						// it.
						locationManager.removeUpdates(listener);
						callback = null;
						listener.scheduleTimeout();
						Looper.loop();
						return;
					}
    			}
    		} else {
    			// Marking InitState 1 before asking sends every later run into the branch above.
    			setInitState(1, context);
    			if(!PermissionHelper.hasLocationPermission(context)) {
    				PermissionHelper.requestLocationPermission(activity);
					if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    					// On the first run a refusal is reported at once as a timeout, then the
    					// callback is cleared so the timer cannot report again.
    					callback.onLocationTimeout();
    					callback = null;
    					listener.scheduleTimeout();
		            	Looper.loop();
		            	return;
    				}
    			}
    		}
    	}
    	
        // getProviders(true) lists only enabled providers; if it is empty nothing is registered
        // and only the timer can fire. Each provider gets a 10 s minimum interval and 1 m minimum
        // distance, and the first fix from any provider wins because stopUpdates removes the
        // listener from all of them.
        List<String> availableProviders = locationManager.getProviders(true);
        for(int i = 0; i < availableProviders.size(); i++) {
        	locationManager.requestLocationUpdates(availableProviders.get(i), 10000L, 1.0F, listener);
        }
        
        listener.scheduleTimeout();
        Looper.loop();
    }
}
