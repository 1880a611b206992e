/*
 * Signs a user in by phone number and, for a new account, collects gender and a referral code. The
 * submit button sends a "phoneexist" request through setAction, which starts DownloadService with
 * a result receiver. Replies come back to onReceiveResult, and displayDatas reads them according
 * to myOption, which each sender sets to "Phone" or "Gender" before sending. A phone reply whose
 * data holds "extract_" stores the user id in the session and swaps the phone layout for the
 * gender layout. A reply holding a user array replaces the local user row and opens
 * WelcomeActivity.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLoginActivity extends Activity implements DownloadResultReceiver.Receiver {
    Button btnsubmit,btnupdategen;
    EditText edtphone,edtrefer;
    LinearLayout phonelay,genderlay,malelay,femalelay;
    RadioButton rbMale,rbFemale;
    HashMap<String,String> action;
    DownloadResultReceiver receiver;
    ProgressDialog prgdlg;
    /**
     * myOption records which request was sent last, so that displayDatas knows how to read the
     * next reply; mGender keeps its last value between clicks.
     */
    String myOption,mobile, mGender,isZapUser;
    ProgressDialog progressDialog;
    public static final String AppLoginPrefs = "AppLoginPrefs";
    public static final String AppLoginKey = "AppLoginKey";
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    public static final String CurrentTimeKey = "CurrentTimeKey";
    public static final String FirstSignupPrefs = "FirstSignupPrefs";
    public static final String FirstSignupKey = "FirstSignupKey";
    SessionManager sessionManager;
    SharedPreferences LogSharedPrefs,sharedCurrentTimeKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp_fbuser);
        sessionManager = new SessionManager(getApplication());
        // The database adapter is a static shared by the whole app and is created only once.
        // PinActivity reads it directly, without a null check.
        if (ReusableClass.sDba == null) {
            ReusableClass.sDba = new dbadapter(this);
        }
        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, MODE_PRIVATE);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, MODE_PRIVATE);
        FindViews();
        btnsubmit.setText("Proceed");
        progressDialog = new ProgressDialog(this);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edtphone.getText().toString();
                 // Only the length is checked, so any ten or more characters pass, digits or not.
                 // "12345" gets the second message and an empty field gets the first.
                 if (phone.equalsIgnoreCase("")) {
                    ShowMsg("Please enter \"Mobile Number\" to proceed..!");
                }
                 else if (phone.length()<10) {
                    ShowMsg("Please enter \"Valid Mobile Number\" to proceed..");
                } else {
                     progressDialog.setTitle("Logging in..");
                     progressDialog.setMessage("Loading...");
                     progressDialog.show();
                    // myOption has to be set before setAction, because the reply may arrive on the
                    // main thread at any later point and is read according to this value.
                    myOption = "Phone";
                    action = new HashMap<>();
                    action.put("action", "phoneexist");
                    action.put("phone", phone);
                    setAction(action);
                }
            }
        });
        malelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMsg("Clicked \"Male\"..");
                // Both branches end with male checked and female unchecked. The listeners clear
                // the other button themselves rather than rely on a radio group.
                if (rbFemale.isChecked()) {
                    rbMale.setChecked(true);
                    rbFemale.setChecked(false);
                } else {
                    rbMale.setChecked(true);
                }

            }
        });
        // Mirrors the male row: female ends checked and male unchecked, whatever the state was
        // before.
        femalelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbMale.isChecked()) {
                    rbMale.setChecked(false);
                    rbFemale.setChecked(true);
                } else {
                    rbFemale.setChecked(true);
                }
                ShowMsg("Clicked \"Female\"..");
            }
        });
        btnupdategen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither button is checked, mGender keeps its earlier value, which is null
                // until a row has been tapped, and that value is sent as it is.
                if (rbMale.isChecked()) {
                    mGender = "Male";
                } else if (rbFemale.isChecked()) {
                    mGender = "Female";
                }
                String refer = edtrefer.getText().toString();
                genderselect(mGender, refer);
            }
        });
    }

    /**
     * Builds the "genderupdate" request. The id comes from the session, where the "extract_"
     * branch of a phone reply stored it, so this step only makes sense after the phone step. The
     * referral text travels as "unique_id".
     */
    public void genderselect(String gender, String refer) {
        myOption = "Gender";
        action = new HashMap<>();
        action.put("action", "genderupdate");
        action.put("id", sessionManager.getKeyUserid());
        action.put("gender", gender);
        action.put("unique_id", refer);
        action.put("appstatus", "installed");
        setAction(action);
    }

    /**
     * Each call makes a new receiver whose Handler is bound to the calling thread, so
     * onReceiveResult runs on the UI thread. The request id is always 101.
     */
    public void setAction(HashMap<String, String> action) {
        this.action = action;

        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);
        Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    public void ShowMsg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run before any listener is attached, because onCreate dereferences these fields right
     * after this call.
     */
    public void FindViews() {
        btnsubmit = (Button) findViewById(R.id.btnsavemobile);
        edtphone = (EditText) findViewById(R.id.edtmobileno);
        phonelay = (LinearLayout) findViewById(R.id.Phonelayout);
        genderlay = (LinearLayout) findViewById(R.id.GenderLayout);
        malelay = (LinearLayout) findViewById(R.id.MaleLay);
        femalelay = (LinearLayout) findViewById(R.id.FemaleLay);
        rbMale = (RadioButton) findViewById(R.id.radioMale);
        rbFemale = (RadioButton) findViewById(R.id.radioFemale);
        btnupdategen = (Button) findViewById(R.id.btnsubmit);
        edtrefer= (EditText) findViewById(R.id.referralCode);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 is ignored, 1 carries the reply and 2 carries an error text in EXTRA_TEXT. Any
        // other code is dropped.
        switch (resultCode) {
            case 0:
                break;
            case 1:
                displayDatas(resultData);
                break;
            case 2:
                progressDialog.dismiss();
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                break;
        }
    }


    private void displayDatas(Bundle resultData) {
        String result,str,data;
        JSONObject jsono;
        try {
            // Both senders set myOption before sending, so it is non-null whenever a reply arrives
            // here.
            if (myOption.equalsIgnoreCase("Phone"))
            {
                result = resultData.getString("result");
                JSONObject stat = new JSONObject(result);
                str = stat.getString("status");
                // getString throws when "status" is missing, and the catch at the end handles
                // that. optString instead yields "" when "data" is absent.
                data = stat.optString("data");
                if (str.equalsIgnoreCase("true")) {
                    // The logged-in flag is saved as soon as status is "true", before it is known
                    // whether the account still needs the gender step.
                    SharedPreferences.Editor ed = LogSharedPrefs.edit();
                    ed.putString(AppLoginKey, "Loggedin");
                    ed.apply();
                    mobile = edtphone.getText().toString();

                    // For example, data "extract_42" gives user id "42". contains matches the
                    // marker anywhere, and replace removes every occurrence of it.
                    if (data.contains("extract_")) {
                        String userId = data.replace("extract_", "");
                        Log.e("uids",userId);
                        sessionManager.setKeyUserid(userId);
                        phonelay.setVisibility(View.GONE);
                        genderlay.setVisibility(View.VISIBLE);

                    } else {
                        // Each element first deletes every stored user and then inserts itself, so
                        // after the loop only the last element remains and isZapUser holds its
                        // value. An empty array still opens WelcomeActivity.
                        JSONArray users = new JSONArray(data);

                        for (int g = 0; g < users.length(); g++) {
                            jsono = users.getJSONObject(g);

                            sessionManager.createLoginSession(edtphone.getText().toString(), "");
                            ReusableClass.sDba.deleteusers();
                            String uid = jsono.optString("uid");
                            String name = jsono.optString("username");
                            String email = jsono.optString("email");
                            String password = jsono.optString("password");
                            String mobile = jsono.optString("phone");
                            String fav = jsono.optString("favourite_category");
                            String gender = jsono.optString("gender");
                            String statuz = jsono.optString("status");
                            String zapuser = jsono.optString("iszapuser");
                            String referalCode = jsono.optString("unique_id");
                            jsono.optString("added_timestamp");

                            ReusableClass.sDba.insertUsers(uid, name, password, email, mobile, fav, statuz,zapuser, "", referalCode, "", gender);
                            isZapUser = zapuser;

                        }
                        startActivity(new Intent(PhoneLoginActivity.this, WelcomeActivity.class));

                    }
                    /*************** Get Current Time Stamp ******************/
                    if (progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // The current time is formatted, parsed back and formatted again, which gives
                    // the same "dd/MM/yyyy HH:mm:ss" text. commit writes it at once under
                    // CurrentTimeKey.
                    SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Calendar instance = Calendar.getInstance();
                    String strDate = null;
                    try {
                        Date d = dfDate.parse(dfDate.format(instance.getTime()));
                        strDate = dfDate.format(d);
                        ed = sharedCurrentTimeKey.edit();
                        ed.putString(CurrentTimeKey, strDate);
                        ed.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ShowMsg("User Logged in successfully..!");
                } else {
                    ShowMsg("Something went wrong.Please try after sometime.");
                }
                // The dialog is dismissed on the failure path too, so it never stays up after a
                // phone reply has been handled.
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }

            }

            else if (myOption.equalsIgnoreCase("Gender"))
            {
                result = resultData.getString("result");
                JSONObject stat = new JSONObject(result);
                str = stat.getString("status");
                // A gender reply carries its users under "result" rather than "data". getString
                // throws if the key is missing.
                data = stat.getString("result");
                if (str.equalsIgnoreCase("true")) {
                    JSONArray users = new JSONArray(data);

                    // Because the toast and startActivity sit inside the loop, an array with n
                    // users opens WelcomeActivity n times, while the table ends with only the last
                    // user.
                    for (int g = 0; g < users.length(); g++) {
                        jsono = users.getJSONObject(g);

                        sessionManager.createLoginSession(edtphone.getText().toString(), "");
                        ReusableClass.sDba.deleteusers();
                        String uid = jsono.optString("uid");
                        String name = jsono.optString("username");
                        String email = jsono.optString("email");
                        String password = jsono.optString("password");
                        String mobile = jsono.optString("phone");
                        String fav = jsono.optString("favourite_category");
                        String gender = jsono.optString("gender");
                        String statuz = jsono.optString("status");
                        String zapuser = jsono.optString("iszapuser");
                        String referalCode = jsono.optString("unique_id");
                        jsono.optString("added_timestamp");
                        ReusableClass.sDba.insertUsers(uid, name, password, email, mobile, fav, statuz,zapuser, "", referalCode, "", gender);
                        isZapUser = zapuser;
                        ShowMsg("User Registered successfully..!");
                        startActivity(new Intent(PhoneLoginActivity.this, WelcomeActivity.class));

                    }
                } else {
                    ShowMsg("Something went wrong.Please try after sometime.");
                }
            }
        }
        catch (Exception ex)
        {
           // Any failure, such as bad JSON, a missing key or a null field, only closes the dialog
           // and prints the trace. The user sees no message.
           if (progressDialog!=null){
                progressDialog.dismiss();
            }
            ex.printStackTrace();
        }
    }
    /**
     * Returns the first run of consecutive digits in the string: "ab12c34" gives "12", and "+91
     * 987" gives "91". A null or empty input, or one with no digits, returns "".
     */
    public static String extractNumber(final  String str) {

        if(str == null || str.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for(char c : str.toCharArray()){
            if(Character.isDigit(c)){
                sb.append(c);
                found = true;
            } else if(found){
                // If we already found a digit before and this char is not a digit, stop looking further
                break;
            }
        }

        return sb.toString();
    }
}
