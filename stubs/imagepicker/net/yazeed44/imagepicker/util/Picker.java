/*
 * Replacement written for this app (net.yazeed44.imagepicker is not served by any registry): only
 * the members the app calls. The images are picked through the system picker, which
 * net.yazeed44.imagepicker.ui.PickerActivity (declared in the app manifest) starts; it hands the
 * picked images' file paths to the PickListener.
 */
package net.yazeed44.imagepicker.util;

import android.app.Activity;
import android.content.Intent;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.ui.PickerActivity;

import java.util.ArrayList;

public class Picker {

    private final Activity context;
    public final PickListener pickListener;
    public final PickMode pickMode;
    public final int limit;

    private Picker(Builder builder) {
        context = builder.context;
        pickListener = builder.pickListener;
        pickMode = builder.pickMode;
        limit = builder.limit;
    }

    public void startActivity() {
        PickerActivity.sPicker = this;
        context.startActivity(new Intent(context, PickerActivity.class));
    }

    public enum PickMode {
        SINGLE_IMAGE, MULTIPLE_IMAGES
    }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    public static class Builder {

        private final Activity context;
        private final PickListener pickListener;
        private PickMode pickMode = PickMode.MULTIPLE_IMAGES;
        private int limit = Integer.MAX_VALUE;

        /**
         * The theme styled the library's own picker screens; the system picker has its own look,
         * so it is not used here.
         */
        public Builder(Activity context, PickListener listener, int themeResId) {
            this.context = context;
            this.pickListener = listener;
        }

        public Builder setPickMode(PickMode pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        /** The system picker takes no limit: only the first {@code limit} picked images are handed on. */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
