/*
 * Shows face types as grid cells, each with a label, an image and a radio button, and keeps one
 * button checked at a time. Tapping an image stores the face type under "facetype" in the
 * "mfacetype" preferences and replaces the face-swap row in the database with the 1-based
 * position. It then clicks the radio button, whose listener unchecks the earlier choice and
 * records the new one in mSelectedPosition and mSelectedRB. getView applies that choice again to
 * recycled cells.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.store.lite.ReusableModel.ReusableClass;

public class CustomFaceGrid extends BaseAdapter {
    private String[] faceTypes;
    private int[] imageIds;
    private RadioButton mSelectedRB;
    /**
     * -1 means no cell is selected yet, so every radio button starts unchecked; the saved
     * preference is not read back here.
     */
    private int mSelectedPosition = -1;
    private Context mContext;
    SharedPreferences mFacetypeprefs;
    SharedPreferences.Editor editor;

    public CustomFaceGrid(Context c, String[] faceTypes, int[] imageIds) {
        mContext = c;

        mFacetypeprefs = c.getSharedPreferences("mfacetype", Context.MODE_MULTI_PROCESS);

        this.imageIds = imageIds;
        this.faceTypes = faceTypes;

    }

    @Override
    public int getCount() {
        // imageIds must be at least as long as faceTypes, or getView throws for the extra positions.
        return faceTypes.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data, giving null and 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is bound again, so it shows and saves the position it now stands for.
        if (convertView == null) {

            grid = inflater.inflate(R.layout.face_swap_grid_single, null);
        } else {
            grid = convertView;
        }

        final TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
        final RadioButton radioButton = (RadioButton) grid.findViewById(R.id.radio_hei);

        textView.setText(faceTypes[position]);

        imageView.setImageResource(imageIds[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.setChecked(true);
                radioButton.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "Selected Face Type : " + faceTypes[position], Toast.LENGTH_SHORT).show();
                editor = mFacetypeprefs.edit();
                editor.putString("facetype", faceTypes[position]);
                editor.apply();
                ReusableClass.sDba.deletefaceswap();
                // The position is stored 1-based after the old row is deleted: tapping the third
                // cell (position 2) writes "3".
                ReusableClass.sDba.insertfaceswap("1", "", String.valueOf(position + 1));
                // performClick runs the radio listener below, which unchecks the previous button
                // and records this position.
                radioButton.performClick();
            }


        });


        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Check if an RadioButton other than the clicked one was
                // previously checked
                if (position != mSelectedPosition && mSelectedRB != null && mSelectedRB != view) {
                    mSelectedRB.setChecked(false);
                }

                // Save the state of the currently checked RadioButton
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) view;


            }
        });

        // Whether the View is new or reused, check its position against the
        // currently selected position
        if (mSelectedPosition != position) {
            radioButton.setChecked(false);
        } else {
            radioButton.setChecked(true);

            // Points mSelectedRB at the view now showing the selected position, so a later
            // selection unchecks the button that is on screen.
            if (mSelectedRB != null && radioButton != mSelectedRB) {
                mSelectedRB = radioButton;
            }
        }

        return grid;
    }
}
