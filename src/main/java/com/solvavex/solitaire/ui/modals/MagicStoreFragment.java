/*
 * Shows the magic store modal. On each resume it posts a rebuild that adds one equal-height row
 * per helper store item, and when free magic is available the last slot becomes a free-claim row.
 * Each row's button leads to buyItem, which either starts a paid purchase, guarded by
 * purchaseFlowStarted until onBuyCompleted clears it, or claims free magic when online and
 * Facebook-connected. A pause banner mirrors the store timer: onActivityCreated starts the timer
 * for a running game and registers on the event bus, and onDetach unregisters. Subclasses reuse
 * this flow by overriding loadItems, getImageResource and the layout and category hooks.
 */
package com.solvavex.solitaire.ui.modals;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.modules.StoreTimer;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.TimeUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Notifier;

public class MagicStoreFragment extends AnalyticsFragment {

    protected MagicHelper magicHelper;

    protected LinearLayout itemContainer;
    protected ViewGroup boxPause;
    private boolean wasPaused;

    /**
     * Row icons by row index, largest pack first; getImageResource clamps any index past the end
     * to the last entry.
     */
    private int[] iconResIds = new int[]{
            R.drawable.icon_store_magic_5,
            R.drawable.icon_store_magic_4,
            R.drawable.icon_store_magic_3,
            R.drawable.icon_store_magic_2,
            R.drawable.icon_store_magic_1
    };

    /**
     * Item for the free-claim row: it is built with no backing data, and its quantity of 1 is what
     * the row displays.
     */
    private MagicStoreItem getFreeStoreItem() {
        MagicStoreItem item = new MagicStoreItem(null);
        item.setFree(true);
        item.setQuantity(1);
        return item;
    }

    /**
     * Set when a paid purchase starts and cleared by onBuyCompleted and by every loadItems; while
     * it is set, buyItem ignores further taps.
     */
    protected boolean purchaseFlowStarted;
    /**
     * Because loadItems assigns this after building each row, getRowView sees the previous row's
     * sale flag. It is false for the first row, and the free row sees the last paid item's flag.
     */
    private boolean isSale;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemContainer = findViewById(R.id.itemContainer, LinearLayout.class);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initPauseBox();
    }

    protected void initPauseBox() {
        boxPause = findViewById(R.id.boxPause, ViewGroup.class);
        // If a game has started the banner stays INVISIBLE, which keeps its space until
        // handlePause fills it. Otherwise it is GONE and takes no space.
        boolean gameNotStarted = !getNavManager().isGameStarted();
        if (boxPause != null) {
            boxPause.setVisibility(!gameNotStarted ? View.INVISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GlobalEventBus.get().register(this);

        // The timer is started only for a game that is running and not paused, so opening the
        // store from a menu or a paused game leaves it alone.
        if (!getNavManager().isGamePaused() && getNavManager().isGameStarted()) {
            // Start the store timer for a running game
            getNavManager().getStoreTimer().startFromStore();
        }

        magicHelper = getNavManager().getMagicHelper();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rebuild is posted to the handler, so it runs on a later pass of the message queue
        // after onResume returns, and handlePause below runs first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadItems();
            }
        });

        handlePause();
    }

    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        // Only store timer events refresh the banner; other timers posting TimerEvent are ignored.
        if (event.sender instanceof StoreTimer) {
            handlePause();
        }
    }

    /**
     * The banner is looked up again on every call, and the method stops if the view or the
     * fragment is not attached. While the timer runs, the banner shows the remaining seconds with
     * a pause icon and wasPaused is set. Once the timer stops, the banner switches to a play icon
     * and the unpaused text, and it is hidden only if the timer was never seen running.
     */
    protected void handlePause() {
        boxPause = findViewById(R.id.boxPause, ViewGroup.class);
        if (boxPause == null) return;
        if (!isAdded()) return;
        StoreTimer storeTimer = getNavManager().getStoreTimer();
        if (storeTimer == null) return;
        long remainingMillis = storeTimer.getRemaining();
        String message;

        if (storeTimer.isRunning()) {
            message = getString(R.string.game_paused_for, Utils.numberOfSeconds(getActivity(), Utils.toSeconds(remainingMillis)));
            message += getString(R.string.game_paused_for_suffix);
            ((ImageView) boxPause.findViewById(R.id.imgPause)).setImageResource(R.drawable.pause_icon);
            wasPaused = true;
        } else {
            if (!wasPaused) {
                boxPause.setVisibility(View.GONE);
                return;
            }
            message = getString(R.string.game_unpaused);
            ((ImageView) boxPause.findViewById(R.id.imgPause)).setImageResource(R.drawable.play_icon);
        }
        ((TextView) boxPause.findViewById(R.id.txtMessage)).setText(message);
        boxPause.setVisibility(View.VISIBLE);
    }

    @Override
    public String getScreenName() {
        return "Magic Store";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.store;
    }

    protected void loadItems() {
        if (getView() == null) return;

        purchaseFlowStarted = false;
        // A sale swaps the modal header icon; the rows below show their own sale markings.
        if (magicHelper.isSaleActive()) {
            findViewById(R.id.imgModalIcon, ImageView.class).setImageResource(R.drawable.icon_modal_store_ms);
        } else {
            findViewById(R.id.imgModalIcon, ImageView.class).setImageResource(R.drawable.icon_modal_store);
        }

        List<MagicStoreItem> items = magicHelper.getStoreItems();
        isSale = false;
        itemContainer.removeAllViews();
        boolean freeMagicAvailable = MagicHelper.isFreeMagicAvailable(getActivity());
        // For example, with five items and free magic available, rows 0–3 come from the first four
        // items, and the fifth item is dropped in favour of the free row at index 4.
        int count = items.size();
        if (freeMagicAvailable) {
            // The last slot is taken by the free magic item
            count--;
        }
        for (int index = 0; index < count; index++) {
            View view = getRowView(index, items.get(index));
            isSale = items.get(index).isSale();
            // A height of 0 with weight 1 makes every row share the container height equally.
            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            view.setLayoutParams(layoutParams);
            itemContainer.addView(view);
        }

        if (freeMagicAvailable) {
            // The free row takes index count, so it gets the icon of the slot it replaces.
            View view = getRowView(count, getFreeStoreItem());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            view.setLayoutParams(layoutParams);
            itemContainer.addView(view);
        }
    }

    /**
     * Free items use their own row layout. Inflating with attachToRoot false leaves adding the
     * view to the caller.
     */
    protected View inflateView(int itemIndex, MagicStoreItem item) {
        if (item.isFree()) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_store_row_free, itemContainer, false);
        } else {
            return getActivity().getLayoutInflater().inflate(R.layout.item_store_row, itemContainer, false);
        }
    }

    /**
     * For example, index 2 gives icon_store_magic_3, and index 7 falls back to icon_store_magic_1.
     */
    protected int getImageResource(int index) {
        return index < iconResIds.length ? iconResIds[index] : iconResIds[iconResIds.length - 1];
    }

    protected void onClickStoreItem(View view, MagicStoreItem item) {
        // The purchase starts before tracking, and any exception from tracking is sent to crash
        // reporting instead of propagating, so a tracking failure cannot stop a buy.
        buyItem(item);
        try {
            GoogleAnalyticsHandler.trackBaseClick(getCategory(), item.isFree() ? EventDefinitions.ActionButton.claim : EventDefinitions.ActionButton.buy, view, item.getQuantity());
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    private View getRowView(int index, final MagicStoreItem item) {
        View view = inflateView(index, item);
        int resId = getImageResource(index);
        ((ImageView) view.findViewById(R.id.imgItemIcon)).setImageResource(resId);
        ((TextView) view.findViewById(R.id.txtMagicQuantity)).setText(String.valueOf(item.getQuantity()));
        // Only paid rows put the price into the button text; the free row keeps its layout's
        // button text.
        if (!item.isFree()) {
            ((Button) view.findViewById(R.id.btnBuyMagic)).setText(getString(R.string.buy_now, item.getPriceDisplay()));
        }
        // For a connected Facebook user the free row's button loses its icons and centres its
        // text.
        if (item.isFree() && getNavManager().getUser_2().isFacebookConnected()) {
            ((Button) view.findViewById(R.id.btnBuyMagic)).setCompoundDrawables(null, null, null, null);
            ((Button) view.findViewById(R.id.btnBuyMagic)).setGravity(Gravity.CENTER);
        }
        view.findViewById(R.id.btnBuyMagic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStoreItem(v, item);
            }
        });

        // Base visibility of the extra-free label: INVISIBLE keeps its space and GONE collapses
        // it. The sale check below can then make it visible.
        if (isSale) {
            view.findViewById(R.id.txtExtraFree).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.txtExtraFree).setVisibility(View.GONE);
        }

        if (item.isSale()) {
            // The label shows when the sale at least doubles the pack: an original of 10 with a
            // quantity of 20 shows it, while 15 does not.
            if (item.getQuantity() >= item.getOriginalQuantity() * 2) {
                view.findViewById(R.id.txtExtraFree).setVisibility(View.VISIBLE);
            }

            // A changed quantity shows the original beside it with a strike-through; an unchanged
            // one hides that text.
            if (item.getOriginalQuantity() != item.getQuantity()) {
                TextView txtOriginalQuantity = view.findViewById(R.id.txtOriginalQuantity);
                txtOriginalQuantity.setText(String.valueOf(item.getOriginalQuantity()));
                txtOriginalQuantity.setPaintFlags(txtOriginalQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                view.findViewById(R.id.txtOriginalQuantity).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.txtOriginalQuantity).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // When detached it reports the back press as not handled; otherwise it hides the store
        // through the nav manager and consumes it.
        if (getActivity() == null) {
            return false;
        }
        getNavManager().hideMagicStore();
        return true;
    }

    public void buyItem(final MagicStoreItem item) {
        if (purchaseFlowStarted) {
            return;
        }
        if (!item.isFree()) {
            // The flag is set before the billing call, so taps made while billing is in progress
            // return early above.
            purchaseFlowStarted = true;
            magicHelper.buyItem(item, new MagicHelper.PurchaseCallback() {
                @Override
                public void onComplete(Purchase purchase, boolean success) {
                    onBuyCompleted(purchase, item, success);
                }
            });
        } else {
            // Free claims never set the purchase flag. Without a network a toast is shown, and a
            // user who is not Facebook-connected is sent to the connect dialog instead.
            if (!ConnectivityUtils.hasNetworkConnection(getContext())) {
                Toast.makeText(getNavManager(), "No internet connection", Toast.LENGTH_LONG).show();
            } else if (getNavManager().getUser_2().isFacebookConnected()) {
                magicHelper.claimFreeMagic();
                // The rows are rebuilt at once so the claim shows; whether the free row stays
                // depends on isFreeMagicAvailable.
                loadItems();
            } else {
                getNavManager().showFacebookConnectDialog();
            }
        }
    }

    protected void onBuyCompleted(Purchase purchase, MagicStoreItem item, boolean success) {
        purchaseFlowStarted = false;
        // The error alert is shown only while the fragment still has an activity.
        if (!success && getActivity() != null) {
            Notifier.alert(getActivity(), getString(R.string.purchase_error));
        }
        if (success) {
            magicHelper.setUserBuyer(true);
            // A quantity above 0 records the server time of the purchase, and 10 or more also
            // marks the user as a dolphin. So a 10 pack sets both flags, and a 5 pack sets only
            // the timestamp.
            if (item.getQuantity() > 0) {
                magicHelper.setLastBoughtTimestamp(TimeUtil.getServerTime());
            }
            if (item.getQuantity() >= 10) {
                magicHelper.setUserDolphin(true);
            }

            // The upsell offer can open right after any successful buy, including one made from
            // the upsell screen itself.
            if (Config.enabled(FeatureDef.FT_OFFER_UPSELL)) {
                onUpsell();
            }
            GlobalEventBus.get().post(new BuySuccessfulEvent(null));

            // storing the purchase information when the magic buy is successful
            PurchaseHistory purchaseHistoryInstance = PurchaseHistory.getInstance(getNavManager().getApplicationContext());
            // The history stores the helper's current available magic count, not the item's
            // quantity.
            int quantity = magicHelper.getAvailableMagic();
            purchaseHistoryInstance.storePurchase(getNavManager().getApplicationContext(), purchase, item, quantity, false);

            AnalyticsHelper.logEvent("magic_store", AnalyticsHelper.getMagicPurchaseParams(item));
        }
    }

    private void onUpsell() {
        // The upsell is shown only when the helper has a non-null, non-empty upsell list, and it
        // is skipped if the nav manager is gone.
        if (getNavManager() == null) return;

        if (getNavManager().getMagicHelper().getUpsellStoreItems() != null &&
                getNavManager().getMagicHelper().getUpsellStoreItems().size() != 0)
            getNavManager().showUpsellOffer();
    }
}
