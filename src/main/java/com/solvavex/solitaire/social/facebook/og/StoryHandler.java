/*
 * Publishes Facebook Graph "gametrick" stories for the hint, magic and undo types. A static
 * registry maps each type to one shared Story holding its action, object URL and cooldown. The
 * public entry looks the story up. The permission check makes sure the current token holds the
 * publish permissions, asking for them asynchronously if it does not. The private publisher then
 * posts an async Graph request, and only an error-free response starts that story's cooldown.
 */
package com.solvavex.solitaire.social.facebook.og;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

import java.util.HashMap;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class StoryHandler {
    public static final boolean OG_STORIES_ENABLED = true;

    public static final String STORY_ACTION_GAMETRICK = "gametrick";

    public static final String STORY_HINT = "hint";
    public static final String STORY_MAGIC = "magic";
    public static final String STORY_UNDO = "undo";

    /**
     * Each type has exactly one Story instance for the whole process, so its cooldown timestamp is
     * shared by every caller that publishes that type.
     */
    private static final HashMap<String, Story> sStoryMap = new HashMap<>();
    public static final String BASE_URL_TEST = "http://payments-test.example/local/og-stories/";
    public static final String BASE_URL_OG_STORY = "http://og.cardgame.example/og-stories/";

    public static final String BASE_URL_OFFICIAL = BASE_URL_OG_STORY;

    public static final long COOLDOWN_30_SECONDS = 30;
    public static final long COOLDOWN_60_SECONDS = 60;


    static {
        // The magic story uses a 30 second cooldown and the others use 60. For example, if magic
        // is sent at t=1000, a call at t=1020 is skipped (20 < 30), while a call at t=1030 goes
        // through.
        sStoryMap.put(STORY_HINT, new Story()
                .setAction(STORY_ACTION_GAMETRICK)
                .setCooldownSeconds(COOLDOWN_60_SECONDS)
                .setObjectUrl(BASE_URL_OFFICIAL + STORY_HINT));

        sStoryMap.put(STORY_MAGIC, new Story()
                .setAction(STORY_ACTION_GAMETRICK)
                .setCooldownSeconds(COOLDOWN_30_SECONDS)
                .setObjectUrl(BASE_URL_OFFICIAL + STORY_MAGIC));

        sStoryMap.put(STORY_UNDO, new Story()
                .setAction(STORY_ACTION_GAMETRICK)
                .setCooldownSeconds(COOLDOWN_60_SECONDS)
                .setObjectUrl(BASE_URL_OFFICIAL + STORY_UNDO));
    }

    /**
     * Returns null for any type other than the three registered keys; the publish path later drops
     * a null story silently.
     */
    public static Story getStory(String type){
        return sStoryMap.get(type);
    }

    public static void doPublishStory(Context context, String storyType){
        // first check that they are enabled
        if(!isEnabled()){
            return;
        }

        // Only exceptions thrown on this calling thread are caught and printed. Failures inside
        // the async permission or Graph callbacks are not caught here.
        try {
            doCheckPublishStory(context, getStory(storyType));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void doCheckPublishStory(final Context context, final Story story){
        final AccessToken session = AccessToken.getCurrentAccessToken();
        // With no current access token nothing is published and nothing is requested.
        if(session != null){
            Set<String> permissions = session.getPermissions();
            // All publish permissions must already be granted; holding only some of them still
            // triggers the request.
            if (!Utils.isSubsetOf(FacebookHelper.PERMISSIONS_PUBLISH_ACTIONS, permissions)) {
                // check for publish requirements.
                Logger.d("Session doesn't have publish: ");
                FacebookHelper.performPublishPermissionCheckAsync(context, new FacebookHelper.FacebookAsyncCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            // Publishes only if the permission request succeeded. On failure the
                            // story is dropped without a retry.
                            doPublishStory(context, story);
                        }
                    }
                });
            } else {
                doPublishStory(context, story);
            }
        }
    }

    private static boolean isEnabled(){
        // feature switch from the build config
        return Config.enabled(FeatureDef.FT_FB_OG_STORY);
    }

    /**
     * Can be reached either directly or later from the permission callback.
     */
    private static void doPublishStory(final Context context, final Story story){
        if(context == null || story == null){
            return;
        }

        // The cooldown compares current UTC seconds against the time of the last successful send,
        // which starts at 0.
        if(story.isInCooldown()){
            return;
        }

        // The feature switch is checked again here because this method may run some time after the
        // public entry's check, once the permission callback fires.
        if(!isEnabled()){
            return;
        }

        // track the publish attempt
        TwiggyHelper.FacebookPublishStory(new User(context).getFacebookId());

        Bundle params = new Bundle();
        // The single parameter is keyed by the action name, with the story's object URL as its
        // value, for example gametrick mapped to the base URL followed by "hint".
        params.putString(story.getAction(), story.getObjectUrl());

        GraphRequest.Callback callback = new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                FacebookRequestError error = response.getError();
                // A failed request is reported to crash analytics and does not update the
                // timestamp, so the next call can try again at once.
                if (error != null)
                {
                    Exception e = new RuntimeException("FacebookRequest error: "
                            + error.getErrorCode() + " " + error.getErrorMessage());

                    AnalyticsHelper.logCrashlyticsException(e);
                }
                else
                {
                    story.onStorySent();
                }
            }
        };

        // Uses whatever token is current when the request is built, which may differ from the
        // token checked earlier.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/solitairearena:use", params, HttpMethod.POST, callback).executeAsync();
    }
}
