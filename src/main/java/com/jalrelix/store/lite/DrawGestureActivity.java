/*
 * Shows the gesture-lock settings screen: a switch turns the lock on or off, a checkbox stores
 * whether the gesture is invisible, and two rows open the gesture-change and recovery-PIN screens.
 * onCreate first binds the views and preference files through FindViews and then wires the row
 * clicks. It restores the switch from the default preferences and only then attaches the
 * listeners, so restoring state does not trigger them. Turning the switch on or off writes the
 * "checked" flag and the "Option" value, launches CreateGesture in create or clear mode, and
 * starts or stops a lock service.
 */
package com.jalrelix.store.lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.Config;

public class DrawGestureActivity extends ActionBarActivity {
	LinearLayout enableapplocklay, updategesture,updaterecpin,invisiblegesture;
	CheckBox checkinvise;
	SharedPreferences mPrefs,mOptionType,checkshare;
	Switch simpleSwitch;
	/**
	 * Passed to CreateGesture as the "option" extra when the lock is enabled; it holds "none" when
	 * the launching intent has no "option" extra.
	 */
	String optionsel;

	@Override
	public void onBackPressed() {
		// Back does not use the default handling; it starts MainActivity instead, and
		// FLAG_ACTIVITY_CLEAR_TOP makes the platform close any activities stacked above an
		// existing MainActivity in its task.
		startActivity(new Intent(DrawGestureActivity.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_gesture);
		
		// FindViews must run first, because LayoutClicks and the preference read below both use
		// the fields it assigns and would otherwise hit null.
		FindViews();
		
		LayoutClicks();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		// The switch state is restored before its listener is attached below, so setChecked here
		// does not launch CreateGesture or start a service.
		boolean lockEnabled = mPrefs.getBoolean("checked", false);
		if (lockEnabled) {
			simpleSwitch.setChecked(true);
		} else {
			simpleSwitch.setChecked(false);
		}
		
		Intent i = getIntent();
		if(i.hasExtra("option")){
			optionsel = i.getStringExtra("option");
		}else{
			optionsel = "none";
		}
		
		simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Enabling stores checked=true, which the update-gesture row tests, and
				// Option=Gestures in the mOptionType file.
				if (isChecked) {
					SharedPreferences.Editor e = mPrefs.edit();
					e.putBoolean("checked", true);
					e.apply();
					
					
					SharedPreferences.Editor ed = mOptionType.edit();
					ed.putString("Option", "Gestures");
					ed.apply();
					
					// CreateGesture receives creating=firsttime plus the forwarded option;
					// NO_HISTORY keeps it out of the back stack once the user leaves it, and
					// NEW_TASK with CLEAR_TASK clears the task it starts in.
					Intent si = new Intent(DrawGestureActivity.this, CreateGesture.class).putExtra("creating", "firsttime").putExtra("option", optionsel).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(si);

					// Both version branches pick the same service: GalleryLockServiceKT when
					// Config.app_person equals the compared name (ignoring case), otherwise
					// KitkatService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					 	if(Config.app_person.equalsIgnoreCase("Intex")){
					 		startService(new Intent(
									DrawGestureActivity.this,
									GalleryLockServiceKT.class));
					 	}else{
						startService(new Intent(
								DrawGestureActivity.this,
								KitkatService.class));
					 	}
					}else{
						if(Config.app_person.equalsIgnoreCase("Intex")){
							startService(new Intent(
									DrawGestureActivity.this,
									GalleryLockServiceKT.class));	
						}else{
							startService(new Intent(
									DrawGestureActivity.this,
									KitkatService.class));
						}
					}
					
				} else {

					// Disabling sets Option back to "Swipe" and sends CreateGesture creating=clear
					// without the option extra.
					SharedPreferences.Editor e = mPrefs.edit();
					e.putBoolean("checked", false);
					e.apply();
					
					SharedPreferences.Editor ed = mOptionType.edit();
					ed.putString("Option", "Swipe");
					ed.apply();
					
					Intent si = new Intent(DrawGestureActivity.this, CreateGesture.class).putExtra("creating", "clear").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(si);
					
					// Only KitkatService is stopped, and only when Config.app_person does not
					// match the compared name; GalleryLockServiceKT is not stopped on either
					// version branch.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						if(!Config.app_person.equalsIgnoreCase("Intex")){
							stopService(new Intent(
									DrawGestureActivity.this,
									KitkatService.class));
						}
				}else{
					if(!Config.app_person.equalsIgnoreCase("Intex")){
						stopService(new Intent(
								DrawGestureActivity.this,
								KitkatService.class));
					}
				}
				}
			}
		});
		// Copies the checkbox into the invisible flag of the GestureVisible file on every change.
		checkinvise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor e = checkshare.edit();
					e.putBoolean("invisible", true);
					e.apply();
				}else{
					SharedPreferences.Editor e = checkshare.edit();
					e.putBoolean("invisible", false);
					e.apply();
				}
			}
		});

	}

	public void FindViews() {
		enableapplocklay = (LinearLayout) findViewById(R.id.enableapplocklay);
		updategesture = (LinearLayout) findViewById(R.id.updategesture);
		updaterecpin = (LinearLayout) findViewById(R.id.updaterecpin);
		
		simpleSwitch = (Switch) findViewById(R.id.simpleSwitch);
		checkinvise = (CheckBox) findViewById(R.id.checkinvise);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Both named files are opened with MODE_MULTI_PROCESS, which makes the platform reload
		// them if another process has changed them since they were loaded.
		mOptionType = getSharedPreferences("mOptionType", MODE_MULTI_PROCESS);
		checkshare = getSharedPreferences("GestureVisible", MODE_MULTI_PROCESS);
	}

	public void LayoutClicks() {
		enableapplocklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the switch, so tapping the row runs the same listener as
				// tapping the switch itself.
				simpleSwitch.performClick();
			}
		});
		
		
		updategesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the gesture is allowed only while the lock flag is stored as on;
				// otherwise a toast asks the user to enable it first.
				boolean lockEnabled = mPrefs.getBoolean("checked", false);
				if(lockEnabled){
					Intent si = new Intent(DrawGestureActivity.this, ChangeCurrentGesture.class).putExtra("creating", "Next").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(si);
				}else{
					Toast.makeText(DrawGestureActivity.this, "Please enable gesture lock & draw a gesture..!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		updaterecpin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent viewIntent = new Intent(DrawGestureActivity.this, PinActivity.class).putExtra("pin", "secondtime").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(viewIntent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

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
