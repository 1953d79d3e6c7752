/*
 * Shows a sale offer inside a web view and turns a buy tap in that page into a store purchase
 * through the inherited onClickStoreItem. Arguments arrive either through the get factory's
 * bundle, which getParams reads, or through the chained setters. loadItems looks up the store
 * items for the sale SKU and the old SKU to fill in both prices, then loads the URL built by the
 * sales helper. Back dismisses according to DisplayType and logs a "sale" close event. A buy tap
 * logs the matching purchase event.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.views.BaseButton;
import com.solvavex.solitaire.ui.views.CustomWebView;

import net.zenvevik.android.utils.Logger;

public class SalesFragment extends MagicStoreFragment{

    DisplayType mType;
    CustomWebView mSaleWebView;
    SaleInfo mSaleInfo;
    /**
     * Passed as the last argument of the web view setup in loadItems, so it must be set before
     * loadItems runs.
     */
    private boolean mTransparrent = false;
    /**
     * The buy tap comes from the web page, not from a store button. This orange BaseButton, built
     * in onActivityCreated, is the view onClickStoreItem receives.
     */
    private BaseButton baseView;

    public static SalesFragment get(DisplayType type, SaleInfo info) {
        SalesFragment fragment = new SalesFragment();
        Bundle args = new Bundle();
        args.putSerializable("sale_info", info);
        // The type is stored by ordinal, for example InCooldown as 2. Reordering the DisplayType
        // constants changes what saved arguments decode to.
        args.putInt("display_type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParams(Bundle args) {
        super.getParams(args);
        // When a key is missing, the field keeps its current value. mType stays null unless
        // setParams set it, and then no dismiss branch in onBackPressed matches.
        if (args.containsKey("display_type"))
            mType = DisplayType.values()[args.getInt("display_type")];
        if (args.containsKey("sale_info")) mSaleInfo = (SaleInfo) args.getSerializable("sale_info");
    }

    /**
     * Values set here are not written to the arguments bundle, unlike those from get.
     */
    public SalesFragment setParams(DisplayType type, SaleInfo saleInfo) {
        mType = type;
        setSale(saleInfo);
        return this;
    }

    public SalesFragment setSale(SaleInfo sale) {
        mSaleInfo = sale;
        return this;
    }

    public SalesFragment setTransparrent(boolean transparrent) {
        mTransparrent = transparrent;
        return this;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseView = new BaseButton(getActivity()) {
            @Override
            public int getBackgroundId() {
                return R.drawable.bg_button_orange_universal;
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sale with no id is dismissed at once for buyers, through onBackPressed. That path also
        // logs a close event when the SKU is present.
        if (mSaleInfo != null && mSaleInfo.getId() == null && getNavManager().getMagicHelper().isUserBuyer()) {
            onBackPressed();
        }
    }

    @Override
    protected void loadItems() {
        mSaleWebView = findViewById(R.id.webview, CustomWebView.class);
        MagicStoreItem mainItem = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getSku());
        MagicStoreItem oldItem = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getOldSku());
        // A SKU the store helper does not know gives an empty price string instead of failing.
        mSaleWebView.setPrices(mainItem != null ? mainItem.getPriceDisplay() : "",
                oldItem != null ? oldItem.getPriceDisplay() : "");
        mSaleWebView.setup(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyClicked();
            }
        }, new CustomWebView.IOnFinish() {
            @Override
            public void onSuccess() {
                // The page can finish loading after the fragment has been removed, so the web view
                // is only touched while the fragment is added.
                if (!isAdded()) return;
                mSaleWebView.onLoad();
            }
        }, mTransparrent);
        mSaleWebView.loadUrl(getWebViewUrl());
    }

    private String getWebViewUrl() {
        String url = getNavManager().getSalesHelper().getWebViewUrl(mSaleInfo, true);
        Logger.d("getWebViewUrl:" + url);
        return url;
    }

    private void onBuyClicked() {
        // Without a SKU the tap is ignored. A SKU with no matching store item still passes a null
        // item on.
        if (mSaleInfo != null && mSaleInfo.getSku() != null) {
            MagicStoreItem item = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getSku());
            onClickStoreItem(baseView, item);
            AnalyticsHelper.logEvent("sale", AnalyticsHelper.getSaleParams(true, mSaleInfo));
        }
    }

    public boolean onBackPressed() {
        MainActivity activity = getNavManager();
        // getNavManager yields the hosting MainActivity. Without it there is nothing to navigate,
        // so back is reported as not handled.
        if (activity == null) return false;
        // Debug mode reloads the offer instead of dismissing it, and it logs nothing.
        if (mType == DisplayType.Debug) {
            loadItems();
            return true;
        }
        if (mSaleInfo != null && mSaleInfo.getSku() != null)
            AnalyticsHelper.logEvent("sale", AnalyticsHelper.getSaleParams(false, mSaleInfo));
        // InGame and EndTourney both hide the sale, while InCooldown goes back to the cooldown
        // screen. Back is reported as handled even when no branch matches.
        if (mType == DisplayType.AppStart) activity.showInitScreen(false);
        else if (mType == DisplayType.InGame) activity.hideSale();
        else if (mType == DisplayType.InCooldown) activity.doShowCooldown(false);
        else if (mType == DisplayType.EndTourney) activity.hideSale();
        return true;
    }

    @Override
    public String getScreenName() {
        // Returns an empty screen name when there is no sale or no SKU.
        return mSaleInfo != null && mSaleInfo.getSku()!= null? "Sale " + mType.name() + " " + mSaleInfo.getSku() : "";
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.store_sale;
    }

    /**
     * The order of the constants is part of the bundle format used by get and getParams.
     */
    public enum DisplayType {
        AppStart,
        InGame,
        InCooldown,
        EndTourney,
        Debug
    }

}
