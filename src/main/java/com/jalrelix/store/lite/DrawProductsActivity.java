/*
 * Offers two shortcuts from a products screen: one row opens UserCategory for the current user,
 * and the other opens GestureActivity with a fixed store address in its "url" extra. The user id
 * and favourite category are read from the first row of the local user details when the screen is
 * created.
 */
package com.jalrelix.store.lite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawProductsActivity extends ActionBarActivity {
	LinearLayout favcats, zapmore;
	/**
	 * zapurl is the fixed address passed to GestureActivity; uid and fav are filled in onCreate.
	 */
	String zapurl = "https://shop.example/s",uid,fav;

	@Override
	public void onBackPressed() {
		startActivity(new Intent(DrawProductsActivity.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_products);
		
		ArrayList<HashMap<String, String>> detuser = ReusableClass.sDba
				.getuserdetails();
		// Assumes getuserdetails returns at least one row; an empty list makes get(0) throw, and
		// the screen fails to open.
		uid = detuser.get(0).get("uid");
		fav = detuser.get(0).get("favourite_category");
		
		FindViews();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		favcats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UserCategory gets the literal string "null" as its fav extra, not the stored
				// favourite category.
				Intent si = new Intent(DrawProductsActivity.this, UserCategory.class).putExtra("uid", uid).putExtra("fav", "null").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(si);
			}
		});

		zapmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						GestureActivity.class);
				i.putExtra("url", zapurl);
				// CLEAR_TOP makes the platform close any activities stacked above an existing
				// GestureActivity in its task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

	}

	public void FindViews() {
		favcats = (LinearLayout) findViewById(R.id.favcat);
		zapmore = (LinearLayout) findViewById(R.id.zapmore);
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
