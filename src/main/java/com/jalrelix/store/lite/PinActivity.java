/*
 * Manages a four-digit recovery PIN held in the "MyPinValue" preferences file under mPCkey.
 * isCreatingNew drives the PassCodeView listener through one of two sequences: creating a PIN
 * (firsttime, reenterpass) or changing one (secondtime, firstpin, reenterpin). A new PIN goes into
 * the local database, after which a dialog chain may ask for overlay and then usage-access
 * permission, and onActivityResult moves on to DrawGestureActivity. A changed PIN is sent to the
 * server through userpin and setAction; onReceiveResult and displayDatas then restart the
 * background services and open DrawGestureActivity.
 */
package com.jalrelix.store.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.LockScreen.KitkatService;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.pin.PassCodeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends ActionBarActivity implements DownloadResultReceiver.Receiver {
    private PassCodeView passCodeView;
    TextView promptView;
    SharedPreferences shared,sharedPreferences;
    SharedPreferences.Editor ed;
    ProgressDialog progressDialog;
    /**
     * Despite its name, this holds the preferences file name, not a PIN. mPCkey is the key the PIN
     * is stored under.
     */
    String mPinEntered = "MyPinValue";
    String mPCkey = "PinCreatedKey";
    String from;
    DownloadResultReceiver receiver;
    HashMap<String, String> action;
    String option, uid, mobile,fav,isCreatingNew;
    // A new recovery PIN, held until it is entered again.
    String newpin;
    /**
     * Request code for the overlay settings screen. The usage-access settings screen uses 7.
     */
    public static final int REQUEST_CODE = 65;

    @Override
    public void onBackPressed() {
        // super is not called, so Back never simply closes this screen. It opens
        // DrawGestureActivity and clears the activities above it.
        startActivity(new Intent(PinActivity.this, DrawGestureActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_layout);

        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        // Multi-process mode makes reads reload the file when another process has changed it, so
        // services and this screen see the same PIN.
        shared = getSharedPreferences(mPinEntered, MODE_MULTI_PROCESS);
        sharedPreferences = getSharedPreferences("AllProcessDone", MODE_PRIVATE);
        promptView = (TextView) findViewById(R.id.promptview);
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/Font-Bold.ttf");
        passCodeView.setTypeFace(typeFace);
        passCodeView.setKeyTextColor(R.color.white);
        promptView.setTypeface(typeFace);
        bindEvents();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

        }
        progressDialog = new ProgressDialog(this);
        // Reads the first stored user row. This needs the shared adapter to exist and at least one
        // row: an empty list throws here.
        ArrayList<HashMap<String, String>> userdetails = ReusableClass.sDba.getuserdetails();
        fav = userdetails.get(0).get("favourite_category");
        mobile = userdetails.get(0).get("MobileNo");
        uid = userdetails.get(0).get("uid");
        Intent ing = getIntent();
        // Without a "pin" extra the mode is "old", which matches no branch in the listener, so
        // typed digits change nothing.
        if (ing.hasExtra("pin")) {
            isCreatingNew = ing.getStringExtra("pin");
            from = ing.getStringExtra("from");
        } else {
            isCreatingNew = "old";
            from = "none";
        }

        // Only the change sequence replaces the prompt. Creation keeps the prompt from the layout.
        if (isCreatingNew.equalsIgnoreCase("secondtime")) {
            promptView.setText("Enter your current password");

        }
        passCodeView.setKeyTextColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Sends a "savepin" request for the uid read in onCreate. Its reply comes back through
     * onReceiveResult.
     */
    public void userpin(String pin) {
        this.action = new HashMap<String, String>();
        this.action.put("action","savepin");
        this.action.put("uid",uid);
        this.action.put("pin",pin);
        this.setAction(this.action);
    }

    /**
     * Same request pattern as elsewhere: a fresh receiver on a main-thread Handler, the API URL
     * from Config and a fixed request id of 101.
     */
    public void setAction(HashMap<String,String> action) {
        this.action = action;

        this.receiver = new DownloadResultReceiver(new Handler());
        this.receiver.setReceiver(this);
        Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
        intent.putExtra("url",Config.ZAPSTORE_API);
        intent.putExtra("action",action);
        intent.putExtra("receiver",this.receiver);
        intent.putExtra("requestId",101);
        this.startService(intent);
    }
    private void bindEvents() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {

                // Every branch needs exactly four characters, so shorter input is ignored. In
                // creation, the first "1234" is saved to preferences at once, before it is
                // confirmed. The view is then cleared for the second entry.
                if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firsttime")) {
                    SharedPreferences.Editor ef = shared.edit();
                    ef.putString(mPCkey, text);
                    ef.apply();
                    Log.w("text", "new PIN entered");
                    isCreatingNew = "reenterpass";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");
                } else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpass")) {
                    // The second entry is compared with the saved value. On a mismatch the mode
                    // stays "reenterpass", so the next four digits are checked against the same
                    // first entry.
                    if (text.equalsIgnoreCase(shared.getString(mPCkey,""))) {
                        Toast.makeText(PinActivity.this, "Recovery password added successfully..!!", Toast.LENGTH_SHORT).show();
                        // Creation only updates the local database. No server request is sent in
                        // this branch.
                        ReusableClass.sDba.updatepin(text,uid);
                        // Routing runs in order: missing overlay permission shows the dialog;
                        // otherwise a "home" origin opens DrawGestureActivity; then a caller
                        // waiting for a result gets finish; otherwise MainActivity opens as a
                        // fresh task.
                        if (!Utils.canDrawOverlays(PinActivity.this)) {
                            show_alert_to_check_overlay_permission();
                        } else if (from.equalsIgnoreCase("home"))
                        {
                            startActivity(new Intent(PinActivity.this, DrawGestureActivity.class).putExtra("option","none").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        }
                        else if (getCallingActivity() != null) {
                            // Started for a result (PermissionScreenJB): the wizard routes on from it.
                            finish();
                        }
                        else {
                            Intent i = new Intent(PinActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                        }
                    } else {
                        passCodeView.setError(true);
                    }
                }
                else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("secondtime")) {
                    Log.w("text", "current PIN entered");
                    // A change starts by checking the current PIN against the saved value. A wrong
                    // entry keeps the mode at "secondtime".
                    if (text.equalsIgnoreCase(shared.getString(mPCkey,""))) {
                        passCodeView.setPassCode("");
                        promptView.setText("Enter your new password");
                        isCreatingNew = "firstpin";
                    } else {
                        passCodeView.setError(true);
                    }

                }

                else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("firstpin"))
                {
                    // The current PIN stays saved until the new one is confirmed.
                    newpin = text;
                    Log.e("MPC KEY text", "new PIN entered");
                    isCreatingNew = "reenterpin";
                    passCodeView.setPassCode("");
                    promptView.setText("Re-enter your new password");
                }
               else if (text.length() == 4 && isCreatingNew.equalsIgnoreCase("reenterpin"))
                {
                    // On a match the new PIN replaces the saved one and goes to the server, and
                    // navigation waits for that reply. On a mismatch the mode stays "reenterpin"
                    // and newpin is unchanged.
                    if (text.equalsIgnoreCase(newpin)) {
                        SharedPreferences.Editor ef = shared.edit();
                        ef.putString(mPCkey, text);
                        ef.apply();
                        Log.e("MPC KEY Confirm text", "new PIN confirmed");
                        userpin(text);
                        Toast.makeText(PinActivity.this, "Recovery password updated successfully..!!", Toast.LENGTH_SHORT).show();

                    } else {
                        passCodeView.setError(true);
                    }
                }

            }
        });
    }
    /**
     * OK moves on to the overlay settings check. Cancel only closes the dialog and leaves the user
     * on the PIN screen.
     */
    public void show_alert_to_check_overlay_permission() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Draw over other apps");
        alertDialog.setMessage("Enable Permission to draw this app over other apps");

        // positive button text and action
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkDrawOverlayPermission();
                    }

                });


        // negative button text and action
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }
    /**
     * Below Android M, or when the permission is already granted, nothing starts, so
     * onActivityResult is never reached.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent,REQUEST_CODE);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // After returning from overlay settings, the usage-access dialog appears only if the
        // permission is now granted. Otherwise nothing happens.
        if(requestCode == REQUEST_CODE){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Enable usage permission access settings");
                    alertDialog.setMessage("Enable this permission to get system usage access settings");

                    // positive button text and action
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /*******************Insert Into Sqlite So that in Future We Checked That All Req Done ******************/
                                    ed = sharedPreferences.edit();
                                    // Completion is marked in preferences and in the database
                                    // before the usage-access screen opens, so it counts as done
                                    // even if that screen is left without granting access.
                                    ed.putString("alldone","yes");
                                    ed.apply();
                                    ReusableClass.sDba.insertProcess("1");
                                    Log.e("All done","yes");
                                    Log.e("All done","yes");
                                    Log.e("All done","yes");
                                    Log.e("All done","yes");
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    startActivityForResult(intent,7);
                                }

                            });


                    // negative button text and action
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();

                }
            }
        }
        else if (requestCode ==7)
        {
                // Any return from the usage-access screen continues, whatever the result code,
                // because no permission is checked here.
                startActivity(new Intent(this, DrawGestureActivity.class).putExtra("writesettings", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));

        }

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 means the request has started and shows the dialog. Code 1 closes it and reads
        // the reply. Code 2 closes it and shows a fixed message in place of the service's error
        // text.
        switch(resultCode) {
            case 0:
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                break;
            case 1:
                progressDialog.dismiss();
                displayDatas(resultData);
                break;
            case 2:
                progressDialog.dismiss();
                resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(getApplicationContext(),"No internet connection try later",Toast.LENGTH_LONG).show();
                break;
        }
    }
    private void displayDatas(Bundle resultData) {
        String result;
        JSONObject status;
        String str,res;
        try {
            result = resultData.getString("result");
            // getString throws when "status" or "result" is missing. The catch below only prints
            // the trace and leaves the dialog closed.
            status = new JSONObject(result);

            str = status.getString("status");
            res = status.getString("result");

            if (str.equals("true")) {
                // The mode is still the one in force when the request was sent, so it tells which
                // sequence this reply completes.
                if (isCreatingNew.equalsIgnoreCase("reenterpass")) {

                    if (mobile.equalsIgnoreCase("")) {
                        startActivity(new Intent(PinActivity.this, SendOtpFbuser.class).putExtra("uid", uid).putExtra("fav",fav));
                    } else {
                        // setFlags replaces the earlier flags rather than adding to them. Only
                        // NEW_TASK and NO_ANIMATION apply to this launch.
                        startActivity(new Intent(PinActivity.this, UserCategory.class).putExtra("uid", uid).putExtra("fav","null").setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    }
                } else if (isCreatingNew.equalsIgnoreCase("reenterpin"))
                {
                   // Both SDK branches do the same work. Config.app_person picks which lock
                   // service is restarted, and ForegroundToastService is restarted with "service"
                   // set to "visible". Stopping before starting makes each service begin afresh.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                   {
                       if (Config.app_person.equalsIgnoreCase("Intex")) {
                           stopService(new Intent(this, GalleryLockServiceKT.class));
                           startService(new Intent(this, GalleryLockServiceKT.class));
                       }else {
                           stopService(new Intent(this, KitkatService.class));
                           startService(new Intent(this, KitkatService.class));
                       }
                    stopService(new Intent(this, ForegroundToastService.class));
                    startService(new Intent(this, ForegroundToastService.class).putExtra("service","visible"));
                    }
                    else
                    {
                       if (Config.app_person.equalsIgnoreCase("Intex")) {
                           stopService(new Intent(this, GalleryLockServiceKT.class));
                           startService(new Intent(this, GalleryLockServiceKT.class));
                       }
                       else {
                           stopService(new Intent(this, KitkatService.class));
                           startService(new Intent(this, KitkatService.class));
                       }
                        stopService(new Intent(this, ForegroundToastService.class));
                        startService(new Intent(this, ForegroundToastService.class).putExtra("service","visible"));
                    }
                    startActivity(new Intent(PinActivity.this, DrawGestureActivity.class).putExtra("option", "none").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            } else {
                // When status is not "true", the server's "result" text is shown as it is and the
                // screen stays on the PIN entry.
                Toast.makeText(getApplicationContext(),res,Toast.LENGTH_LONG).show();            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
