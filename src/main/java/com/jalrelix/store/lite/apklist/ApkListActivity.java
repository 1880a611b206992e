/*
 * Shows the installed apps in a grid, sorted by display name, so the user can pick one to lock.
 * System apps are dropped unless their label is on a fixed list. The lock type arrives as the
 * "locktype" extra and is stored in mLocker in onCreate, and every click handler reads it later.
 * Tapping an app opens a yes/no dialog. "yes" opens the gesture, pattern or PIN setup screen and
 * passes the package name as "packname". A separate speech path starts the system recognizer with
 * request code 1234, and onActivityResult shows the top match as a toast.
 */
package com.jalrelix.store.lite.apklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrelix.store.lite.CustomGestureActivity;
import com.jalrelix.store.lite.MainActivity;
import com.jalrelix.store.lite.PatternLockActivity;
import com.jalrelix.store.lite.PinPassLockActivity;
import com.jalrelix.store.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ApkListActivity extends ActionBarActivity {

    /**
     * Set in onCreate and reused by the click handlers and showVoiceOrGestureChoice to load app
     * labels.
     */
    PackageManager packageManager;
    GridView apkList;
    /**
     * Lock type from the "locktype" extra, compared case-insensitively with "gesture", "pattern"
     * and "PIN". Any other value gives a dialog with no message and a "yes" button that starts
     * nothing.
     */
    String mLocker;
    ListView textlist;
    ArrayList<String> matches_text;
    Dialog match_text_dialog;
    /**
     * Back button event
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, with earlier activities of
        // that task removed, so going back from it does not return to this list.
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        packageManager = getPackageManager();
        // Gets every installed package. The list is sorted and then filtered below before it
        // reaches the adapter.
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        /**
         * Sorts the installed packages by their display name
         */
        final PackageItemInfo.DisplayNameComparator comparator = new PackageItemInfo.DisplayNameComparator(packageManager);
        // Compares by applicationInfo, because DisplayNameComparator works on PackageItemInfo and
        // orders by each app's loaded label rather than by package name.
        Collections.sort(packageList, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return comparator.compare(
                        lhs.applicationInfo, rhs.applicationInfo);
            }


        });


        Intent startIntent = getIntent();
        // mLocker is assigned only when the extra is present.
        if (startIntent.hasExtra("locktype")) {
            mLocker = startIntent.getStringExtra("locktype");
        }

        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        for (PackageInfo pi : packageList) {
            boolean isSystem = isSystemPackage(pi);

            // The label is needed here because the system-app filter below matches on it.
            String appName = packageManager.getApplicationLabel(pi.applicationInfo).toString();
            if (isSystem) {
                // Exact, case-insensitive match on the whole label. A system app labelled "chrome"
                // is kept, but one labelled "Chrome Beta" is dropped.
                if (appName.equalsIgnoreCase("YouTube") || appName.equalsIgnoreCase("Photos") ||
                        appName.equalsIgnoreCase("Maps") || appName.equalsIgnoreCase("Messages")
                        || appName.equalsIgnoreCase("Google Play Store") || appName.equalsIgnoreCase("Google Play Books") ||
                        appName.equalsIgnoreCase("Google Play Music") || appName.equalsIgnoreCase("Google Play Movies & TV")
                        || appName.equalsIgnoreCase("Hangouts") || appName.equalsIgnoreCase("Messenger") ||
                        appName.equalsIgnoreCase("Settings") || appName.equalsIgnoreCase("Gmail") ||
                        appName.equalsIgnoreCase("Calendar") || appName.equalsIgnoreCase("Contacts") ||
                        appName.equalsIgnoreCase("Duo") || appName.equalsIgnoreCase("Chrome") ||
                        appName.equalsIgnoreCase("Downloads") || appName.equalsIgnoreCase("Facebook") ||
                        appName.equalsIgnoreCase("Google App") || appName.equalsIgnoreCase("Gallery") || appName.equalsIgnoreCase("File Manager")) {
                    packages.add(pi);

                }
            } else {
                // Non-system packages are always listed, whatever their label.
                packages.add(pi);
            }
        }


        apkList = (GridView) findViewById(R.id.listapps);
        // The adapter receives the filtered list, so grid positions index into packages, not
        // packageList.
        apkList.setAdapter(new ApkAdapter(this, packages, packageManager));
        apkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(position);
                String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                // Declared final so the "yes" listener created below can capture it.
                final String packName = packageInfo.packageName;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ApkListActivity.this);

                // set dialog message
                if (mLocker.equalsIgnoreCase("gesture")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want draw gesture for " + appName);
                } else if (mLocker.equalsIgnoreCase("pattern")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want draw pattern for " + appName);
                } else if (mLocker.equalsIgnoreCase("PIN")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want add PIN for " + appName);
                }
                // "yes" repeats the same mLocker test to choose the target screen, so the dialog
                // message and the destination stay in step.
                alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLocker.equalsIgnoreCase("gesture")) {
                            // CLEAR_TASK removes this activity, and the setup screen learns which
                            // app to lock only from the "packname" extra.
                            startActivity(new Intent(ApkListActivity.this, CustomGestureActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        } else if (mLocker.equalsIgnoreCase("pattern")) {
                            startActivity(new Intent(ApkListActivity.this, PatternLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        } else if (mLocker.equalsIgnoreCase("PIN")) {
                            startActivity(new Intent(ApkListActivity.this, PinPassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


            }
        });
        // Multiple-choice mode marks tapped items as checked, alongside the click listener set
        // above.
        apkList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Tests the FLAG_SYSTEM bit of the app's flags, so any set bit marks the package as a
        // system app.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }

    /*
    *Check if user need voice or gesture
    * */
    public void showVoiceOrGestureChoice(final AdapterView<?> parent, final int position) {
        // Cancelable, so tapping outside or pressing back closes the dialog with neither choice
        // taken.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Gesture or voice");
        builder.setMessage("Are you sure want to enable voice or gesture?");
        builder.setCancelable(true);
        builder.setPositiveButton("Voice", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MenuItem micro = (MenuItem) findViewById(R.id.micro);
                onOptionsItemSelected(micro);
            }
        });
        builder.setNegativeButton("Gesture", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // parent and position are final parameters, captured here. This branch runs the
                // same confirmation flow as a tap on the grid.
                PackageInfo packageInfo = (PackageInfo) parent.getItemAtPosition(position);
                String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                final String packName = packageInfo.packageName;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ApkListActivity.this);

                // set dialog message
                if (mLocker.equalsIgnoreCase("gesture")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want draw gesture for " + appName);
                } else if (mLocker.equalsIgnoreCase("pattern")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want draw pattern for " + appName);
                } else if (mLocker.equalsIgnoreCase("PIN")) {
                    alertDialogBuilder
                            .setMessage("Are you sure you want add PIN for " + appName);
                }
                alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLocker.equalsIgnoreCase("gesture")) {
                            startActivity(new Intent(ApkListActivity.this, CustomGestureActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        } else if (mLocker.equalsIgnoreCase("pattern")) {
                            startActivity(new Intent(ApkListActivity.this, PatternLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        } else if (mLocker.equalsIgnoreCase("PIN")) {
                            startActivity(new Intent(ApkListActivity.this, PinPassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    .putExtra("packname", packName));
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Prompts the user for speech input
     */
    private void promptSpeechInput() {
        // Free-form model with the device's default locale, suited to open dictation rather than
        // fixed commands.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say Something..");
        try {
            // Request code 1234 must match the case in onActivityResult, or the result is ignored.
            startActivityForResult(intent, 1234);
        } catch (ActivityNotFoundException a) {
            // Shown when no activity on the device handles speech recognition, so the call fails
            // without crashing.
            Toast.makeText(getApplicationContext(),
                    "Sorry! Your device doesn't support speech input",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1234: {
                // A cancelled recognition or missing data leaves the screen unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Results are ordered by confidence, so index 0 is the recognizer's best
                    // guess.
                    Toast.makeText(this, result.get(0), Toast.LENGTH_SHORT).show();


                }
                break;
            }

        }

    }

}
