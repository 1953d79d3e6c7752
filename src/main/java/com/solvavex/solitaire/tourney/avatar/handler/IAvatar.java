/*
 * Declares the avatar source contract: whether a picture exists, a drawable for it, and loading it
 * into a view. It also holds the density and size values and the directory parts used to build
 * paths.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public interface IAvatar {

    public enum Density {
        low, high;

        public static final float MIN_DENSITY_HIGH = 1.5f;

        public static Density get(Context context) {
            if (context == null) {
                return low;
            }
            // A density of 2.0 gives high, while exactly 1.5 gives low, because the test is
            // strictly greater than.
            return context.getResources().getDisplayMetrics().density > IAvatar.Density.MIN_DENSITY_HIGH ? high : low;
        }
    }

    public static enum ProfileSize {
        small, large
    }

    public static final String BASE_DIR = "avatar";
    public static final String SUFFIX_60 = "_60";
    public static final String SUFFIX_130 = "_130";
    public static final String SUFFIX_250 = "_250";
    public static final String SUFFIX_500 = "_500";

    public boolean hasAvatar();

    public Drawable getDrawable();

    public void load(ImageView image, Callback callback);

}
