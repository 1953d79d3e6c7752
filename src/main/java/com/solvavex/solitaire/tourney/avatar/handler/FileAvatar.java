/*
 * Treats an avatar as a file under the app's internal avatars directory, at the same relative path
 * AssetAvatar uses for assets. Reading falls back to the asset and then to the default picture.
 * processNewAvatarImage fills this store by copying a new image to the large path and writing a
 * resized copy to the small path.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.solvavex.android.util.BitmapUtils;
import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zenvevik.android.utils.Logger;

public class FileAvatar extends AssetAvatar {

    public FileAvatar(Player player, Context context, IAvatar.ProfileSize size, IAvatar.Density density) {
        super(player, context, size, density);
    }

    /**
     * Takes the density from the current screen, or low when the context is gone.
     */
    public FileAvatar(Player player, Context context, ProfileSize size) {
        super(player, context, size, Density.get(context));
    }

    @Override
    public boolean hasAvatar() {
        // The file is null when the context is gone or the directory cannot be obtained, and that
        // counts as no avatar.
        File file = getAvatarFile();
        return file != null && file.exists();
    }

    @Override
    public Drawable getDrawable() {
        File file = getAvatarFile();

        if (file != null && file.exists()) {
            Uri uri = Uri.parse(file.getAbsolutePath());
            return Drawable.createFromPath(uri.getPath());
        }

        return super.getDrawable();
    }

    @Override
    public File getAvatarFile() {
        if (getContext() == null) {
            return null;
        }

        File dir = FileUtil.getInternalDirAvatars(getContext());
        if (dir == null) {
            return null;
        }

        return new File(dir, getImagePath());
    }

    public boolean processNewAvatarImage(File in) {

        // The size field drives the path, so it is set before each getAvatarFile call, and it
        // stays at small after this method returns.
        setSize(ProfileSize.large);
        File large = getAvatarFile();

        Logger.d("copy file " + in + " to " + large);

        if (large == null) {
            return false;
        }

        if (!large.exists()) {
            large.getParentFile().mkdirs();
        }

        try {
            FileUtil.copy(new FileInputStream(in), new FileOutputStream(large));
        } catch (FileNotFoundException e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return false;
        } catch (IOException e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return false;
        }

        setSize(ProfileSize.small);
        File small = getAvatarFile();

        Logger.d("small " + small.getAbsolutePath());

        if (!small.exists()) {
            small.getParentFile().mkdirs();
        }

        // With size now small, getImageWidth gives 60 at low density or 130 at high density, used
        // for both width and height.
        return BitmapUtils.saveResized(large, small, getImageWidth(), getImageWidth());
    }
}
