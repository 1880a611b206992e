/*
 * Reports an app install to the server, identified by the phone's make, model and IMEI plus
 * Config.app_identity. onCreate initializes the Facebook SDK, reads those three values from the
 * first phone-model row, and, if a network is up, sends an "install" request through setAction to
 * DownloadService. The result comes back to onReceiveResult, and displayDatas logs success or the
 * server's error text before stopping the service. Unlike the face services, no follow-up service
 * is started.
 */
package com.jalrelix.store.lite.timer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallAppService extends Service implements DownloadResultReceiver.Receiver
{

	 DownloadResultReceiver receiver;
	private HashMap<String, String> action;
	public static final String CurrentTimePrefs ="CurrentTimePrefs";
	public static final String CurrentTimeKey = "CurrentTimeKey";
	SharedPreferences sharedCurrentTimeKey;
	/**
	 * Device values taken from the phone-model row in onCreate; imei comes from the "IMEI" column.
	 */
	String mDate,imei,make,model;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{		
		// Permits network calls on the thread that runs onCreate, so StrictMode does not flag
		// them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	            .permitNetwork().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);
	    
		 mDate  = sharedCurrentTimeKey.getString(CurrentTimeKey, ""); 
		 FacebookSdk.sdkInitialize(getApplicationContext());
		 dbadapter myDBHelper = new dbadapter(getApplicationContext());
		 // Requires at least one stored phone-model row; an empty list throws
		 // IndexOutOfBoundsException at get(0).
		 ArrayList<HashMap<String,String>> phonem = myDBHelper.getphonemodel();
		 make = phonem.get(0).get("phonemake");
		 model = phonem.get(0).get("model");
		 imei = phonem.get(0).get("IMEI");
			 // Offline, no install request is sent and onCreate returns without one.
			 if(isOnline())
				 {
				        action =new HashMap<String,String>();
				        action.put("action", "install");
					    action.put("make", make);
					    action.put("model",model);
					    action.put("imei", imei);
					    // The app identity comes from Config, not from the database row.
					    action.put("app_identity", Config.app_identity);
					    setAction(action);
				}	
	}
	
	
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId)
	    {
	        // Since the request goes out in onCreate, further start commands to a running instance
	        // send nothing.
	        return super.onStartCommand(intent, flags, startId);
	    }
	 public void setAction(HashMap<String, String> action) {
	        this.action = action;
	        
	        // The Handler binds to the looper of the thread that calls setAction, the main thread
	        // when called from onCreate.
	        receiver = new DownloadResultReceiver(new Handler());
			receiver.setReceiver(this);
	           
	            
	              Intent intent = new Intent(getApplicationContext(), DownloadService.class);
					
					intent.putExtra("url", Config.ZAPSTORE_API);
					intent.putExtra("action", action);
					intent.putExtra("receiver", receiver);
					// The same request id 101 is used by all three timer services.
					intent.putExtra("requestId", 101);
					startService(intent);
	           
	    }
	 @Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// Any code besides finished or error is ignored.
			switch (resultCode) {
			case DownloadService.STATUS_FINISHED:
				displayDatas(resultData);
				break;
			case DownloadService.STATUS_ERROR:
				Toast.makeText(getApplicationContext(),"Error in install service",Toast.LENGTH_LONG).show();
				break;
			}
		}

		private void displayDatas(Bundle resultData) {
			String result;
			JSONObject status;
			
			try {
				result = resultData.getString("result");
				status = new JSONObject(result);
				// The status is compared as the string "true"; any other value takes the else
				// branch and logs the "result" field, or an empty string if that field is absent.
				if (status.getString("status").equals("true"))
				{
					 Log.e("App install service", "Finished");
					 stopSelf();
				}
				else {
					Log.e("Error", status.optString("result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after success, failure and a caught JSONException, so every parsed or
			// unparsable reply ends the service.
			stopSelf();
		}
		
		/**
		 * Treats a missing NetworkInfo for either type as not connected; both missing returns
		 * false at the first test.
		 */
		public boolean isOnline() {
			
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


			if( netInfoMob == null && netInfoWifi == null )
			{
				
				return false;
			}
			else if((netInfoMob != null && netInfoMob.isConnectedOrConnecting())
					|| (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting())){
				return true;
			}
			
			return false;
			
			
		}


}
