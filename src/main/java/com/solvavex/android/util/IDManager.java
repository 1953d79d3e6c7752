/*
 * Supplies a per-install identifier, using a random UUID kept in one preferences file and, as a
 * second choice, a cached Google advertising ID kept in another. Constructing an instance may hand
 * a background fetch of the advertising ID to GenericTask; this happens only when the feature flag
 * is on and no ID is stored yet, and the result is saved to the idManager file. getUniqueDeviceID
 * only reads stored values and never fetches the advertising ID itself. The flag is a static field
 * that each constructor overwrites with the context-aware value, so all instances share the latest
 * setting.
 */
package com.solvavex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solvavex.async.AsyncCallback;
import com.solvavex.async.AsyncRequest;
import com.solvavex.async.GenericTask;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import net.zenvevik.android.utils.Logger;

public class IDManager {

    private static final String PREF_NAME_ADV_ID = "advertisingId";
    private static final String FILE_NAME = "idManager";
    private static final String AAL_PREFS = "AAL_PREFS";
    private static final String USER_UNIQUE_ID = "userdeviceuid";

    /**
     * Starts with the value Config gives without a context and is replaced whenever an IDManager
     * is constructed.
     */
    private static boolean FT_USE_ADVERTISING = Config.enabled(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING);

    public static final String ID_INVALID = "0";

    public enum Strategy {
        FALLBACK
    }

    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Held weakly so the manager does not keep the Context alive. getUniqueDeviceID returns null
     * once the reference is cleared.
     */
    private WeakReference<Context> mContext;

    public IDManager( Context context ) {
        super();
        this.mContext = new WeakReference<Context>( context );
        // Overriding getFile makes these preferences use the idManager file, which is separate
        // from the AAL_PREFS file that holds the UUID.
        sharedPreferencesHelper = new SharedPreferencesHelper( context ) {

            @Override
            public String getFile() {
                return FILE_NAME;
            }
        };

        FT_USE_ADVERTISING = Config.enabled(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING, context);

        // Null or empty results are not stored, including the empty string that the static
        // getAdvertisingId returns on failure. A later construction therefore tries the fetch
        // again.
        if ( FT_USE_ADVERTISING && !hasStoredAdvertisingId() ) {
            new GenericTask<String>( new AsyncCallback<String>() {

                @Override
                public void onFinish( String advertisingId ) {
                    if ( !TextUtils.isEmpty( advertisingId ) ) {
                        setAdvertisingId( advertisingId );
                    }
                }
            } ).execute( new IdRequest( context ) );
        }
    }

    /**
     * Only FALLBACK is handled, and a null strategy also returns null. The stored device UUID is
     * tried first, then the cached advertising ID when the flag is on. The method returns null if
     * neither value is non-empty.
     */
    public String getUniqueDeviceID( Strategy strategy ) {
        Context context = mContext.get();
        if ( context == null ) {
            Logger.d( "context released, returning empty string" );
            return null;
        }

        if ( strategy != Strategy.FALLBACK ) {
            return null;
        }

        // FALLBACK strategy

        String telephonyID = getTelephonyDeviceId( context );
        if ( !TextUtils.isEmpty( telephonyID ) ) {
            Logger.d( "returning telephony.ID " + telephonyID );
            return telephonyID;
        }

        String advertisingId;

        if ( FT_USE_ADVERTISING ) {
            advertisingId = getAdvertisingId();
        } else {
            advertisingId = null;
        }

        if ( !TextUtils.isEmpty( advertisingId ) ) {
            Logger.d( "returning advertising.ID " + advertisingId );
            return advertisingId;
        }
        return null;
    }

    public static String getAndroidId( Context context ) {
        return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
    }

    /**
     * Returns the UUID from getDeviceId and creates and persists one on the first call.
     */
    public static String getTelephonyDeviceId( Context context ) {
        return getDeviceId( context );
    }

    private String getAdvertisingId() {
        return sharedPreferencesHelper.getSharedPrefs().getString( PREF_NAME_ADV_ID, null );
    }

    private void setAdvertisingId( String advertisingId ) {
        sharedPreferencesHelper.getSharedPrefs().edit().putString( PREF_NAME_ADV_ID, advertisingId ).apply();
    }

    private boolean hasStoredAdvertisingId() {
        return !TextUtils.isEmpty( getAdvertisingId() );
    }

    /**
     * Reads the saved UUID and creates a new one only when none is stored. The same value is
     * therefore returned across calls and app restarts until the app's data is cleared.
     */
    private static String getDeviceId( Context ctx ) {

        String saved_did = GetSharedPrefsDeviceId( ctx );

        if( saved_did == null )
            saved_did = CreateGetAndStoreNewDeviceId( ctx );

        return saved_did;

    }

    /**
     * Static and blocking, and called only from IdRequest. Lookup failures are printed and turned
     * into an empty string; a successful lookup returns the ID exactly as Play services reports
     * it.
     */
    private static String getAdvertisingId( Context ctx ) {
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo( ctx );
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( GooglePlayServicesNotAvailableException e ) {
            e.printStackTrace();
        } catch ( GooglePlayServicesRepairableException e ) {
            e.printStackTrace();
        }
        if ( advertisingIdInfo == null ) {
            return "";
        }
        return advertisingIdInfo.getId();

    }

    /**
     * An empty stored string is treated the same as a missing one and returns null, so it gets
     * replaced by a new UUID.
     */
    private static String GetSharedPrefsDeviceId( Context ctx ) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences( AAL_PREFS, 0 );
        String did = sharedPrefs.getString( USER_UNIQUE_ID, null );
        if( did != null && did.length() != 0 )
            return did;
        else
            return null;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences already hold the new
     * value. A GetSharedPrefsDeviceId call made right after this one therefore sees it.
     */
    private static String CreateGetAndStoreNewDeviceId( Context ctx ) {

        SharedPreferences sharedPrefs = ctx.getSharedPreferences( AAL_PREFS, 0 );
        String did = UUID.randomUUID().toString();

        if( did == null || did.length() == 0 )
            did = "user_unknown";

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString( USER_UNIQUE_ID, did );
        editor.apply();

        return did;

    }

    /**
     * Holds a strong Context reference for as long as the task runs. execute returns null when
     * there is no context, and the callback skips that result as empty.
     */
    static class IdRequest implements AsyncRequest<String> {

        private Context context;

        public IdRequest( Context context ) {
            this.context = context;
        }

        @Override
        public String execute() {
            if ( context == null ) {
                return null;
            }
            return getAdvertisingId( context );
        }

    }

}
