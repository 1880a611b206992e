/*
 * Screen that lists installed apps in a grid, each row with a lock toggle. onCreate wires the grid
 * and runs the listallapps task. That task shows a progress dialog, builds DataModel rows on a
 * worker thread, and binds them to CustomListAdapter when it finishes. Tapping a row's lock icon
 * flips its state in two places: the "AppLocked" preferences, as "1" or "0" per package, and the
 * ReusableClass.sDba lock table. getView picks each row's icon from the database count. Back
 * navigates to HomeApplockActivity.
 */
package com.jalrelix.store.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.LockScreen.ForegroundToastService;
import com.jalrelix.store.lite.ReusableModel.CustomAdapter;
import com.jalrelix.store.lite.ReusableModel.DataModel;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppLockActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    HashMap<String, String> applist;
    PackageManager packageManager;
    List<PackageInfo> packageList1;
    GridView apkList;
    ArrayList<HashMap<String, String>> SavedDetails;
    ArrayList<HashMap<String, Drawable>> ImgSavedDetails;
    HashMap<String, Drawable> myicons;
    ArrayList<DataModel> dataModels;
    /**
     * Opened in onCreate with MODE_MULTI_PROCESS; the adapter holds its own handle to the same
     * preferences file.
     */
    SharedPreferences lockshare;
    SharedPreferences.Editor edit;
    private static CustomAdapter adapter;
    String mLocker;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the loading task.
     */
    private ProgressDialog pd;
    CustomListAdapter customadapter;

    /**
     * super.onBackPressed is not called, so back always goes through this intent instead of the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing HomeApplockActivity forward and finishes the activities
        // above it.
        startActivity(new Intent(this,HomeApplockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        packageManager = getPackageManager();
        SavedDetails = new ArrayList<HashMap<String, String>>();
        myicons = new HashMap<String, Drawable>();
        dataModels=new ArrayList<>();
        lockshare = getSharedPreferences("AppLocked",Context.MODE_MULTI_PROCESS);
        packageList1 = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        // Starts empty here; the background task rebuilds it.
        packageList1 = new ArrayList<PackageInfo>();
        apkList = (GridView) findViewById(R.id.listapps);
        apkList.setOnItemClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
      // Package scanning and icon conversion run off the main thread; the dialog blocks the screen
      // meanwhile.
      new listallapps().execute();
    }
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // FLAG_SYSTEM is bit 0x1, so for example flags 0x81 give 0x81 & 0x1 = 1 and the result is
        // true.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView lockIcon=(ImageView)findViewById(R.id.lockapp);
    }
    class listallapps extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // Fetched again on the worker thread; this full list, not packageList1, drives the
            // rows.
            List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            boolean isSystem = true;
            packageList1 = new ArrayList<PackageInfo>();
            for (PackageInfo pi : packageList) {
                isSystem = isSystemPackage(pi);
                if (!isSystem) {
                    packageList1.add(pi);
                }

            }

            // DisplayNameComparator compares the apps' labels, so rows come out in label order.
            final PackageItemInfo.DisplayNameComparator comparator = new PackageItemInfo.DisplayNameComparator(packageManager);
            Collections.sort(packageList, new Comparator<PackageInfo>() {
                @Override
                public int compare(PackageInfo lhs, PackageInfo rhs) {
                    return comparator.compare(lhs.applicationInfo, rhs.applicationInfo);
                }
            });
            // isSystem is recomputed per package because the branch below depends on it.
            for(PackageInfo pi : packageList){
                isSystem = isSystemPackage(pi);
                packageList1.add(pi);
                Drawable appIcon = packageManager.getApplicationIcon(pi.applicationInfo);
                String appName = packageManager.getApplicationLabel(pi.applicationInfo).toString();
                HashMap<String,Drawable> myicon=new HashMap<String,Drawable>();
                myicon.put(appName, appIcon);
                String packName = pi.packageName;
                Bitmap iconBitmap = null;
                // A BitmapDrawable already holds a bitmap; any other drawable is drawn onto a new
                // canvas.
                if (appIcon instanceof BitmapDrawable) {
                    iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
                } else {
                    // Render non-bitmap drawables into a bitmap of their intrinsic size
                    Bitmap bitmap = Bitmap.createBitmap(appIcon
                                    .getIntrinsicWidth(), appIcon.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIcon.draw(canvas);

                    iconBitmap = bitmap;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparent icon pixels are not preserved in these
                // bytes.
                iconBitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                byte[] byteArray = stream.toByteArray();
                // Skips apps whose label equals their package name, which getApplicationLabel
                // returns when no label is set, e.g. "com.example.svc".
                if (appName.equalsIgnoreCase(packName))
                {
                    continue;
                }
                // Every row starts with the unlocked drawable; getView chooses the shown icon from
                // the database.
                Drawable unlock = getResources().getDrawable(R.drawable.ic_unlock);
                Bitmap existingBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_unlock);
                String issystemapp="";

                if (isSystem)
                {
                    issystemapp="System Application";
                    // Only a fixed set of well-known system apps are offered for locking
                    if(appName.equalsIgnoreCase("YouTube")|| appName.equalsIgnoreCase("Photos") || appName.equalsIgnoreCase("Maps") || appName.equalsIgnoreCase("Messages") || appName.equalsIgnoreCase("Google Play Store") || appName.equalsIgnoreCase("Google Play Books") || appName.equalsIgnoreCase("Google Play Music") || appName.equalsIgnoreCase("Google Play Movies & TV") || appName.equalsIgnoreCase("Hangouts") || appName.equalsIgnoreCase("Messenger") || appName.equalsIgnoreCase("Settings") || appName.equalsIgnoreCase("Gmail") || appName.equalsIgnoreCase("Calendar") || appName.equalsIgnoreCase("Contacts") || appName.equalsIgnoreCase("Duo") || appName.equalsIgnoreCase("Chrome") || appName.equalsIgnoreCase("Downloads")|| appName.equalsIgnoreCase("Facebook")|| appName.equalsIgnoreCase("Google App")|| appName.equalsIgnoreCase("Gallery")|| appName.equalsIgnoreCase("File Manager"))
                    {
                        DataModel dm=new DataModel(appName,packName,issystemapp,iconBitmap,unlock);
                        dataModels.add(dm);

                    }

                } else {
                    // Every non-system app gets a row.
                    issystemapp="Third party application";
                    DataModel dm=new DataModel(appName,packName,issystemapp,iconBitmap,unlock);
                    dataModels.add(dm);

                }
            }
            return "bu";
        }
        @Override
        protected void onPostExecute(String s) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }


            // Each pass sets a fresh adapter over the same list and the last one stays; with no
            // rows the loop never runs and the grid gets no adapter.
            for (int i=0;i<dataModels.size();i++){

                customadapter = new CustomListAdapter(dataModels, getApplicationContext());
                apkList.setAdapter(customadapter);
                Animation slide= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.from_middle);
                apkList.setAnimation(slide);
				customadapter.notifyDataSetChanged();
            }


        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(AppLockActivity.this);
            pd.setTitle("Getting apps details.");
            pd.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it before loading ends.
            pd.setCancelable(false);
            pd.show();
        }
    }

    /**
     * Adapter that shows the DataModel rows and also handles taps on each row's lock icon through
     * onClick.
     */
    class CustomListAdapter extends ArrayAdapter<DataModel> implements View.OnClickListener{

        private ArrayList<DataModel> dataSet;
        Context mContext;
        SharedPreferences lockshare;
        SharedPreferences.Editor edit;
        // View lookup cache
        private class ViewHolder {
            TextView txtAppname;
            TextView txtApppack;
            TextView txtIsSystem;
            ImageView Appicon;
            ImageView lockicon;
        }


        /**
         * The same list object goes to ArrayAdapter, so rows added to dataModels show after
         * notifyDataSetChanged.
         */
        public CustomListAdapter(ArrayList<DataModel> data, Context context) {
            super(context, R.layout.applockactivity, data);
            this.dataSet = data;
            this.mContext=context;

        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in getView; recycled views get a new tag on each
            // bind.
            int position=(Integer) v.getTag();
            DataModel dataModel=getItem(position);
            String app = dataModel.getApppack();
            // Reopened on each click in MODE_PRIVATE, under the same file name the activity uses.
            lockshare = getApplicationContext().getSharedPreferences("AppLocked",
                    Context.MODE_PRIVATE);
            // An empty string means this package was never toggled.
            String appl=lockshare.getString(app, "");
            Drawable icon = getResources().getDrawable(R.drawable.ic_lock);
            Drawable unlockicon = getResources().getDrawable(R.drawable.ic_unlock);
            String cnt=ReusableClass.sDba.getcountbypackage(dataModel.getApppack());

            // Integer.parseInt throws NumberFormatException if the stored count is not a decimal
            // integer.
            int count= Integer.parseInt(cnt);
            // Unchecked with count above 0, or checked, unlocks; unchecked with count 0 locks.
            // Example: an untouched app with count "0" is locked, its preference becomes "1", a
            // row is inserted and the item is checked, so the next tap takes the checked path and
            // unlocks it.
            if(!apkList.isItemChecked(position))
            {
                if(count>0){
                    // The preference is rewritten only when it actually changes.
                    if(appl.equalsIgnoreCase("1")){
                        edit = lockshare.edit();
                        edit.putString(app,"0");
                        edit.commit();
                    }
                    ReusableClass.sDba.delLockGestureApps(dataModel.getApppack());
                    Toast.makeText(mContext, "You have unlocked " + dataModel.getAppname(), Toast.LENGTH_SHORT).show();
                    apkList.setItemChecked(position,false);
                    dataModel.setUnlock(unlockicon);

                }else {
                    if(!appl.equalsIgnoreCase("1")){
                        edit = lockshare.edit();
                        edit.putString(app,"1");
                        edit.commit();
                    }
                    ReusableClass.sDba.insertLockGestureApps(dataModel.getApppack(),"1");
                    // Starts ForegroundToastService with the same visible extra that
                    // AbstractService sends after each lock.
                    startService(new Intent(AppLockActivity.this,ForegroundToastService.class).putExtra("service","visible"));
                    Toast.makeText(mContext, "You have locked " + dataModel.getAppname(), Toast.LENGTH_SHORT).show();
                    apkList.setItemChecked(position,true);
                    dataModel.setUnlock(icon);
                }
            }
            else
            {
                if(appl.equalsIgnoreCase("1")){
                    edit = lockshare.edit();
                    edit.putString(app,"0");
                    edit.commit();
                }
                ReusableClass.sDba.delLockGestureApps(dataModel.getApppack());
                Toast.makeText(mContext, "You have unlocked " + dataModel.getAppname(), Toast.LENGTH_SHORT).show();
                apkList.setItemChecked(position,false);
                dataModel.setUnlock(unlockicon);
            }
            // Redraws the rows; getView reads the database again, so the icon follows the stored
            // count.
            notifyDataSetChanged();
        }
        private int lastPosition = -1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position

            DataModel dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            // A new row is inflated only when no recycled view exists; otherwise the cached
            // ViewHolder lookups are reused.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.applockactivity, parent, false);
                viewHolder.txtAppname = (TextView) convertView.findViewById(R.id.application_name);
                // The application_package view shows the system or third-party label, not the
                // package name.
                viewHolder.txtIsSystem = (TextView) convertView.findViewById(R.id.application_package);
                viewHolder.Appicon = (ImageView) convertView.findViewById(R.id.application_icon);
                viewHolder.lockicon=(ImageView) convertView.findViewById(R.id.lockapp);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            lastPosition = position;
            // One database query per bind, run on the UI thread.
            String cnt=ReusableClass.sDba.getcountbypackage(dataModel.getApppack());
            Drawable icon = getResources().getDrawable(R.drawable.ic_lock);
            Drawable unlockicon = getResources().getDrawable(R.drawable.ic_unlock);
            viewHolder.txtAppname.setText(dataModel.getAppname());
            viewHolder.txtIsSystem.setText(dataModel.getIssystemapp());
            viewHolder.lockicon.setOnClickListener(this);
            viewHolder.lockicon.setTag(position);
            // Only a count of exactly "1" shows the lock icon; any other value, such as "2", shows
            // it unlocked.
            if(cnt.equalsIgnoreCase("1"))
            {
                viewHolder.lockicon.setImageDrawable(icon);
            }else {
                viewHolder.lockicon.setImageDrawable(unlockicon);
            }
            viewHolder.Appicon.setImageBitmap(dataModel.getIcon());
            viewHolder.Appicon.setTag(position);

            // Return the completed view to render on screen
            return convertView;
        }

    }
}
