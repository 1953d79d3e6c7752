/*
 * Asks a server to validate in-app purchases and reports the verdict through a callback. Both
 * validatePurchase overloads build the same identifiers, a Facebook ID or "0" and a device ID or
 * "0", and pass them to ApiHelper together with the forceFailed flag. makeRequest sends the
 * request asynchronously and reads the reply as either a JSON object with "success" or a bare
 * boolean. The outcome goes to analytics, to the "purchase_valid" preference file and to the
 * caller.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;

import java.lang.ref.WeakReference;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class PurchaseValidator implements IModule {
    /**
     * Held weakly so the module does not keep a Context alive; once onDestroy clears it, every
     * validation call returns immediately.
     */
    private final WeakReference<Context> mContext;
    private IDManager idManager;
    /**
     * Passed unchanged into each request that ApiHelper builds.
     */
    private boolean forceFailed;

    public PurchaseValidator(Context context) {
        mContext = new WeakReference<>(context);
        idManager = new IDManager(mContext.get());
    }

    public void forceFailedValidationMethod(boolean value) {
        forceFailed = value;
    }

    public boolean isForceFailed() {
        return forceFailed;
    }

    private Context getContext() {
        return mContext.get();
    }

    public static void setAdvertisingId(Context context, String id) {
        context.getSharedPreferences("purchase_valid", Context.MODE_PRIVATE).edit().putString("id", id).apply();
    }

    public static void setValidationStatus(Context context, boolean status) {
        context.getSharedPreferences("purchase_valid", Context.MODE_PRIVATE).edit().putBoolean("status", status).apply();
    }

    public static boolean getValidationStatus(Context context) {
        // Reports true until a status has been written.
        return context.getSharedPreferences("purchase_valid", Context.MODE_PRIVATE).getBoolean("status", true);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mContext.clear();
    }

    public interface Callback {
        void onValidated(boolean valid);
    }

    /**
     * This overload tracks the result under the store item's id, while the other uses the
     * purchase's sku.
     */
    public void validatePurchase(MagicStoreItem item, Purchase purchaseData, final Callback callback) {
        if (getContext() == null) return;
        User user = new User(getContext());

        String facebookId = user.isFacebookConnected() ? user.getFacebookId() : "0";
        String deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        // An empty device ID is sent as "0", the same placeholder used for users without Facebook.
        if (TextUtils.isEmpty(deviceId)) deviceId = "0";

        WebRequest request = ApiHelper.getValidationRequest(getContext(), item, purchaseData, facebookId, deviceId, forceFailed);
        makeRequest(request, item.getId(), callback);
    }

    public void validatePurchase(PurchaseData purchaseData, final Callback callback) {
        if (getContext() == null) return;
        User user = new User(getContext());

        String facebookId = user.isFacebookConnected() ? user.getFacebookId() : "0";
        String deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        if (TextUtils.isEmpty(deviceId)) deviceId = "0";

        WebRequest request = ApiHelper.getValidationRequest(getContext(), purchaseData, facebookId, deviceId, forceFailed);
        makeRequest(request, purchaseData.sku, callback);
    }

    private void makeRequest(WebRequest request, final String storeItemId, final Callback cb) {
        if (getContext() == null) return;
        try {
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // A missing or non-OK response returns without a callback or a status write.
                if (response == null || response.getStatus() != WebRequest.Response.Status.OK) return;

                Object json = response.getJSON();
                Logger.d("resp: " + response.getResponseCode() + " " + json);
                if (json == null) return;

                // Stays null when "success" is absent or unreadable, or when the reply is neither
                // an object nor a Boolean. In those cases nothing is tracked and no callback
                // fires.
                Boolean result = null;
                if (json instanceof JSONObject) {
                    try {
                        result = ((JSONObject) json).getBoolean("success");
                    } catch (Exception e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                        result = null;
                    }
                }
                if (json instanceof Boolean)
                    result = (Boolean) json;

                if (result != null) {
                    GoogleAnalyticsHandler.doTrackPurchaseValidation(storeItemId, result);

                    // A false verdict only tags the user as a cheater in analytics. Only a true
                    // verdict writes the stored status.
                    if (!result) {
                        GoogleAnalyticsHandler.setUserValidation(EventDefinitions.UserValidation.cheater);
                        Logger.d("Validation: is CHEATER!");
                    } else {
                        setValidationStatus(getContext(), true);
                        Logger.d("Validation: success");
                    }

                    if (cb != null)
                        cb.onValidated(result);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                if (status != null && response != null) {
                    Logger.d("status :" + status.toString() + " " + response.getResponseCode() + " ");
                }
                // Transport errors store false and report false, whatever the status and response
                // were.
                setValidationStatus(getContext(), false);
                if (cb != null)
                    cb.onValidated(false);
            }
        });
        } catch (Exception e) {
            // If starting the request throws, the exception is reported and the callback is never
            // called.
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    private String getDefaultDeviceId() {
        String deviceId;
        deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = TextUtils.isEmpty(deviceId) ? "0" : deviceId;
        Logger.d("device_id" + deviceId);
        return deviceId;
    }
}
