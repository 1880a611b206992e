/*
 * Shows one grid cell for a category: its name, its icon, and a background that is orange when the
 * category is one of the user's favourites and gray otherwise. The favourite ids are read from the
 * first user row when the view is built and split on commas. display then compares the cell's
 * category id against each of them.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrelix.store.lite.ReusableModel.Categories;
import com.jalrelix.store.lite.ReusableModel.ReusableClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedGridItemView extends FrameLayout {
    private TextView textView;
    ImageView icon;
    String sUserID;
    LinearLayout mainlay;
    String favouriteCategories;
    String[] favouriteIds;
    int i = 0;

    public SelectedGridItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.grid_item, this);

        textView = (TextView) getRootView().findViewById(R.id.txtcatname);
        mainlay = (LinearLayout) getRootView().findViewById(R.id.itemlayout);
        icon = (ImageView) getRootView().findViewById(R.id.grid_icon);

        ArrayList<HashMap<String, String>> userdet = ReusableClass.sDba.getuserdetails();
        // Needs at least one user row and a non-null favourite_category, since split below would
        // throw on null.
        sUserID = userdet.get(0).get("uid");
        favouriteCategories = userdet.get(0).get("favourite_category");
        Log.e("fav click on load", favouriteCategories);
        // For example, "3, 7,12" gives "3", " 7" and "12"; the spaces are stripped only at
        // comparison time.
        favouriteIds = favouriteCategories.split(",");
        Log.e("Refresh category", favouriteIds.toString());
    }

    public void display(int position, List<Categories> mCategory, String text, String weburl, boolean isSelected) {
        textView.setText(text);

        // The check is case-sensitive, so a URL ending in "PNG" goes to the SVG path.
        if (weburl.endsWith("png")) {
            Picasso.with(getContext()).load(weburl).into(icon);

        } else {

            // The stream is opened and parsed off the UI thread. If opening it fails, the cell
            // stays without an icon.
            GridItemView.showSvg(icon, weburl);

        }
        // The loop stops at the first match, and each non-matching id before it sets gray, so the
        // final colour is orange exactly when some id matches. For example, for id "7" against
        // "3"," 7", it goes gray and then orange. A list that splits to no elements, such as ",",
        // skips the loop and leaves the background as it was.
        for (int g = 0; g < favouriteIds.length; g++) {
            String mCat = mCategory.get(position).getId();
            if (mCat.equals(favouriteIds[g].trim().replace(" ", ""))) {
                display(true);
                break;
            } else {
                display(false);
            }
        }
    }

    public void display(boolean isSelected) {
        mainlay.setBackgroundResource(isSelected ? R.color.color_orange : R.color.gray);
    }
}
