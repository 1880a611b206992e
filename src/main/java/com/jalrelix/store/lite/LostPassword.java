/*
 * Runs a two-step password reset for an account named by user name. signup sends a forgotpassword
 * request; when the reply's status is "true", the reply's result text is saved in the LOTPprefs
 * file as the expected OTP, and the screen swaps from the user-name layout to the OTP layout. The
 * OTP button then checks the typed OTP against that saved value and validates the new password
 * pair. After that, userpasswordchange sends a changeforgotpassword request that carries the user
 * name from step one. Both requests go through setAction to DownloadService, which reports back to
 * onReceiveResult, and the option field tells displayDatas which reply it is parsing.
 */
package com.jalrelix.store.lite;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.notification.SmsBroadcastReceiver;
import com.jalrelix.store.lite.notification.SmsListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LostPassword extends ActionBarActivity implements DownloadResultReceiver.Receiver {

    ProgressDialog progressDialog;
    SessionManager sessionManager;
    LinearLayout lostpasslay,otplayout;
    EditText edtlostuser,edtlostotp,edtlostnewpassword,edtlostconfpass;
    /**
     * user is only set by signup and is reused by userpasswordchange, so the change request
     * carries the right user name only after step one has run; pass and cpass are read again on
     * every OTP-button click.
     */
    String user,pass,cpass;
    TextView txtlogin,createstore,txtlostpasstitle;
    String emailID,mobile,favcat,refer,uid,password,error,strres,option,email,zapuser,username,gendermf;
    DownloadResultReceiver receiver;
    SharedPreferences sharedpreferences;
    /**
     * Parameter map of the most recent request; it is replaced by a new map for each request and
     * handed to DownloadService as an intent extra.
     */
    HashMap<String, String> action;
    public static final String AppSignupPrefs = "SignupPrefs";
    public static final String AppSignupKey = "AppSignupKey";
    SharedPreferences.Editor ed;
    SharedPreferences lostOtpPrefs;
    Button btnlostotp,btnlostsubmit;

    //Fills the OTP field with the stored OTP when an SMS arrives
    BroadcastReceiver smsReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other broadcast action is ignored.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                String otps = lostOtpPrefs.getString("otp", "");
                edtlostotp.setText(otps);
            }
        }
    };

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_password);

        sessionManager=new SessionManager(getApplication());
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        if(toolbar!=null)
        {
            setSupportActionBar(toolbar);
        }

        findViews();

        progressDialog=new ProgressDialog(this);
        sharedpreferences = getSharedPreferences(AppSignupPrefs, Context.MODE_PRIVATE);
        // This file holds the single "otp" entry that displayDatas writes after a successful
        // forgotpassword reply; the OTP button and smsReceived read it.
        lostOtpPrefs=getSharedPreferences("LOTPprefs",Context.MODE_PRIVATE);
        Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/molight.otf");

        txtlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns to the login screen, asking for the existing task to be cleared and for
                // no transition animation.
                startActivity(new Intent().setClass(LostPassword.this,LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });

        btnlostotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored OTP is read again on each click, so a newer forgotpassword reply
                // changes the value compared here.
                String eotp = lostOtpPrefs.getString("otp", "");
                pass=edtlostnewpassword.getText().toString();
                cpass=edtlostconfpass.getText().toString();

                // Checks run in order and only the first failure is shown. The OTP is trimmed and
                // compared ignoring case, but the passwords are not trimmed. For example, a new
                // password "abc12" fails the six-character rule with its message, even when the
                // confirmation matches.
                if (!eotp.equalsIgnoreCase(edtlostotp.getText().toString().trim())) {
                    Toast.makeText(LostPassword.this, "Please enter an valid OTP sent to you.", Toast.LENGTH_SHORT).show();
                }
                else if(pass.equalsIgnoreCase(""))
                {
                    mesg("Please enter \"New Password\" to Proceed..");
                }
                else if(cpass.equalsIgnoreCase(""))
                {
                    mesg("Please enter \"Confirm Password\" to Proceed..");
                }
                else if(pass.length()<6)
                {
                    mesg("\"Password\" must contain atleast six characters..");
                }
                else if(cpass.length()<6)
                {
                    mesg("\"Confirm Password\" must contain atleast six characters..");
                }
                else if(!pass.equals(cpass))
                {
                    mesg("Passwords does not match. Please enter same passwords..");
                }
                else {
                    userpasswordchange();
                }
            }
        });



        // Registers a static listener on SmsBroadcastReceiver, so any message text it forwards
        // overwrites the OTP field directly, whereas smsReceived copies the stored OTP.
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                edtlostotp.setText(messageText);
            }
        });

    }

    /**
     * Sets option before sending so that displayDatas parses the reply as a password change. The
     * OTP sent is the trimmed field text that has just been validated.
     */
    public void userpasswordchange()
    {
        option="changepassword";
        action=new HashMap<String, String>();
        action.put("action","changeforgotpassword");
        action.put("password",pass);
        action.put("username",user);
        action.put("otp",edtlostotp.getText().toString().trim());
        setAction(action);
    }

    /**
     * Reads the user name and, if it is not empty, sends the forgotpassword request; option is set
     * first so that the reply takes the OTP-storing branch of displayDatas.
     */
    public void signup(View v)
    {
        user=edtlostuser.getText().toString();
        if(user.equalsIgnoreCase(""))
        {
            mesg("Please enter \"User Name\" to proceed..");
        }
        else
        {
            option="forgotpassword";
            action=new HashMap<String, String>();
            action.put("action","forgotpassword");
            action.put("username",user);
            setAction(action);
        }
    }

    //To show mesage in toast
    public void mesg(String msg)
    {
        Toast.makeText(LostPassword.this, msg, Toast.LENGTH_SHORT).show();
    }

    //Set Action
    public void setAction(HashMap<String,String> action) {
        // Each call makes a new DownloadResultReceiver with a Handler bound to the calling thread,
        // so updates reach onReceiveResult there. The HashMap is Serializable and travels as an
        // intent extra alongside the API URL from Config.
        this.action = action;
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
    protected void onResume() {
        super.onResume();
    }


    //To intialise
    public void findViews()
    {
        edtlostuser=(EditText)findViewById(R.id.edtlostuser);
        edtlostotp=(EditText)findViewById(R.id.edtlostotp);
        edtlostnewpassword=(EditText)findViewById(R.id.edtlostnewpassword);
        edtlostconfpass=(EditText)findViewById(R.id.edtlostconfpass);
        txtlogin=(TextView)findViewById(R.id.txtlogin);
        lostpasslay=(LinearLayout)findViewById(R.id.lostpasslay);
        otplayout=(LinearLayout)findViewById(R.id.otplayout);
        btnlostotp=(Button)findViewById(R.id.btnlostotp);
        btnlostsubmit=(Button)findViewById(R.id.btnlostsubmit);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 shows the progress dialog, code 1 hides it and parses the reply, code 2 hides it
        // and reports a failure; any other code is ignored.
        switch (resultCode){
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
                String error = resultData.getString(Intent.EXTRA_TEXT);

                if (resultData != null)
                {
                    // Every extra of the failed result is written to the error log before the user
                    // sees a message.
                    for (String key : resultData.keySet()) {
                        Object value = resultData.get(key);
                        Log.e("Key", key);
                        Log.e("Value", value.toString());
                    }
                }

                Log.e("Error",error);
                Log.e("Error",error);
                Log.e("Error",error);

                // Whatever the failure was, the user is told only that there is no internet
                // connection.
                Toast.makeText(getApplicationContext(),"No internet connection try later", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    //Display data from service
    private void displayDatas(Bundle resultData) {

        try {
            // option holds the kind of request sent last, and that decides which parser handles
            // this reply.
            if(option.equalsIgnoreCase("changepassword"))
            {
                // The reply must be a JSON object with string fields status and result; if either
                // is missing, a JSONException is thrown, printed in the catch below, and the
                // screen stays as it was.
                String result = resultData.getString("result");
                JSONObject status=new JSONObject(result);
                String str=status.getString("status");
                final String res=status.getString("result");

                // Success needs status to be exactly the string "true", compared case-sensitively.
                if(str.equals("true"))
                {
                    lostpasslay.setVisibility(View.VISIBLE);
                    otplayout.setVisibility(View.GONE);
                    edtlostotp.setText("");

                    Toast.makeText(getApplicationContext(), "Password updated Successfully..!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LostPassword.this, LoginActivity.class));
                    finish();
                }
                else {
                    Log.e("Result", result);
                    Log.e("Result", result);
                    Toast.makeText(getApplicationContext(), "Registration failed.Please try after sometime..!", Toast.LENGTH_LONG).show();
                    // On a failed change, the session's cookies are reset to null through
                    // SessionManager.
                    sessionManager.setCookies(null);

                }
            }
            else if(option.equalsIgnoreCase("forgotpassword"))
            {
                String result = resultData.getString("result");
                JSONObject status=new JSONObject(result);
                String str=status.getString("status");
                final String res=status.getString("result");

                if(str.equals("true")) {
                    lostpasslay.setVisibility(View.GONE);
                    otplayout.setVisibility(View.VISIBLE);

                    // commit writes synchronously, so the new OTP is saved before the user can
                    // press the OTP button against it.
                    ed = lostOtpPrefs.edit();
                    ed.putString("otp", res);
                    ed.commit();

                }
                else
                    Toast.makeText(this,res,Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException ex) {
            // A malformed reply only prints a stack trace; no message reaches the user.
            ex.printStackTrace();
        }
    }
}
