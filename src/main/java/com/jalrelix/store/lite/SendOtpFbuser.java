/*
 * Lets a user add a mobile number and confirm it with a one-time code sent by the backend. Tapping
 * the number button saves the number in the local database and sends a "sendfbotp" request through
 * DownloadService. Replies arrive in onReceiveResult and are parsed in displayDatas, which uses
 * the shared field option to tell which request the reply belongs to. A successful OTP reply swaps
 * the screen to code entry and stores the code in "OTPprefs". A matching code then sends
 * "update_mobile"; success records the current time and opens MainActivity.
 */
package com.jalrelix.store.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.notification.SmsBroadcastReceiver;
import com.jalrelix.store.lite.notification.SmsListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOtpFbuser extends Activity implements DownloadResultReceiver.Receiver {

    EditText edtotp,edtmobile;
    Button btnotp,btnmobile;
    DownloadResultReceiver receiver;
    HashMap<String, String> action;
    ProgressDialog progressDialog;
    String user,pass,email;
    String sUid,fav;
    SessionManager sessionManager;
    /**
     * mobile is set by the number button and reused by UpdateMobile. option must be set before
     * setAction so displayDatas picks the right parsing branch.
     */
    String mobile,option;
    SharedPreferences.Editor ed;
    TextView txtenterotp,txtsitback,txtentermobile;
    /**
     * Three preference files: the stored OTP, the confirmation timestamp, and the first-signup
     * file.
     */
    SharedPreferences otpPrefs,sharedpreferences,sharedCurrentTimeKey;
    public static final String CurrentTimeKey = "CurrentTimeKey";
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    public static final String FirstSignupKey = "FirstSignupKey";
    public static final String FirstSignupPrefs = "FirstSignupPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces this thread's policy with one that permits network calls on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_send_otp_fbuser);
        // Must run before setTypeFace and before the listeners are attached, since both
        // dereference the view fields it fills.
        FindViews();

        // uid and fav are sent with update_mobile and forwarded to MainActivity; without extras
        // they stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sUid = extras.getString("uid");
            fav = extras.getString("fav");
        }

        // Session Manager
        sessionManager = new SessionManager(getApplicationContext());

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/molight.otf");

        otpPrefs = getSharedPreferences("OTPprefs", MODE_PRIVATE);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, MODE_PRIVATE);
        sharedpreferences = getSharedPreferences(FirstSignupPrefs, MODE_PRIVATE);
        setTypeFace(tf);

        ArrayList<HashMap<String,String>> userdet;
        // getuserdetails must return at least one row, because get(0) throws on an empty list.
        userdet=ReusableClass.sDba.getuserdetails();

        progressDialog = new ProgressDialog(this);
        user = userdet.get(0).get("Name");
        pass = userdet.get(0).get("Password");
        email = userdet.get(0).get("Email");

        btnotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String etotp = edtotp.getText().toString();
                // The stored code is the one saved from the sendfbotp reply. "" is the default
                // before any code has been saved. The comparison ignores case.
                String prefotp = otpPrefs.getString("otp", "");

                if ((etotp.equalsIgnoreCase(prefotp)))
                {
                    UpdateMobile();
                } else {
                    Toast.makeText(SendOtpFbuser.this, "Please enter the same \"OTP\" sent to you..!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = edtmobile.getText().toString();
                // Input shorter than 10 characters is rejected: "98765" (5 characters) shows the
                // error, while "9876543210" proceeds.
                if ((mobile.length() < 10))
                {
                    mesg("Please enter \"Valid Mobile Number\" to proceed..");
                } else if (mobile.equalsIgnoreCase(""))
                {
                    mesg("Please enter \"Mobile Number\" to proceed..");
                } else
                {
                    ArrayList<HashMap<String, String>> userdet;
                    userdet = ReusableClass.sDba.getuserdetails();
                    // The number is written to the local user row before the server has confirmed
                    // it.
                    String uid = userdet.get(0).get("uid");
                    ReusableClass.sDba.updatemobileno(mobile,uid);
                    // Marks the pending reply as an OTP reply, so displayDatas reads its "otp"
                    // field.
                    option = "otp";
                    action = new HashMap<String, String>();
                    action.put("action", "sendfbotp");
                    action.put("phone", mobile);
                    setAction(action);
                }
            }
        });

        // Fills the OTP field from the received SMS
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // The whole SMS body is placed in the field, so the comparison in the OTP button
                // only succeeds if the message text equals the stored code.
                edtotp.setText(messageText);
            }
        });

    }

    public void mesg(String msg) {
        Toast.makeText(SendOtpFbuser.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only called after the typed code matches the stored one. It sends the number from the
     * earlier number-button click together with the typed code.
     */
    public void UpdateMobile() {
        option="updatemobile";
        action = new HashMap<String, String>();
        action.put("action", "update_mobile");
        action.put("uid", sUid);
        action.put("phone", mobile);
        action.put("otp", edtotp.getText().toString());
        setAction(action);
    }

    public void FindViews()
    {
        btnmobile=(Button)findViewById(R.id.btnsavemobile);
        btnotp = (Button) findViewById(R.id.btnshareotp);
        edtmobile=(EditText)findViewById(R.id.edtmobileno);
        edtotp = (EditText) findViewById(R.id.edtshareotp);
        txtenterotp = (TextView) findViewById(R.id.txtenterOTP);
        txtsitback = (TextView) findViewById(R.id.sitbackotptxt);
        txtentermobile = (TextView) findViewById(R.id.txtentermobile);
    }

    public void setTypeFace ( Typeface tf){
        btnmobile.setTypeface(tf);
        btnotp.setTypeface(tf);
        edtmobile.setTypeface(tf);
        edtotp.setTypeface(tf);
        txtenterotp.setTypeface(tf);
        txtsitback.setTypeface(tf);
        txtentermobile.setTypeface(tf);

    }

    /**
     * Each call creates a new receiver on a main-thread Handler, so result callbacks run on the UI
     * thread. The HashMap goes into the intent as a Serializable extra, with the fixed request id
     * 101.
     */
    public void setAction(HashMap<String, String> action) {
        this.action=action;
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
        // 0 means the request is running and shows the dialog. 1 means it finished and its data is
        // parsed. 2 means it failed. Any other code is ignored.
        switch (resultCode) {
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
                Toast.makeText(getApplicationContext(), "No internet connection try later", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The reply's "result" string must be a JSON object whose "status" is the string "true" for
     * success. A JSONException is only printed, leaving the screen as it was.
     */
    private void displayDatas(Bundle resultData) {

        try {
            if (option.equalsIgnoreCase("updatemobile")) {
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String statusValue = status.getString("status");
                // getString throws when "result" is absent, so a reply without it falls through to
                // the catch below.
                String res = status.getString("result");
                if (statusValue.equals("true")) {
                    mesg(res);

                    sharedpreferences.getString(FirstSignupKey, "");
                    // Formatting and reparsing the current time gives a string at one-second
                    // precision in the pattern day/month/year hour:minute:second.
                    SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    try {
                        Date d = dfDate.parse(dfDate.format(cal.getTime()));
                        String strDate = dfDate.format(d);
                        ed = sharedCurrentTimeKey.edit();
                        ed.putString(SendOtpFbuser.CurrentTimeKey, strDate);
                        // commit writes synchronously, so the timestamp is on disk before
                        // MainActivity starts.
                        ed.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    startActivity(new Intent(SendOtpFbuser.this, MainActivity.class).putExtra("uid", sUid).putExtra("fav",fav));
                } else {
                    mesg(res);
                }

            } else if (option.equalsIgnoreCase("otp")) {
                String result = resultData.getString("result");
                JSONObject status = new JSONObject(result);
                String statusValue = status.getString("status");
                // optString yields "" when the reply has no "otp" key. In that case "" is stored
                // and must be matched.
                String res = status.optString("otp");
                if (statusValue.equals("true")) {
                    // Hides the number-entry views and shows the code-entry views. The number text
                    // is cleared, but the mobile field keeps its value for UpdateMobile.
                    txtentermobile.setVisibility(View.GONE);
                    txtsitback.setVisibility(View.VISIBLE);
                    txtenterotp.setVisibility(View.VISIBLE);
                    btnotp.setVisibility(View.VISIBLE);
                    edtotp.setVisibility(View.VISIBLE);

                    btnmobile.setVisibility(View.GONE);
                    edtmobile.setVisibility(View.GONE);
                    edtmobile.setText("");

                    ed = otpPrefs.edit();
                    ed.putString("otp", res);
                    ed.commit();
                } else {
                    // Any status other than "true" is reported to the user as an
                    // already-registered number.
                    Toast.makeText(SendOtpFbuser.this, "\"Phone Number\" already exists.Please enter another number..!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
