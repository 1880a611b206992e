/*
 * Reports the stored face type to the server with the option fixed to "1", and on success writes
 * the swap state back to the local database. onCreate initializes the Facebook SDK and reads the
 * first face-swap row (facetype, swap) and the first user row (uid, gender). If a network is up,
 * it sends a "swapoptionwithtype" request through setAction to DownloadService, whose outcome
 * returns to onReceiveResult. displayDatas re-reads the face-swap row, calls updatefaceswap with
 * "1", the cached gender and the fresh facetype, starts ProductService, and then stops the
 * service.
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

public class FacetypeService extends Service implements DownloadResultReceiver.Receiver
{

	 DownloadResultReceiver receiver;
	private HashMap<String, String> action;
	public static final String CurrentTimePrefs ="CurrentTimePrefs";
	public static final String CurrentTimeKey = "CurrentTimeKey";
	SharedPreferences sharedCurrentTimeKey;
	/**
	 * Values cached in onCreate; gender is kept so displayDatas can pass it to updatefaceswap
	 * after the reply arrives.
	 */
	String mDate,uid,gender,facetype,swap;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	            .permitNetwork().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);
	    
		 mDate  = sharedCurrentTimeKey.getString(CurrentTimeKey, ""); 
		 FacebookSdk.sdkInitialize(getApplicationContext());
		 dbadapter myDBHelper = new dbadapter(getApplicationContext());
		 // Reads the face-swap row first and indexes row 0, so an empty table throws
		 // IndexOutOfBoundsException before the user row is read.
		 ArrayList<HashMap<String,String>> faceswap = myDBHelper.getfaceswapdetails();
		 facetype = faceswap.get(0).get("facetype");
		 swap = faceswap.get(0).get("swap");
			
			ArrayList<HashMap<String,String>> detuser = myDBHelper.getuserdetails();
			// The user table must also hold at least one row, or get(0) throws out of onCreate.
			uid = detuser.get(0).get("uid");
			gender = detuser.get(0).get("gender");
			
			 if(isOnline())
				 {
				        action =new HashMap<String,String>();
				        action.put("action", "swapoptionwithtype");
					    action.put("uid", uid);
					    // The option is always "1" here, unlike FaceswapService, which sends the
					    // stored preference value.
					    action.put("option","1");
					    action.put("type", facetype);
					    setAction(action);
				}	
	}
	
	
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId)
	    {
	        // A repeat start of a live instance reaches only this method, because the request is
	        // sent from onCreate.
	        return super.onStartCommand(intent, flags, startId);
	    }
	 public void setAction(HashMap<String, String> action) {
	        this.action = action;
	        
	        // The Handler is created on the calling thread, so it is tied to that thread's looper.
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
			switch (resultCode) {
			case DownloadService.STATUS_FINISHED:
				displayDatas(resultData);
				break;
			case DownloadService.STATUS_ERROR:
				// This toast is shown for any error status from DownloadService, not only a lost
				// connection.
				Toast.makeText(getApplicationContext(),"No internet connection try later",Toast.LENGTH_LONG).show();
				break;
			}
		}

		private void displayDatas(Bundle resultData) {
			// A fresh adapter is created here, since the one from onCreate was local to that
			// method.
			dbadapter myDBHelper = new dbadapter(getApplicationContext());
			String result;
			JSONObject status;
			
			try {
				result = resultData.getString("result");
				status = new JSONObject(result);
				if (status.getString("status").equals("true"))
				{
					// The row is read again rather than reusing the onCreate values, so
					// updatefaceswap gets the facetype stored at reply time.
					ArrayList<HashMap<String,String>> faceswap = myDBHelper.getfaceswapdetails();
					 facetype = faceswap.get(0).get("facetype");
					 swap = faceswap.get(0).get("swap");
					
					 // gender is the value cached in onCreate from the user row.
					 myDBHelper.updatefaceswap("1",gender,facetype);
					 
					startService(new Intent(this, ProductService.class));
					
					
				}
				else {
					Log.e("Error", status.optString("result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on every path, including a non-"true" status and a JSONException, so the
			// service handles exactly one reply.
			stopSelf();
		}
		
		/**
		 * Returns true only if a mobile or Wi-Fi NetworkInfo exists and is connected or
		 * connecting. For example, if mobile is disconnected and Wi-Fi is connecting, the second
		 * test passes and it returns true.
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
