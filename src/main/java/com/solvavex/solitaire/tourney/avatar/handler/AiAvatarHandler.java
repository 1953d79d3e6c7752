/*
 * Resolves an AI opponent's avatar by asking an ordered list of sources and using the first that
 * reports a picture. The constructor builds the list once, so the screen density is fixed when the
 * handler is created. Each query then walks the list, and BaseAvatar's default picture covers the
 * case where no source has one.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavex.solitaire.models.Player;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class AiAvatarHandler extends BaseAvatar {

    /**
     * Ordered by priority: on a high-density screen the order is high asset, low asset, high file,
     * low file; otherwise it is only low asset, then low file.
     */
    List<IAvatar> handlers = new ArrayList<>();

    public AiAvatarHandler(Player player,
                           Context context,
                           IAvatar.ProfileSize size) {
        super(player, context, size);

        if (Density.get(context) == Density.high) {
            handlers.add(new AssetAvatar(player, context, size, Density.high));
        }

        handlers.add(new AssetAvatar(player, context, size, Density.low));

        if (Density.get(context) == Density.high) {
            handlers.add(new FileAvatar(player, context, size, Density.high));
        }

        handlers.add(new FileAvatar(player, context, size, Density.low));
    }

    @Override
    public boolean hasAvatar() {
        for (IAvatar avatar : handlers) {
            if (avatar.hasAvatar()) {
                return true;
            }
        }
        return super.hasAvatar();
    }

    @Override
    public Drawable getDrawable() {
        if (handlers != null && handlers.size() > 0) {
            for (IAvatar avatar : handlers) {
                if (avatar.hasAvatar()) {
                    return avatar.getDrawable();
                }
            }
            // No source exists, so the last handler, the low-density FileAvatar, is used;
            // its own fallback yields the default picture.
            return handlers.get(handlers.size() - 1).getDrawable();
        } else {
            return super.getDrawable();
        }
    }

    @Override
    public void load(ImageView image, Callback callback) {

        // Only the first available source loads into the view; when none has a picture, the base
        // class sets the default drawable directly.
        for (IAvatar avatar : handlers) {
            if (avatar.hasAvatar()) {
                avatar.load(image, callback);
                return;
            }
        }

        super.load(image, callback);
    }
}
