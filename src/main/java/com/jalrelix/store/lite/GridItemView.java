/*
 * A grid cell showing a caption, an icon and a background colour that marks selection. display
 * picks the image loader by the address ending: addresses ending in "png" go through Picasso, and
 * any other goes through showSvg, which fetches and parses the SVG in a background task.
 * display(boolean) changes only the selection colour, without reloading the icon.
 */
package com.jalrelix.store.lite;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GridItemView extends FrameLayout {
    private TextView textView;
    ImageView icon;
    LinearLayout mainlay;

    public GridItemView(Context context) {
        super(context);

        // Inflating with this as the root places the cell layout inside the frame, so the lookups
        // below find its views.
        LayoutInflater.from(context).inflate(
                R.layout.grid_item, this);
        textView = (TextView) getRootView().findViewById(R.id.txtcatname);
        mainlay = (LinearLayout) getRootView().findViewById(R.id.itemlayout);
        icon = (ImageView) getRootView().findViewById(R.id.grid_icon);
    }

    public void display(String text, String weburl, boolean isSelected) {
        textView.setText(text);

        // Only the suffix is checked: "a.png" uses Picasso, while "a.svg" or "a.jpg" both go to
        // the SVG parser.
        if (weburl.endsWith("png")) {
            Picasso.with(getContext()).load(weburl).into(icon);
        } else {
            showSvg(icon, weburl);
        }
        display(isSelected);
    }

    /** Shows the SVG at weburl in icon (SelectedGridItemView's cells too). */
    static void showSvg(final ImageView icon, final String weburl) {
        // The SVG is read off the UI thread and shown when it arrives; if it can't be read,
        // the cell stays without an icon.
        new AsyncTask<Void, Void, SVG>() {
            @Override
            protected SVG doInBackground(Void... params) {
                InputStream inputStream = null;
                URL url = null;
                // Only errors from building the URL and opening the connection or stream are
                // caught here; parsing runs after the try.
                try {
                    url = new URL(weburl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return SVGParser.getSVGFromInputStream(inputStream);
            }

            @Override
            protected void onPostExecute(SVG svg) {
                if (svg != null) {
                    // The SVG is drawn as a Picture, which needs a software layer on many
                    // hardware-accelerated views.
                    icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    icon.setImageDrawable(svg.createPictureDrawable());
                }
            }
        }.execute();
    }

    public void display(boolean isSelected) {
        // Selected cells get the orange background and all others gray.
        mainlay.setBackgroundResource(isSelected ? R.color.color_orange : R.color.gray);
    }

}
