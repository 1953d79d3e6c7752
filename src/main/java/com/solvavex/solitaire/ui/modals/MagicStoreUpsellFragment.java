/*
 * Shows a single magic offer. The offer is the first entry of the helper's upsell list, or the
 * first regular store item when that list is empty, and it is bought through the inherited buyItem
 * and onBuyCompleted path. storeItem caches the offer, so later resumes leave the screen as it is,
 * and a successful purchase closes the modal. The pause banner and timer-event handling are
 * inherited unchanged.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.Notifier;

public class MagicStoreUpsellFragment extends MagicStoreFragment {

    View btnBuyMagic;
    /**
     * Stays null until the first loadItems; the buy button checks it before buying.
     */
    MagicStoreItem storeItem;

    @Override
    public String getScreenName() {
        return "Magic Store Upsell";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_upsell;
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.store_upsell;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the base setup of the close button and pause box, and it needs the view,
        // because setExtraText reads views from getView.
        setExtraText();

        btnBuyMagic = findViewById(R.id.btnBuyMagic);
        btnBuyMagic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // loadItems is posted from onResume, so a tap that comes before it has run
                        // finds no item and gets the store-unavailable alert.
                        if (storeItem != null) {
                            onClickStoreItem(btnBuyMagic, storeItem);
                        } else {
                            if (getNavManager() != null) {
                                Notifier.alert(getNavManager(), getString(R.string.notifier_text_magic_store_unavailable));
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
    }

    @Override
    protected void onBuyCompleted(Purchase purchase, MagicStoreItem item, boolean success) {
        // The base bookkeeping runs first, and only a successful purchase then closes the modal; a
        // failure keeps it open after the error alert.
        super.onBuyCompleted(purchase, item, success);
        if (success)
            onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);
    }

    /**
     * Unlike the base, this builds no rows and leaves the header icon alone; it only selects the
     * offer and fills the fixed views.
     */
    @Override
    protected void loadItems() {
        if (storeItem != null) {
            // The offered item is loaded only once
            return;
        }
        purchaseFlowStarted = false;
        List<MagicStoreItem> items = magicHelper.getUpsellStoreItems();
        // An empty upsell list falls back to the regular store list, and the first entry of
        // whichever list is used becomes the offer.
        if (items.size() == 0) {
            items = magicHelper.getStoreItems();
        }
        storeItem = items.get(0);
        applyStoreItem(storeItem);
    }

    /**
     * The first span covers only the number's digits, so the formatted string must begin with the
     * quantity. For example, a quantity of 250 styles characters 0–3 as TxtMagicQuantity and the
     * rest as TxtMagic.
     */
    protected void setMagicQuantityTextSpannable(int quantityInit) {
        final String txtToDisplay = getString(R.string.magic_offer, quantityInit);

        if (getView() != null) {
            TextView txtMagicQuantity = getView().findViewById(R.id.txtMagicQuantity);

            SpannableString spannable = new SpannableString(txtToDisplay);
            TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(getView().getContext(), R.style.TxtMagicQuantity);
            spannable.setSpan(appearanceSpan, 0, String.valueOf(quantityInit).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appearanceSpan = new TextAppearanceSpan(getView().getContext(), R.style.TxtMagic);
            spannable.setSpan(appearanceSpan, String.valueOf(quantityInit).length(), txtToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtMagicQuantity.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Fills the quantity, original quantity and price views, and does nothing when there is no
     * item or no view.
     */
    protected void applyStoreItem(MagicStoreItem storeItem) {
        if (storeItem == null) {
            return;
        }

        if (getView() != null) {
            TextView quantityTextView = getView().findViewById(R.id.txtMagicQuantity);
            quantityTextView.setText(String.valueOf(storeItem.getQuantity()));

            TextView quantityOldTextView = getView().findViewById(R.id.txtMagicQuantityOld);
            quantityOldTextView.setText(String.valueOf(storeItem.getOriginalQuantity()));

            TextView priceTextView = getView().findViewById(R.id.txtPrice);
            priceTextView.setText(storeItem.getPriceDisplay());
        }
    }

    /**
     * The first 4 characters of the resource string get the TxtPlus100 style and the rest get
     * TxtExtra, so the string must be at least 4 characters long, and it is read from getView.
     */
    protected void setExtraText() {
        final String txtToDisplay = getResources().getString(R.string.store_magic_upsell_extra);
        TextView txtExtra = getView().findViewById(R.id.txtExtra);
        SpannableString spannable = new SpannableString(txtToDisplay);
        TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(getView().getContext(), R.style.TxtPlus100);
        spannable.setSpan(appearanceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        appearanceSpan = new TextAppearanceSpan(getView().getContext(), R.style.TxtExtra);
        spannable.setSpan(appearanceSpan, 4, txtToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtExtra.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void handlePause() {
        super.handlePause();
    }
}
