/*
 * Replacement written for this app (com.larvalabs.svgandroid is not served by any registry): only
 * the member the app calls. The drawing is rendered by the served com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final com.caverock.androidsvg.SVG svg;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(svg.renderToPicture());
    }
}
