/*
 * Shows the local user's avatar by loading a remote profile picture through Picasso, with a
 * placeholder shown until it arrives. It always claims to have an avatar, so callers go straight
 * to load, and getDrawable only gives the bundled default. The requested pixel size comes from the
 * profile size and the screen density.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class UserAvatarHandler extends BaseAvatar {

    public UserAvatarHandler(Player player, Context context, IAvatar.ProfileSize size) {
        super(player, context, size);
    }

    /**
     * Zero means unset, in which case load uses the default drawable as the placeholder.
     */
    private int placeHolderResId = 0;

    //use this to customize your image
    public void setPlaceholderResId(int placeholderResId){
        placeHolderResId = placeholderResId;
    }

    @Override
    public boolean hasAvatar() {
        return true;
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }

    @Override
    public void load(ImageView image, final Callback callback) {

        if (placeHolderResId != 0){
            Picasso.with(getContext()).load(getUri())
                    .placeholder(placeHolderResId )
                    .into(image, callback);
        }
        else {
            Picasso.with(getContext()).load(getUri())
                    .placeholder(getDrawable())
                    .into(image, callback);
        }
    }

    private Uri getUri() {

        // Example: a large profile on a 2.0-density screen asks for 500 by 500 pixels, and a small
        // one on a 1.0-density screen asks for 60 by 60.
        if (size == ProfileSize.large) {
            return getLargeUri(getContext(), player.getFacebookId());
        } else {
            return getSmallUri(getContext(), player.getFacebookId());
        }
    }

    private Uri getSmallUri(Context c, String id) {
        // Uses the same strict test against MIN_DENSITY_HIGH as Density.get, so the requested
        // widths agree with the asset directory suffixes.
        if (c.getResources().getDisplayMetrics().density > Density.MIN_DENSITY_HIGH) {
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", id,
                    130, 130));
        } else {
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", id,
                    60, 60));
        }
    }

    private Uri getLargeUri(Context c, String id) {
        if (c.getResources().getDisplayMetrics().density > Density.MIN_DENSITY_HIGH) {
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", id,
                    500, 500));
        } else {
            return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", id,
                    250, 250));
        }
    }

}
