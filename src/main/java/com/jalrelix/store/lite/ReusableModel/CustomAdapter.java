package com.jalrelix.store.lite.ReusableModel;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of DataModel rows. AppLockActivity only declares a field of this type (its list uses
 * its own CustomListAdapter), so nothing more is needed.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

    public CustomAdapter(Context context, int resource, ArrayList<DataModel> data) {
        super(context, resource, data);
    }
}
