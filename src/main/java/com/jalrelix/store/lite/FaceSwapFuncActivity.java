/*
 * Lets the user turn face swap on or off and reach the face-type screen. The switch writes two
 * preference files, the boolean mFaceswap and the string Face set to "1" or "0", and starts
 * FaceswapService in either case. Turning it on goes straight to FaceswapActivity. Turning it off
 * instead sends a "swapoption" request through DownloadService, and the reply comes back through
 * onReceiveResult to displayDatas. The update row opens FaceswapActivity only while mFaceswap is
 * stored as true.
 */
package com.jalrelix.store.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.timer.FaceswapService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceSwapFuncActivity extends ActionBarActivity implements
		DownloadResultReceiver.Receiver {
	LinearLayout enablefaceswaplay, updateface;
	Switch faceswitch;
	SharedPreferences mFaceswapPreference, isFaceEnabled;
	/**
	 * Holds the last request map handed to DownloadService; setAction overwrites it on each call.
	 */
	HashMap<String, String> action;
	DownloadResultReceiver receiver;
	String uid, fav;

	@Override
	public void onBackPressed() {
		startActivity(new Intent(FaceSwapFuncActivity.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_swap_func);

		FindViews();
		// Needs at least one user row; uid and fav are forwarded to FaceswapActivity, and uid also
		// goes into the server request.
		ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba
				.getuserdetails();
		uid = detuser.get(0).get("uid");
		fav = detuser.get(0).get("favourite_category");

		// The switch is restored before its listener is attached, so setting it here sends no
		// request and starts no service.
		boolean fs = mFaceswapPreference.getBoolean("mFaceswap", false);
		if (fs) {
			faceswitch.setChecked(true);
		} else {
			faceswitch.setChecked(false);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		faceswitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SharedPreferences.Editor e = mFaceswapPreference
									.edit();
							e.putBoolean("mFaceswap", true);
							e.apply();
							
							SharedPreferences.Editor ex = isFaceEnabled
									.edit();
							ex.putString("Face", "1");
							ex.apply();
							
							// FaceswapService is started in both branches, each time after the new
							// preference values have been written.
							startService(new Intent(FaceSwapFuncActivity.this, FaceswapService.class));

							startActivity(new Intent(
									FaceSwapFuncActivity.this,
									FaceswapActivity.class).putExtra("Enabled",
									"Already").putExtra("uid", uid).putExtra("fav", fav).setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK
											| Intent.FLAG_ACTIVITY_NO_ANIMATION));
						} else {
							SharedPreferences.Editor e = mFaceswapPreference
									.edit();
							e.putBoolean("mFaceswap", false);
							e.apply();

							SharedPreferences.Editor ex = isFaceEnabled
									.edit();
							ex.putString("Face", "0");
							ex.apply();
							
							startService(new Intent(FaceSwapFuncActivity.this, FaceswapService.class));
							
							// Disabling reports option 0 for this uid to the server; enabling
							// sends no request from here.
							action = new HashMap<String, String>();
							action.put("action", "swapoption");
							action.put("option", "0");
							action.put("uid", uid);
							setAction(action);

						}
					}
				});

		updateface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean f = mFaceswapPreference.getBoolean("mFaceswap", false);
				if(f){
				startActivity(new Intent(
						FaceSwapFuncActivity.this, FaceswapActivity.class)
						.putExtra("Enabled", "Already")
								.putExtra("uid", uid).putExtra("fav", fav)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION));
				}else{
					Toast.makeText(FaceSwapFuncActivity.this, "Please enable \"Face swap\" option..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void FindViews() {
		enablefaceswaplay = (LinearLayout) findViewById(R.id.enablefaceswaplay);
		updateface = (LinearLayout) findViewById(R.id.updateface);
		faceswitch = (Switch) findViewById(R.id.faceswitch);
		mFaceswapPreference = getSharedPreferences("mFaceswap",
				MODE_MULTI_PROCESS);
		isFaceEnabled = getSharedPreferences("isFaceEnabled",
				MODE_MULTI_PROCESS);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Result code 1 carries the server reply and code 2 an error; any other code is ignored.
		// The error text is read, but the toast shows a fixed message.
		switch (resultCode) {
		case 1:
			displayDatas(resultData);
			break;

		case 2:
			String error = resultData.getString(Intent.EXTRA_TEXT);
			Toast.makeText(getApplicationContext(),
					"Error in face swap func activity..", Toast.LENGTH_LONG)
					.show();
			break;
		}

	}

	public void setAction(HashMap<String, String> action) {
		this.action = action;
		// A new receiver is made for each request; its Handler is bound to the calling thread,
		// which for the switch listener is the main thread, so results arrive there.
		receiver = new DownloadResultReceiver(new Handler());
		receiver.setReceiver(this);
		Intent intent = new Intent(getApplicationContext(),
				DownloadService.class);
		// The request carries Config.ZAPSTORE_API, the action map, this receiver and requestId 101
		// as extras.
		intent.putExtra("url", Config.ZAPSTORE_API);
		intent.putExtra("action", action);
		intent.putExtra("receiver", receiver);
		intent.putExtra("requestId", 101);
		startService(intent);

	}

	private void displayDatas(Bundle resultData) {

		try {
			String result = resultData.getString("result");

			JSONObject json = new JSONObject(result);

			// Expects a JSON object with "status" and "result" keys; if either is missing,
			// getString throws JSONException, which is caught below and only logged, so the user
			// sees no toast.
			String status = json.getString("status");

			String message = json.getString("result");

			// status must be exactly "true"; getString also turns a JSON boolean true into that
			// string. Any other value shows the failure toast.
			if (status.equals("true")) {
				Toast.makeText(FaceSwapFuncActivity.this,
						"Face swap successfully updated..!", Toast.LENGTH_SHORT)
						.show();
				// After a disable request mFaceswap is already false, so a successful reply only
				// shows the toast; the face-type screen opens only if the switch was turned back
				// on in the meantime.
				boolean fs = mFaceswapPreference.getBoolean("mFaceswap", false);
				if (fs) {
					startActivity(new Intent(FaceSwapFuncActivity.this,
							FaceswapActivity.class).putExtra("Enabled",
							"Already").putExtra("uid", uid).putExtra("fav", fav).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NO_ANIMATION));
				}

			} else {
				Toast.makeText(
						getApplicationContext(),
						"Face swap updating failed.Please try after sometime..!",
						Toast.LENGTH_LONG).show();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Only the settings item is handled; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			Intent i = new Intent(getApplicationContext(),
					HomeSettingsActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
