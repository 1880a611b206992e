/*
 * Signs a user in either with a typed username and password or through the Facebook SDK, sends the
 * credentials to the store API through DownloadService, and on success stores the returned user
 * and wallet record locally before moving on to the next screen. Both paths fill a request map and
 * call setAction, which starts the service with a DownloadResultReceiver so the reply comes back
 * to onReceiveResult and then to displayDatas. The shared fields loginWith, user and pass are set
 * before the request is sent and read when the reply arrives, so they must be assigned before
 * setAction runs. displayDatas branches on loginWith because the two login types return
 * differently shaped JSON. At start the activity also requests a batch of runtime permissions, and
 * it requires a second back press to exit.
 */
package com.jalrelix.store.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalrelix.store.lite.ReusableModel.Config;
import com.jalrelix.store.lite.ReusableModel.DownloadResultReceiver;
import com.jalrelix.store.lite.ReusableModel.DownloadService;
import com.jalrelix.store.lite.ReusableModel.JSONParser;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;
import com.jalrelix.store.lite.ReusableModel.SessionManager;
import com.jalrelix.store.lite.ReusableModel.dbadapter;
import com.jalrelix.store.lite.utils.WelcomeActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements DownloadResultReceiver.Receiver so the download service can post its result codes and
 * bundles back to this activity through onReceiveResult.
 */
public class LoginActivity extends AppCompatActivity implements DownloadResultReceiver.Receiver {
    Button btnlogin,btnfb;
    EditText edtuser,edtpass;
    /**
     * user and pass keep the typed credentials from checkUserInput until the reply arrives, when
     * displayDatas hands them to createLoginSession; mobile is filled only by the Facebook branch
     * of displayDatas.
     */
    String error, strres, mobile,user,pass;
    TextView txtloginstore, txtregister, txtlostpass;
    /**
     * fav keeps the favourite category of the last parsed user record and is forwarded to
     * SendOtpFbuser; isZapUser keeps that record's iszapuser value.
     */
    String fav,isZapUser;
    JSONParser jp;
    ProgressDialog pDialog;
    SessionManager sessionManager;
    LoginButton loginButton ;
    CallbackManager callbackManager ;
    /**
     * Either "zapstore" or "facebook", set just before each request is sent; displayDatas compares
     * it to pick the response parser, so it must be set before any result arrives.
     */
    private String loginWith;
    SharedPreferences selfieprefs;

    ProgressDialog progressDialog, prgdlg;
    /**
     * Preference file names paired with their keys; on a successful login AppLoginKey is set to
     * "Loggedin" and CurrentTimeKey receives the formatted login time.
     */
    public static final String AppLoginPrefs = "AppLoginPrefs";
    public static final String AppLoginKey = "AppLoginKey";
    public static final String AppInstalPrefs = "InstalledPrefs";
    public static final String AppInKey = "AppInstalledKey";
    public static final String FirstSignupPrefs = "FirstSignupPrefs";
    public static final String FirstSignupKey = "FirstSignupKey";
    public static final String CurrentTimePrefs = "CurrentTimePrefs";
    public static final String CurrentTimeKey = "CurrentTimeKey";
    /**
     * sharedpreferences is assigned twice in onCreate, first to AppLoginPrefs and then to
     * FirstSignupPrefs, so after onCreate it refers to FirstSignupPrefs.
     */
    SharedPreferences sharedpreferences,  sharedCurrentTimeKey;
    SharedPreferences.Editor  ed;

    /**
     * The request parameters most recently sent; the Facebook path also passes this map to
     * sessionManager.setFbData.
     */
    private HashMap<String, String> action;
    private Intent shareIntent;
    private VideoView videoView;
    DownloadResultReceiver receiver;
    GifImageView gifImageView;
   SharedPreferences LogSharedPrefs;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A first press sets the flag and shows a toast, and a posted Runnable clears the flag
        // after 2000 ms; only a second press inside that window reaches super and leaves. Presses
        // 1.5 s apart exit, presses 2.5 s apart just show the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces this thread's policy with one that detects nothing and allows network access,
        // so network calls on the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        sessionManager = new SessionManager(LoginActivity.this);
        // Clears any stored cookie so a visit to this screen starts without a previous session
        // cookie.
        sessionManager.setCookies(null);
        // The SDK is initialised and the CallbackManager created before setContentView inflates
        // the layout that holds the SDK's LoginButton.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);
        selfieprefs = getSharedPreferences("photo", Context.MODE_MULTI_PROCESS);
        sharedpreferences = getSharedPreferences(AppLoginPrefs, Context.MODE_MULTI_PROCESS);
        // The boolean result is ignored; the permission request, when made, completes later in
        // onRequestPermissionsResult.
        checkAndRequestPermissions();
        // FindView must run before SetFontType and the listener setup below, since both
        // dereference the view fields it assigns.
        FindView();
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/molight.otf");
        SetFontType(tf);

        // Profile, email and friend permissions asked of Facebook; the email read later comes from
        // this grant.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        btnfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The visible button forwards to the SDK LoginButton; the callback is registered
                // first so the login result launched by performClick reaches it.
                Fblogin();
                loginButton.performClick();
            }
        });
        findViewById(R.id.intro_info).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Shows the intro layout in a plain dialog whose only button dismisses it.
                View dialogLayout = LayoutInflater.from(LoginActivity.this).inflate(R.layout.acitivity_video_player, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setView(dialogLayout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog customAlertDialog = builder.create();
                customAlertDialog.show();
            }
        });


        jp = new JSONParser();
        progressDialog = new ProgressDialog(this);
        // Replaces the SessionManager created at the top of onCreate with one bound to the
        // application context; the earlier instance was used only to clear cookies.
        sessionManager = new SessionManager(getApplication());
        sharedpreferences = getSharedPreferences(FirstSignupPrefs, Context.MODE_PRIVATE);


        // Non-cancelable dialog shown only for the username and password path; it is dismissed on
        // an error result and on every outcome of that branch in displayDatas.
        prgdlg = new ProgressDialog(this);
        prgdlg.setMessage("Please wait..");
        prgdlg.setTitle("Logging in");
        prgdlg.setCancelable(false);

        // A second handle on the AppLoginPrefs file, used in displayDatas to write the logged-in
        // marker.
        LogSharedPrefs = getSharedPreferences(AppLoginPrefs, Context.MODE_PRIVATE);
        sharedCurrentTimeKey = getSharedPreferences(CurrentTimePrefs, Context.MODE_PRIVATE);

        txtregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone registration screen and finishes this one, so back from there
                // does not return here.
                startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
                finish();
            }
        });

        txtlostpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK combined with CLEAR_TASK removes this activity and the rest of its task
                // before the lost password screen appears.
                startActivity(new Intent(LoginActivity.this, LostPassword.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }
    /**
     * Creates the shared database adapter if needed and registers the Facebook login callback; on
     * success it asks the Graph API for the user's profile and sends those fields to the store API
     * as an fblogin action.
     */
    public void Fblogin()
    {
        // displayDatas writes the user row through ReusableClass.sDba, so the adapter must exist
        // before a Facebook reply arrives.
        if (ReusableClass.sDba == null) {
            ReusableClass.sDba = new dbadapter(this);
        }
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A "me" request for the logged-in user; its callback runs when the Graph response
                // is in.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.e("Response", response.toString());
                                action = new HashMap<>();
                                action.put("action", "fblogin");
                                // optString returns an empty string for a missing field instead of
                                // throwing, so a profile without an email still produces a
                                // request.
                                action.put("id", response.getJSONObject().optString("id"));
                                action.put("name", response.getJSONObject().optString("name"));
                                action.put("email", response.getJSONObject().optString("email"));
                                action.put("first_name", response.getJSONObject().optString("first_name"));
                                action.put("last_name", response.getJSONObject().optString("last_name"));
                                action.put("gender", response.getJSONObject().optString("gender"));
                                action.put("timezone", response.getJSONObject().optString("timezone"));
                                action.put("app_identity", Config.app_identity);
                                // loginWith is set before setAction so displayDatas parses the
                                // reply as the Facebook array format.
                                loginWith = "facebook";
                                sessionManager.setFbData(action);
                                setAction(action);
                            }
                        });

                Bundle parameters = new Bundle();
                // Lists exactly the fields read into the action map in the callback above.
                parameters.putString("fields", "id, name, email, first_name, last_name, gender, timezone");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancellation and errors are ignored; no message is shown and no request is sent.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

    }
    public void FindView() {
        txtloginstore = (TextView) findViewById(R.id.txtloginstore);
        txtregister = (TextView) findViewById(R.id.txtregister);
        txtlostpass = (TextView) findViewById(R.id.txtforgpass);
        edtuser = (EditText) findViewById(R.id.edtloguser);
        edtpass = (EditText) findViewById(R.id.edtlogpass);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        btnfb=(Button)findViewById(R.id.fblogin);
        loginButton=(LoginButton)findViewById(R.id.btnFaceb);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the CallbackManager is how the SDK delivers the login outcome
        // to the callback registered in Fblogin; without it onSuccess never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    public void SetFontType(Typeface tf) {
        txtloginstore.setTypeface(tf);
        txtregister.setTypeface(tf);
        txtlostpass.setTypeface(tf);
        edtuser.setTypeface(tf);
        edtpass.setTypeface(tf);
        btnlogin.setTypeface(tf);

    }
    /**
     * Its View parameter matches the signature Android uses for onClick handlers declared in a
     * layout.
     */
    public void checkUserInput(View v) {
        user = edtuser.getText().toString();
        pass = edtpass.getText().toString();
        // When the adapter already exists MyService is started; on first creation it is not.
        if (ReusableClass.sDba == null) {
            ReusableClass.sDba = new dbadapter(this);
        }
        else {
            Log.w("DB CREATED", "ALREADY");
            startService(new Intent(this, MyService.class));
        }
        // equalsIgnoreCase("") only matches an empty field, so a whitespace-only name or password
        // passes these checks and is sent.
        if (user.equalsIgnoreCase("")) {
            mesg("Please enter \"User name\" to proceed..");
        } else if (pass.equalsIgnoreCase("")) {
            mesg("Please enter \"Password\" to proceed..");
        }
        else {
             // The dialog is shown and loginWith set before the request goes out, so the reply can
             // dismiss it and be parsed as a single user object.
             prgdlg.show();
            loginWith="zapstore";
            action = new HashMap<>();
            action.put("action", "userlogin");
            action.put("username", user);
            action.put("password", pass);
            setAction(action);
        }
    }
    public void mesg(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }
    /**
     * Stores the map, builds a fresh receiver whose Handler is tied to the calling thread's
     * looper, and starts DownloadService with the API URL, the serializable map and request id
     * 101; each call creates a new receiver.
     */
    public void setAction(HashMap<String, String> action) {
        this.action=action;
        receiver = new DownloadResultReceiver(new Handler());
        receiver.setReceiver(this);

        Intent intent = new Intent(getApplicationContext(), DownloadService.class);

        /* Send optional extras to Download IntentService */
        intent.putExtra("url", Config.ZAPSTORE_API);
        intent.putExtra("action", action);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestId", 101);
        startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 1 carries a "result" string to parse; code 2 carries an error text in EXTRA_TEXT,
        // which is only logged after the dialog is dismissed, so the user sees no message; any
        // other code is ignored.
        switch (resultCode) {
            case 1:
                displayDatas(resultData);
                break;
            case 2:
                if (prgdlg != null)
                    prgdlg.dismiss();
                String error = resultData.getString(Intent.EXTRA_TEXT);
                Log.e("Error", error);
                Log.w("Error", error);
                Log.w("Error", error);
                break;
            default:
                break;
        }
    }
    private void displayDatas(Bundle resultData) {
        // Expects a reply like {"status":"true","result":{...,"wallet":{...}}}; getString on
        // "result" and "wallet" returns their JSON text, which is then parsed again as objects.
        if (loginWith.equalsIgnoreCase("zapstore")) {
            try {
                String result =resultData.getString("result");
                JSONObject status=new JSONObject(result);
                String str=status.getString("status");

                    // equals is exact, so only the text "true" counts; a JSON boolean true also
                    // reads as "true" through getString.
                    if (str.equals("true")) {
                    String res=status.getString("result");
                    JSONObject stat=new JSONObject(res);
                    String wallet=stat.getString("wallet");
                    JSONObject sWallet=new JSONObject(wallet);

                    // The old session is cleared before the logged-in marker is written and the
                    // new session created, so no earlier user's data survives the switch.
                    sessionManager.logoutUser();
                    ed = LogSharedPrefs.edit();
                    ed.putString(AppLoginKey, "Loggedin");
                    ed.commit();


                    sessionManager.createLoginSession(user, pass);
                    // Deleting before inserting leaves exactly one user row, the one just
                    // returned.
                    ReusableClass.sDba.deleteusers();
                    String uid = stat.optString("uid");
                    String name = stat.optString("username");
                    String email = stat.optString("email");
                    String password = stat.optString("password");
                    String mobile = stat.optString("phone");
                    fav = stat.optString("favourite_category");
                    String gender = stat.optString("gender");
                    String statuz = stat.optString("status");
                    String zapuser = stat.optString("iszapuser");
                    String available=sWallet.optString("Available-amount");
                    String requested=sWallet.optString("requested_amount");
                    String total=sWallet.optString("total");

                    stat.optString("added_timestamp");
                    ReusableClass.sDba.insertUsers(uid, name, password, email, mobile, fav, statuz,zapuser,available,requested,total,gender);
                     isZapUser=zapuser;
                    if (prgdlg != null)
                        prgdlg.dismiss();
                    // Formatting the current time, parsing it back and formatting again gives the
                    // same second-precision text as formatting once, in the device's default time
                    // zone.
                    SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    Calendar instance = Calendar.getInstance();
                    try {
                        Date d = dfDate.parse(dfDate.format(instance.getTime()));
                        String strDate = dfDate.format(d);
                        ed = sharedCurrentTimeKey.edit();
                        ed.putString(CurrentTimeKey, strDate);
                        ed.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    ReusableClass.sDba.getprocesscount();
                    // Routing after login: a caller that passed a "share" extra gets RESULT_OK
                    // with that text as "sharetext"; a user with an empty phone goes to
                    // SendOtpFbuser with uid and fav; anyone else goes to WelcomeActivity with the
                    // task cleared.
                    if (getIntent().hasExtra("share")) {
                        setResult(RESULT_OK, new Intent().putExtra("sharetext", getIntent().getStringExtra("share")));
                        finish();
                    } else if (mobile.equalsIgnoreCase("")) {
                        startActivity(new Intent(LoginActivity.this, SendOtpFbuser.class).putExtra("uid", uid).putExtra("fav", fav));
                    } else {
                        startActivity(new Intent(LoginActivity.this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                } else {
                    // For a status other than "true" the server's result text is shown as the
                    // message and the cookie is cleared.
                    if (prgdlg != null)
                        prgdlg.dismiss();
                    Toast.makeText(getApplicationContext(), status.optString("result"), Toast.LENGTH_LONG).show();
                    sessionManager.setCookies(null);
                }
            } catch (JSONException e) {
                // A malformed reply only dismisses the dialog; the user stays on this screen with
                // no message.
                if (prgdlg != null)
                    prgdlg.dismiss();
                e.printStackTrace();
            }
        }
        else if (loginWith.equalsIgnoreCase("facebook")) {
            // The Facebook reply must carry "result" as a JSON array of user objects; it is parsed
            // before the status is checked, so any reply whose result is not an array ends in the
            // JSONException handler.
            try
            {
                String result =resultData.getString("result");
                JSONObject status=new JSONObject(result);
                String str=status.getString("status");
                String res=status.getString("result");
                JSONArray users=new JSONArray(res);

                // When the status is not "true" nothing happens: no message and no navigation.
                if (str.equals("true")) {

                    String uid = null;
                    // Each element deletes the stored users and inserts itself, so after the loop
                    // only the last element is stored, and uid, mobile and fav used for routing
                    // come from it.
                    for (int i = 0; i < users.length(); i++)
                    {
                        sessionManager.setLoginwithfacebook(true);
                        JSONObject stat= users.getJSONObject(i);
                        String wallet=stat.getString("wallet");
                        JSONObject sWallet=new JSONObject(wallet);
                        ed = LogSharedPrefs.edit();
                        ed.putString(AppLoginKey, "Loggedin");
                        ed.commit();
                        ReusableClass.sDba.deleteusers();
                        uid = stat.optString("uid");
                        String name = stat.optString("username");
                        String email = stat.optString("email");
                        String password = stat.optString("password");
                        // Assigns the mobile field rather than a local, which the routing check
                        // below reads.
                        mobile = stat.optString("phone");
                        fav = stat.optString("favourite_category");
                        String statuz = stat.optString("status");
                        String zapuser = stat.optString("iszapuser");
                        String gender = stat.optString("gender");
                        stat.optString("added_timestamp");

                        String available=sWallet.optString("Available-amount");
                        String requested=sWallet.optString("requested_amount");
                        String total=sWallet.optString("total");
                        ReusableClass.sDba.insertUsers(uid, name, password, email, mobile, fav, statuz,zapuser,available,requested,total,gender);
                        isZapUser=zapuser;
                    }

                    SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    Calendar instance = Calendar.getInstance();
                    try {
                        Date d = dfDate.parse(dfDate.format(instance.getTime()));
                        String strDate = dfDate.format(d);
                        ed = sharedCurrentTimeKey.edit();
                        ed.putString(CurrentTimeKey, strDate);
                        ed.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Same routing as the username branch, using the values left by the last array
                    // element.
                    if (getIntent().hasExtra("share")) {
                        setResult(RESULT_OK, new Intent().putExtra("sharetext", getIntent().getStringExtra("share")));
                        finish();
                    } else if (mobile.equalsIgnoreCase("")) {
                        startActivity(new Intent(LoginActivity.this, SendOtpFbuser.class).putExtra("uid", uid).putExtra("fav", fav));
                    } else {
                        startActivity(new Intent(LoginActivity.this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Computes a SHA-1 digest of each signing certificate of this package and Base64-encodes it
     * with DEFAULT flags, which appends a line break; each resulting key hash is printed, logged
     * and shown in a dialog.
     */
    private void getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                System.out.println("HASH  " + keyHash);
                showSignedHashKey(keyHash);
                Log.e("Hash key", keyHash);
                Log.e("Hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }


    /**
     * Shows the hash in a dialog whose OK button copies it to the clipboard as plain text labelled
     * "Key" before dismissing.
     */
    public void showSignedHashKey(final String hashKey) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Note Signed Hash Key");
        adb.setMessage(hashKey);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Key", hashKey);
                clipboard.setPrimaryClip(clip);
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Below API 23 it returns true without checking; from API 23 it returns true only when every
     * listed permission is granted and false otherwise, whether or not a request was made.
     */
    private boolean checkAndRequestPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if ((checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ||      (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                ||      (checkSelfPermission(android.Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.USE_FINGERPRINT)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.WRITE_SETTINGS)!= PackageManager.PERMISSION_GRANTED)

                    ||  (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)

                ||   (checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED)
                ||  (checkSelfPermission(android.Manifest.permission.READ_CONTACTS)  != PackageManager.PERMISSION_GRANTED)
                    ||  (checkSelfPermission(android.Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED)
                    ) {
                // When a rationale would be shown for one of these, no request is made
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                }
                else {
                    // This check stands alone, so its result does not affect the chain below that
                    // decides whether the request is sent.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
                    }
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_SMS)) {
                    }
                    else if (shouldShowRequestPermissionRationale(android.Manifest.permission.RECEIVE_SMS)) {
                    }
                    else if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS)) {
                    }
                    else if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                    }
                    else {
                        // Request code 0 is the one onRequestPermissionsResult handles; the answer
                        // arrives there asynchronously.
                        requestPermissions(new String[]{android.Manifest.permission.USE_FINGERPRINT,
                                        android.Manifest.permission.WRITE_SETTINGS,android.Manifest.permission.INTERNET,
                                android.Manifest.permission.PACKAGE_USAGE_STATS,
                                        android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_SMS,
                                        android.Manifest.permission.RECEIVE_SMS,
                                        android.Manifest.permission.READ_PHONE_STATE,
                                        android.Manifest.permission.READ_CONTACTS,
                                        android.Manifest.permission.WRITE_CONTACTS,

                                        }
                                , 0);
                    }
                }
                return false;
            }

        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 0:
                // Only the first entry is checked, matching the first permission in the request
                // array; an empty result array, as when the request is interrupted, also shows the
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "No permission for contacts", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
