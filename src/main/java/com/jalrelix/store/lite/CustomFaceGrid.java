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

/**
 * Grid of face types. Choosing an image records the choice in preferences and in the faceswap
 * table, and the radio buttons show a single selection.
 */
public class CustomFaceGrid extends BaseAdapter {
    private String[] web;
    private int[] Imageid;
    private RadioButton mSelectedRB;
    /**
     * -1 means no cell has been selected yet.
     */
    private int mSelectedPosition = -1;
    private Context mContext;
    SharedPreferences mFacetypeprefs;
    SharedPreferences.Editor faced;

    public CustomFaceGrid(Context c, String[] web, int[] Imageid) {
        mContext = c;

        // 4 is Context.MODE_MULTI_PROCESS.
        mFacetypeprefs = c.getSharedPreferences("mfacetype", 4);

        this.Imageid = Imageid;
        this.web = web;

    }

    @Override
    public int getCount() {
        // Imageid must be at least as long as web, or getView throws for the extra positions.
        return web.length;
    }

    @Override
    public Object getItem(int position) {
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

            grid = new View(mContext);

            grid = inflater.inflate(R.layout.face_swap_grid_single, null);
        } else {
            grid = convertView;
        }

        final TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
        final RadioButton checkBox = (RadioButton) grid.findViewById(R.id.radio_hei);

        textView.setText(web[position]);

        imageView.setImageResource(Imageid[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "Selected Face Type : " + web[position], Toast.LENGTH_SHORT).show();
                faced = mFacetypeprefs.edit();
                faced.putString("facetype", web[position]);
                faced.apply();
                // The previous row is deleted first so only one choice remains. The position
                // is stored 1-based, so the first face is saved as "1".
                ReusableClass.sDba.deletefaceswap();
                ReusableClass.sDba.insertfaceswap("1", "", String.valueOf(position + 1));
                // A RadioButton never unchecks itself on click, so after setChecked(true) this
                // click keeps it checked and runs the selection listener below.
                checkBox.performClick();
            }


        });


        // Single selection across cells is kept by hand. mSelectedPosition and mSelectedRB
        // track the one checked button.
        checkBox.setOnClickListener(new View.OnClickListener() {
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
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);

            // Keeps mSelectedRB pointing at the button that now shows the selected position.
            if (mSelectedRB != null && checkBox != mSelectedRB) {
                mSelectedRB = checkBox;
            }
        }

        return grid;
    }
}
