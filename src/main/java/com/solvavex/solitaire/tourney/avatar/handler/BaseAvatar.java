/*
 * Holds the state shared by every avatar source: the player, a profile size and a weakly held
 * Context. It also supplies the fallback behaviour, which is no avatar, the bundled default
 * picture, and setting that picture straight into a view. It builds the asset directory name from
 * density and size, and subclasses use that name as the root of their relative paths.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BaseAvatar implements IAvatar {

    /**
     * Weak so that a handler kept beyond its Activity does not keep the Activity alive; as a
     * result, getContext can return null.
     */
    private WeakReference<Context> mContext;
    protected Player player;
    /**
     * Package-visible and changeable through setSize, so FileAvatar can switch it while writing
     * both sizes.
     */
    ProfileSize size;

    public IAvatar.ProfileSize getSize() {
        return size;
    }

    public void setSize(IAvatar.ProfileSize size) {
        this.size = size;
    }

    public static final int DEFAULT_AVATAR_PLAYER_LARGE = R.drawable.bg_endgame_avatar_player;
    public static final int DEFAULT_AVATAR_PLAYER_SMALL = R.drawable.drawing_avatar_player;
    public static final int DEFAULT_AVATAR_OPPONENT_LARGE = R.drawable.bg_endgame_avatar_opponent;
    public static final int DEFAULT_AVATAR_OPPONENT_SMALL = R.drawable.drawing_avatar_opponent;

    public BaseAvatar(Player player, Context context, IAvatar.ProfileSize size) {
        this.mContext = new WeakReference<Context>(context);
        this.player = player;
        this.size = size;
    }

    protected Context getContext() {
        return mContext.get();
    }

    @Override
    public Drawable getDrawable() {
        return getDefaultDrawable();
    }

    public Player getPlayer() {
        return player;
    }

    public Drawable getDefaultDrawable() {
        int id = 0;

        // A User maps to the player pictures and any other player to the opponent ones; any size
        // other than large uses the small picture.
        if (player instanceof User) {
            id = size == ProfileSize.large ? DEFAULT_AVATAR_PLAYER_LARGE : DEFAULT_AVATAR_PLAYER_SMALL;
        } else {
            id = size == ProfileSize.large ? DEFAULT_AVATAR_OPPONENT_LARGE : DEFAULT_AVATAR_OPPONENT_SMALL;
        }

        return getContext().getResources().getDrawable(id);
    }

    @Override
    public boolean hasAvatar() {
        return false;
    }

    @Override
    public void load(ImageView image, Callback callback) {
        image.setImageDrawable(getDrawable());
    }

    /**
     * Example: small at high density gives "avatar_130" and large at low density gives
     * "avatar_250"; a size that matches no case leaves plain "avatar".
     */
    public static String getDirName(IAvatar.Density density, IAvatar.ProfileSize size) {
        String dir = BASE_DIR;

        switch (size) {
            case small:
                dir = String.format(Locale.US, "%s%s", BASE_DIR, (density == Density.high ? SUFFIX_130 : SUFFIX_60));
                break;
            case large:
                dir = String.format(Locale.US, "%s%s", BASE_DIR, (density == Density.high ? SUFFIX_500 : SUFFIX_250));
                break;
            default:
                // nothing to do
        }

        return dir;
    }

}
