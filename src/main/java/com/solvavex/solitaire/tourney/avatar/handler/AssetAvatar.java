/*
 * Looks up an avatar picture bundled in the app assets, at a path built from density, profile size
 * and the player's id. Existence is tested by opening and closing the asset. The same path feeds
 * both the drawable read and the Picasso load. FileAvatar reuses these path and width rules with a
 * different root directory.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class AssetAvatar extends BaseAvatar {

    private IAvatar.Density density;

    public AssetAvatar(Player player, Context context, IAvatar.ProfileSize size, IAvatar.Density density) {
        super(player, context, size);
        this.density = density;
    }

    @Override
    public boolean hasAvatar() {
        String path = getImagePath();
        try {
            AssetManager assets = getContext().getAssets();
            assets.open(path).close();
            return true;
        } catch (IOException e) {
            Logger.d(path + " -> avatar does not exist ");
            return false;
        }
    }

    /**
     * Example: high density with small size gives "avatar_130/<id>.jpg", and low density with
     * large size gives "avatar_250/<id>.jpg".
     */
    protected String getImagePath() {
        String dir = getDirName(density, size);
        return String.format(Locale.US, "%s/%s.jpg", dir, player.getFacebookId());
    }

    protected File getAvatarFile() {
        return new File(FileUtil.getAssetUri(getImagePath()).getPath());
    }

    @Override
    public Drawable getDrawable() {

        String path = getImagePath();

        try {
            AssetManager assets = getContext().getAssets();
            InputStream inputStream = assets.open(path);
            return Drawable.createFromStream(inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
            // default image icon will be returned from super call
        }
        return super.getDrawable();
    }

    @Override
    public void load(ImageView image, Callback callback) {
        // The default drawable shows until Picasso finishes, and the callback reports whether that
        // load succeeded or failed.
        Picasso.with(getContext()).load(getAvatarFile())
                .placeholder(getDefaultDrawable())
                .into(image, callback);
    }

    public IAvatar.Density getDensity() {
        return density;
    }

    /**
     * Pixel width matching the directory suffix: low density gives 60 for small or 250 for large,
     * and high density gives 130 or 500; the starting 60 is kept only if density matches neither
     * case.
     */
    public int getImageWidth() {
        int width = 60;

        switch (density) {
            case low:
                width = getSize() == IAvatar.ProfileSize.small ? 60 : 250;
                break;
            case high:
                width = getSize() == IAvatar.ProfileSize.small ? 130 : 500;
                break;
        }

        return width;
    }

}
