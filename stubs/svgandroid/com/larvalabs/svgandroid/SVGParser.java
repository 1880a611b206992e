/*
 * Replacement written for this app (com.larvalabs.svgandroid is not served by any registry): only
 * the member the app calls. Parsing is done by the served com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import java.io.InputStream;

public class SVGParser {

    /**
     * Parses an SVG document. Its callers catch nothing, so a document that can't be parsed is
     * reported as an unchecked exception.
     */
    public static SVG getSVGFromInputStream(InputStream svgData) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(svgData));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new RuntimeException(e);
        }
    }
}
