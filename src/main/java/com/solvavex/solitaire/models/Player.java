/*
 * Describes a game participant by name, Facebook id, avatar id and level, and resolves its avatar
 * images. Default avatars are read from app assets in two folders keyed by avatar id, falling back
 * to a packaged drawable when the asset cannot be opened. Avatar URIs point to the CDN on dense
 * screens and to the same assets otherwise. User overrides most of these to keep its data in
 * preferences.
 */
package com.solvavex.solitaire.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ai.AiLevel;

import java.io.IOException;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class Player {
    public static final String DIR_PICTURE_SMALL = "avatar_default_small";
    public static final String DIR_PICTURE_LARGE = "avatar_default_large";
    public static final String BASE_CDN_URL = "http://cdn.example/android";

    protected String name;
    protected String facebookId;
    protected String picture;
    protected String avatarId;
    protected int level;
    private boolean stuck = false;

    public Player() {
        // Default
    }

    public Player(String name, String picture) {
        this.name = name;
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {

        // The level is stored as AiLevel.checkLevel returns it, not as passed.
        this.level = AiLevel.checkLevel(level);
    }

    private String getDefaultSmallAvatarPath() {
        // Example: avatarId a7 gives avatar_default_small/a7_60_60.jpg; a null avatarId puts the
        // text null into the path.
        return String.format(Locale.US, "%s/%s_60_60.jpg", DIR_PICTURE_SMALL, avatarId);
    }

    private String getDefaultLargeAvatarPath() {
        return String.format(Locale.US, "%s/%s_250_250.jpg", DIR_PICTURE_LARGE, avatarId);
    }

    public Drawable getDefaultSmallAvatar(Context context) {
        try {
            // An IOException from opening the asset is logged, and the method falls through to the
            // packaged opponent drawable.
            return Drawable.createFromStream(context.getAssets().open(getDefaultSmallAvatarPath()), null);
        } catch (IOException e) {
            Logger.e(e);
        }

        return context.getResources().getDrawable(R.drawable.drawing_avatar_opponent);
    }

    public Drawable getDefaultLargeAvatar(Context context) {
        try {
            return Drawable.createFromStream(context.getAssets().open(getDefaultLargeAvatarPath()), null);
        } catch (IOException e) {
            Logger.e(e);
        }

        return context.getResources().getDrawable(R.drawable.bg_endgame_avatar_opponent);
    }

    public Uri getSmallAvatarUri(float scaleDensity) {

        // Above 1.5 density the remote 130 px image is used, otherwise the 60 px asset through an
        // android_asset file URI.
        if(scaleDensity>1.5f)
            return Uri.parse(String.format(Locale.US, "%s/%s_130_130.jpg", BASE_CDN_URL, avatarId));
        else
            return Uri.parse(String.format(Locale.US, "file:///android_asset/%s", getDefaultSmallAvatarPath()));
    }

    public Uri getLargeAvatarUri(float scaleDensity) {

        // Same split for the large image: remote 500 px above 1.5 density, else the bundled 250 px
        // asset.
        if(scaleDensity>1.5f)
            return Uri.parse(String.format(Locale.US, "%s/%s_500_500", BASE_CDN_URL, avatarId));
        else
            return Uri.parse(String.format(Locale.US, "file:///android_asset/%s", getDefaultLargeAvatarPath()));

    }

    public void setStuck(boolean b)
    {
        stuck = b;
    }
    public boolean isStuck()
    {
        return stuck;
    }
}
