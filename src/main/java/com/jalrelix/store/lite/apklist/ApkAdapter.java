/*
 * Shows installed packages as a grid of icon-and-label cells. getCount and getItem read straight
 * from the list passed to the constructor. getView looks up each cell's icon and label through the
 * PackageManager every time the cell is bound.
 */
package com.jalrelix.store.lite.apklist;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.store.lite.R;

import java.util.List;

/**
 * Grid of installed apps for ApkListActivity: each cell shows the app's icon and label. getItem
 * returns the PackageInfo.
 */
public class ApkAdapter extends BaseAdapter {
    List<PackageInfo> packageList;
    Activity context;
    PackageManager packageManager;

    public ApkAdapter(Activity context, List<PackageInfo> packageList, PackageManager packageManager) {
        this.context = context;
        this.packageList = packageList;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an app if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a null convertView inflates a new one.
        // attachToRoot is false because the grid adds the view itself.
        View grid = convertView;
        if (grid == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            grid = inflater.inflate(R.layout.apk_grid_item, parent, false);
        }
        PackageInfo packageInfo = packageList.get(position);
        ImageView appIcon = (ImageView) grid.findViewById(R.id.apk_icon);
        TextView appName = (TextView) grid.findViewById(R.id.apk_name);
        // Icon and label are fetched on every bind and are not cached.
        appIcon.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        appName.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        return grid;
    }
}
