/*
 * Shows the six face shapes in a grid, using the male or female image set according to the stored
 * user gender, and moves the user on to Camera. The button starts FacetypeService and opens Camera
 * at once. setAction offers a second route: it sends a request through DownloadService and, when
 * the reply reports success, records face swap as on in the local database, starts ProductService
 * and then opens Camera. The uid, fav and "from" values given to Camera all come from the
 * launching intent.
 */
package com.jalrelix.store.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Camera;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.timer.FacetypeService;
import com.jalrelix.store.lite.timer.ProductService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceswapActivity extends ActionBarActivity implements DownloadResultReceiver.Receiver{
	GridView grid;
	TextView title;
	/**
	 * option stays "not" unless the launching intent has a "uid" extra; then it takes the
	 * "Enabled" extra, which is null when that extra is absent.
	 */
	String gender, facetype, swap,uid,fav,imgpath,option = "not";
	Button faceupdate;
	SharedPreferences mFaceswapPreference,mFacetypeprefs,imgPathPrefs;
	/**
	 * Dismissed on every reply when set; the null checks allow replies to arrive when no dialog
	 * was shown.
	 */
	ProgressDialog pgd;
    HashMap<String, String> action;
	DownloadResultReceiver receiver;
	ProgressDialog progressDialog;
	LinearLayout allgender,malelay,femalelay;
	/**
	 * Parallel arrays: index i in types, imageId and imageIdFemale names the same shape. All
	 * three must keep the same length and order.
	 */
	String[] types = { "Heart", "Oblong", "Oval", "Round", "Square", "Triangle" };
	int[] imageId = { R.drawable.heart, R.drawable.oblong,R.drawable.oval,R.drawable.round,R.drawable.square,R.drawable.triangle };
	int[] imageIdFemale = { R.drawable.heart_female, R.drawable.long_femle,R.drawable.oval_female,R.drawable.round_female,R.drawable.square_female,R.drawable.triangle_female };
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen before MainActivity is started; unlike
		// the sibling screens, no CLEAR_TOP flag is set.
		super.onBackPressed();
		startActivity(new Intent(FaceswapActivity.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_swap);
		grid = (GridView) findViewById(R.id.grid);
		mFaceswapPreference = getSharedPreferences("mFaceswap", Context.MODE_MULTI_PROCESS);
		mFacetypeprefs = getSharedPreferences("mfacetype", Context.MODE_MULTI_PROCESS);
		imgPathPrefs = getSharedPreferences("ImgPath", Context.MODE_MULTI_PROCESS);
		faceupdate = (Button) findViewById(R.id.btnfaceupdate);
		progressDialog = new ProgressDialog(this);	
		imgpath = imgPathPrefs.getString("ImgPath", "");
		
		Intent i = getIntent();
		if(i.hasExtra("uid")){
			uid = i.getStringExtra("uid");
			fav = i.getStringExtra("fav");
			option = i.getStringExtra("Enabled");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba
				.getuserdetails();
		// gender comes from the first user row; any value other than "male" (ignoring case)
		// selects the female images, and a null gender makes equalsIgnoreCase throw.
		gender = detuser.get(0).get("gender");
		
		if(gender.equalsIgnoreCase("male")){
			CustomFaceGrid adapter = new CustomFaceGrid(FaceswapActivity.this,types , imageId);
			grid.setAdapter(adapter);
		}else{
			CustomFaceGrid adapter = new CustomFaceGrid(FaceswapActivity.this,types , imageIdFemale);
			grid.setAdapter(adapter);	
		}

		faceupdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast and navigation do not wait for FacetypeService; Camera opens straight
				// after the service is started.
				startService(new Intent(FaceswapActivity.this, FacetypeService.class));
				Toast.makeText(FaceswapActivity.this,
						"\"Face swap option is enabled..!\"",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(
						FaceswapActivity.this, Camera.class)
						.putExtra("uid", uid)
						.putExtra("fav", fav)
						.putExtra("from", option)
						.setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_NO_ANIMATION));
			}
		});
	}
	
	 public void setAction(HashMap<String, String> action){
			this.action = action;
			 
		   // The Handler is created on the calling thread, so replies are delivered on that
		   // thread's looper.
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
		case 1:
			displayDatas(resultData);
			break;

		case 2:
			if(pgd != null){
				pgd.dismiss();
			}
			String error = resultData.getString(Intent.EXTRA_TEXT);
			Toast.makeText(getApplicationContext(), "Error in face swap activity..", Toast.LENGTH_LONG).show();
			break;

		}
	}
	
	private void displayDatas(Bundle resultData) {

	    try {
	     String result = resultData.getString("result");
	     
	     JSONObject json = new JSONObject(result);

	     String status = json.getString("status");
	     
	     String message = json.getString("result");
	     
	     if(status.equals("true")){
		     
		     // On success the first face swap row supplies facetype; swap is read, but only
		     // facetype is written back, together with "1" and the stored gender.
		     ArrayList<HashMap<String, String>> faceswap = ReusableClass.sDba.getfaceswapdetails();
		     facetype = faceswap.get(0).get("facetype");
		     swap = faceswap.get(0).get("swap");
		     
		     if(pgd != null){
					pgd.dismiss();
				}
		     
        // The database is updated before ProductService starts and Camera opens; a failure reply
        // leaves the row unchanged.
        ReusableClass.sDba.updatefaceswap("1", gender,facetype);
	    startService(new Intent(FaceswapActivity.this, ProductService.class));
	     
	    Toast.makeText(FaceswapActivity.this, "\"Face swap option is enabled..!\"",Toast.LENGTH_SHORT).show();
	   startActivity(new Intent(FaceswapActivity.this, Camera.class).putExtra("uid", uid).putExtra("fav", fav).putExtra("from", option).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
		
		     
	     }else{
	    	 if(pgd != null){
				pgd.dismiss();
			}
	    	 Toast.makeText(getApplicationContext(), "Face update failed.Please try after sometime.!!", Toast.LENGTH_LONG).show();
	     }
	    } catch (JSONException e) {
	     // A reply that is not valid JSON or lacks "status" or "result" ends here with only a
	     // logged stack trace, and any shown dialog stays open.
	     e.printStackTrace();
	    }
	}
}
