/*
 * Picks the avatar handler for a player: a User gets one that loads a remote picture by URL, and
 * any other player gets one that tries bundled assets, then local files, then the default picture.
 */
package com.solvavex.solitaire.tourney.avatar;

import android.content.Context;

import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.avatar.handler.AiAvatarHandler;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.UserAvatarHandler;

public class AvatarHelper {

    public static IAvatar getHandler(Player player, Context context, IAvatar.ProfileSize size) {
        if (player instanceof User) {
            return new UserAvatarHandler(player, context, size);
        } else {
            return new AiAvatarHandler(player, context, size);
        }
    }

}
