/*
 * Sends the stored face-swap choice to the server when the service is created, then hands off to
 * ProductService. onCreate reads the user id from the local database and the "Face" value from
 * shared preferences. If a network is up, it builds a "swapoption" request map and passes it to
 * setAction, which sends it to DownloadService with a receiver pointing back here. A finished
 * reply goes to displayDatas, which starts ProductService when the reply's status is "true" and
 * stops this service either way.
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

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.dbadapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceswapService extends Service implements DownloadResultReceiver.Receiver
{

	 DownloadResultReceiver receiver;
	private HashMap<String, String> action;
	/**
	 * Name of the preferences file read for the CurrentTimeKey value; the other timer services
	 * declare the same name.
	 */
	public static final String CurrentTimePrefs ="CurrentTimePrefs";
	public static final String CurrentTimeKey = "CurrentTimeKey";
	SharedPreferences sharedCurrentTimeKey,isFaceEnabled;
	String mDate,uid,gender;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{		
		// Lets code on the thread running onCreate, which is the main thread for a service, use
		// the network without a StrictMode violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	            .permitNetwork().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);
		// MODE_PRIVATE is 0, so the sum is just MODE_MULTI_PROCESS, which makes these preferences
		// reload values written by another process.
		isFaceEnabled  = getSharedPreferences("isFaceEnabled", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		
		 mDate  = sharedCurrentTimeKey.getString(CurrentTimeKey, ""); 
		 
		 dbadapter myDBHelper = new dbadapter(getApplicationContext());
			// Only the first row is read; an empty list makes get(0) throw
			// IndexOutOfBoundsException out of onCreate.
			ArrayList<HashMap<String,String>> detuser = myDBHelper.getuserdetails();
			uid = detuser.get(0).get("uid");
			gender = detuser.get(0).get("gender");
			// An absent "Face" entry is sent as an empty option string.
			String swap = isFaceEnabled.getString("Face", "");
			Log.e(uid,swap);
			
			 Log.e(uid,swap);
			 // With neither mobile nor Wi-Fi up, no request is built and onCreate ends here.
			 if(isOnline())
				 {
				    action =new HashMap<String,String>();
				    action.put("action", "swapoption");
				    action.put("uid", uid);
				    action.put("option", swap);
				    setAction(action);
				}	
	}
	
	
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId)
	    {
	        return super.onStartCommand(intent, flags, startId);
	    }
	 public void setAction(HashMap<String, String> action) {
	        this.action = action;
	        
	        // A new receiver is made for each request; the Handler binds to the looper of the
	        // calling thread.
	        receiver = new DownloadResultReceiver(new Handler());
			receiver.setReceiver(this);
	           
	            
	              Intent intent = new Intent(getApplicationContext(), DownloadService.class);
					
					intent.putExtra("url", Config.ZAPSTORE_API);
					intent.putExtra("action", action);
					intent.putExtra("receiver", receiver);
					intent.putExtra("requestId", 101);
					startService(intent);
	           
	    }
	 @Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			// Result codes other than finished and error fall through the switch and are ignored.
			switch (resultCode) {
			case DownloadService.STATUS_FINISHED:
				displayDatas(resultData);
				break;
			case DownloadService.STATUS_ERROR:
				Toast.makeText(getApplicationContext(),"Error in face swap service",Toast.LENGTH_LONG).show();
				break;
			}
		}

		private void displayDatas(Bundle resultData) {
			String result;
			JSONObject status;
			try {
				result = resultData.getString("result");
				status = new JSONObject(result);
				// A missing "status" key throws JSONException, which is caught below, so the
				// stopSelf after the try still runs.
				if (status.getString("status").equals("true"))
				{
					startService(new Intent(this, ProductService.class));
					stopSelf();
				}
				else {
					Log.e("Error", status.optString("result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			stopSelf();
		}
		
		/**
		 * Returns true if either the mobile or the Wi-Fi network is connected or connecting. For
		 * example, with mobile info null and Wi-Fi present but disconnected, the first branch is
		 * skipped and the second test fails, giving false; with both null, it returns false at
		 * once.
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
