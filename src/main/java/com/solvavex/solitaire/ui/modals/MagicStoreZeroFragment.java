/*
 * Shows a three-package store in row views that already exist in the layout instead of inflating
 * them. The rows come from the helper's zero-magic list, or from the regular store items when that
 * list does not hold exactly three entries, and that fallback is also sent to crash reporting.
 * Each row gets a background chosen by tablet UI, and the middle row is highlighted. Buying goes
 * through the inherited buyItem path, and the title is hidden on small or landscape screens.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MagicStoreZeroFragment extends MagicStoreFragment {

    TextView mTitle;
    /**
     * This hides the base class's LinearLayout field. The base field is never set here, because
     * onViewCreated does not call super.
     */
    private RelativeLayout itemContainer;

    /**
     * Icons by row: 0 means no icon, and getRowView then hides the image on non-tablet UIs.
     */
    private int[] iconResIds = new int[]{
            0,
            R.drawable.icon_store_magic_4,
            R.drawable.icon_store_magic_1
    };
    private int[] itemResIds = new int[]{
            R.drawable.bg_store_item_1,
            R.drawable.bg_store_item_2,
            R.drawable.bg_store_item_3
    };
    /**
     * Tablet backgrounds differ from the phone set only in the first row.
     */
    private int[] itemResIdsTablet = new int[]{
            R.drawable.bg_store_item_1_tablet,
            R.drawable.bg_store_item_2,
            R.drawable.bg_store_item_3
    };

    /**
     * Ids of the three fixed row views in layout order; loadItems passes indexes 0–2 into this
     * array.
     */
    public static final int[] childIds = new int[]{
            R.id.row_1,
            R.id.row_2,
            R.id.row_3
    };

    /**
     * The base onViewCreated is not called, so the close button and pause box are wired again
     * here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        itemContainer = findViewById(R.id.items, RelativeLayout.class);
        findViewById(R.id.bodyContainer).setBackgroundResource(R.drawable.bg_modal_body);
        mTitle = findViewById(R.id.bodyTitle, TextView.class);
        initPauseBox();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Utils.isSmall(getActivity()) || Utils.isLandscape(getActivity())) {
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
        }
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

    private List<MagicStoreItem> getStoreItems() {
        return magicHelper.getZeroMagicStoreItems();
    }

    @Override
    protected void loadItems() {
        if (getView() == null) return;

        purchaseFlowStarted = false;
        List<MagicStoreItem> items = getStoreItems();
        // The loop reads indexes 0–2, so the fallback list must also hold at least three items.
        if (items.size() != 3) {
            items = magicHelper.getStoreItems();
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("Zero Magic Store Items not available, defaulting to regular packages"));
        }
        for (int index = 0; index < 3; index++) {
            View view = getRowView(index, items.get(index));
            view.setBackgroundResource(Config.isUiTablet(getActivity()) ? itemResIdsTablet[index] : itemResIds[index]);
            // Only the middle row shows the separators and the popular label.
            if (index == 1) {
                view.findViewById(R.id.sepparator_1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sepparator_2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sepparator_3).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textPopular).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Magic Store Zero";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_zero;
    }

    @Override
    protected int getImageResource(int index) {
        // The same clamp as the base over three entries; loadItems only passes 0–2, so every index
        // resolves directly.
        return index < iconResIds.length ? iconResIds[index] : iconResIds[iconResIds.length - 1];
    }

    /**
     * This fills an existing row view instead of inflating one, and it sets no sale or free-item
     * markings. Row 0, whose icon id is 0, keeps its layout image on tablets and hides it on
     * phones.
     */
    private View getRowView(int index, final MagicStoreItem item) {
        View view = itemContainer.findViewById(childIds[index]);
        int resId = getImageResource(index);
        if (resId != 0) {
            ((ImageView) view.findViewById(R.id.imgItemIcon)).setImageResource(resId);
        } else {
            if (!Config.isUiTablet(getNavManager())) {
                view.findViewById(R.id.imgItemIcon).setVisibility(View.GONE);
            }
        }

        ((TextView) view.findViewById(R.id.txtMagicQuantity)).setText(String.valueOf(item.getQuantity()));
        ((Button) view.findViewById(R.id.btnBuyMagic)).setText(getString(R.string.buy_now, item.getPriceDisplay()));
        view.findViewById(R.id.btnBuyMagic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStoreItem(v, item);
            }
        });

        return view;
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.store_zerom;
    }

    @Override
    protected void handlePause() {
        super.handlePause();
    }
}
