/*
 * Turns a list of store products into MagicStoreItem objects and sorts them into the buckets the
 * store screens ask for. buildStoreItems parses each sku with generateItemFromSku to get a
 * quantity and flags. It then copies text and price fields from the product, indexes the item by
 * id, and files it into at most one list chosen by those flags. Finally it sorts most of the
 * lists. The getters return these fields directly, so they read null until buildStoreItems has run
 * once, and each rebuild swaps in fresh lists.
 */
package com.solvavex.solitaire.magic;

import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreItemsHelper {

    /**
     * Each list below holds items from the most recent build, and an item lands in at most one of
     * them.
     */
    private List<MagicStoreItem> regularStoreItems;
    private List<MagicStoreItem> regularSaleStoreItems;
    private List<MagicStoreItem> dolphinStoreItems;
    private List<MagicStoreItem> dolphinSaleStoreItems;
    private List<MagicStoreItem> nonPayerSaleStoreItems;
    private List<MagicStoreItem> scheduledSaleStoreItems;
    private List<MagicStoreItem> zeroMagicRegularStoreItems;
    private List<MagicStoreItem> zeroMagicDolphinStoreItems;
    private List<MagicStoreItem> upsellRegularStoreItems;
    private List<MagicStoreItem> upsellDolphinStoreItems;


    /**
     * Every built item keyed by its sku id, including items that fall into no list; a repeated id
     * replaces the earlier entry here, while both copies stay in whatever lists they joined.
     */
    private Map<String, MagicStoreItem> availableItems;


    public void buildStoreItems(List<ProductDetails> productDetailsList)
    {
        // All collections are replaced rather than cleared, so a list a caller got from an earlier
        // build keeps its old contents.
        availableItems = new HashMap<>();
        regularStoreItems = new ArrayList<>();
        regularSaleStoreItems = new ArrayList<>();
        dolphinStoreItems = new ArrayList<>();
        dolphinSaleStoreItems = new ArrayList<>();
        nonPayerSaleStoreItems = new ArrayList<>();
        scheduledSaleStoreItems = new ArrayList<>();
        zeroMagicRegularStoreItems = new ArrayList<>();
        zeroMagicDolphinStoreItems = new ArrayList<>();
        upsellRegularStoreItems = new ArrayList<>();
        upsellDolphinStoreItems = new ArrayList<>();

        for (ProductDetails product : productDetailsList) {
            MagicStoreItem storeItem = generateItemFromSku(product.getSku());
            storeItem.setDescription(product.getDescription());
            storeItem.setPriceDisplay(product.getPriceDisplay());
            storeItem.setCurrency(product.getCurrencyCode());
            storeItem.setPriceValue(product.getPriceValue());
            storeItem.setName(product.getTitle());

            availableItems.put(storeItem.getId(), storeItem);
            // Branches are tested in this order, so the offer word beats the audience word:
            // 10_magic_nonpayer_upsell is not dolphin and lands in upsellRegularStoreItems, not
            // nonPayerSaleStoreItems.
            if(storeItem.isUpsell())
            {
                if(storeItem.isDolphin())
                { upsellDolphinStoreItems.add(storeItem); }
                else{ upsellRegularStoreItems.add(storeItem); }

            }else if(storeItem.isZeroMagic())
            {
                if(storeItem.isDolphin())
                { zeroMagicDolphinStoreItems.add(storeItem); }
                else{zeroMagicRegularStoreItems.add(storeItem);}

            }else if(storeItem.isNonPayer() || storeItem.isScheduledSale()){

                if(storeItem.isNonPayer())
                    nonPayerSaleStoreItems.add(storeItem);
                else
                    scheduledSaleStoreItems.add(storeItem);
            }
            else {
                // Only dolphin or regularuser items reach a list here; an sku that failed the
                // pattern has every flag false and is kept solely in availableItems.
                if (storeItem.isDolphin()) {
                    if (storeItem.isSale()) {
                        dolphinSaleStoreItems.add(storeItem);
                    } else {
                        dolphinStoreItems.add(storeItem);
                    }

                } else if (storeItem.isRegularuser()) {
                    if (storeItem.isSale()) {
                        regularSaleStoreItems.add(storeItem);
                    } else {
                        regularStoreItems.add(storeItem);
                    }
                }
            }
        }

        // Sorting uses MagicStoreItem.compareTo, largest quantity first; the two upsell lists keep
        // product-list order.
        Collections.sort(regularStoreItems);
        Collections.sort(regularSaleStoreItems);
        Collections.sort(dolphinStoreItems);
        Collections.sort(dolphinSaleStoreItems);
        Collections.sort(nonPayerSaleStoreItems);
        Collections.sort(scheduledSaleStoreItems);
        Collections.sort(zeroMagicRegularStoreItems);
        Collections.sort(zeroMagicDolphinStoreItems);

    }

    /**
     * Builds an item whose id is the sku and whose quantity and flags come from the sku text
     * alone; buildStoreItems fills price and text fields afterwards.
     */
    public MagicStoreItem generateItemFromSku(String sku)
    {
        MagicStoreItem mi = new MagicStoreItem(sku);

        // This exact sku skips the pattern and gets quantity 10, not on sale.
        if(sku.equals("android.test.purchased")) {
            mi.setQuantity(10);
            mi.setSale(false);
        }
        else
        {
            // Group 1 is the quantity, group 2 an optional second number, group 3 the audience
            // word and group 4 the offer word; trailing \w runs allow extra letters, digits or
            // underscores. Example: 500_250_magic_regularuser_sale gives quantity 500,
            // originalQuantity 250, with sale and regularuser true.
            Matcher m = Pattern.compile("^(\\d+)_(?:(\\d+)_)?magic_(dolphins|regularuser|nonpayer|scheduled)_(?:(normalday|megaday|sale|zerom|upsell)\\w*$)\\w*$").matcher(sku);

            // An sku that does not match keeps quantity 0 and every flag false.
            if(m.find())
            {
                MatchResult result = m.toMatchResult();

                // parseInt throws NumberFormatException when the digit run exceeds int range,
                // which aborts the whole buildStoreItems call.
                mi.setQuantity(Integer.parseInt(result.group(1)));

                // The sale flag comes only from the second number; the word sale in group 4 sets
                // nothing, so 100_magic_regularuser_sale is filed as a non-sale item.
                if(result.group(2)!= null) {
                    mi.setOriginalQuantity(Integer.parseInt(result.group(2)));
                    mi.setSale(true);
                }

                if("regularuser".equals(result.group(3)))
                    mi.setRegularuser(true);

                if("dolphins".equals(result.group(3)))
                    mi.setDolphin(true);

                if("nonpayer".equals(result.group(3)))
                    mi.setNonPayer(true);

                if("scheduled".equals(result.group(3)))
                    mi.setScheduledSale(true);

                // normalday, megaday and sale pass the pattern but set no flag here.
                if("zerom".equals(result.group(4)))
                    mi.setZeroMagic(true);

                if("upsell".equals(result.group(4)))
                    mi.setUpsell(true);

            }
        }
        return mi;
    }

    /**
     * Returns the live list, not a copy, so caller changes show in later calls; null before any
     * build.
     */
    public List<MagicStoreItem> getStoreItems(boolean sale, boolean isDolphin) {

        if(isDolphin)
        {
            if(sale)
                return  dolphinSaleStoreItems;
            else
                return  dolphinStoreItems;
        }else{
            if(sale)
                return  regularSaleStoreItems;
            else
                return  regularStoreItems;
        }
    }

    public List<MagicStoreItem> getZeroMagicStoreItems(boolean isDolphin) {

        if(isDolphin)
        {
            return  zeroMagicDolphinStoreItems;
        }else{
            return  zeroMagicRegularStoreItems;
        }
    }

    /**
     * Zero both before the first build and after a build from an empty product list.
     */
    public int countAvailableItems()
    {
        return availableItems != null? availableItems.size(): 0;
    }

    /**
     * Null when nothing is built yet, when the id is null, or when no item has that id.
     */
    public MagicStoreItem getStoreItem(String storeId)
    {
        return (availableItems!=null && storeId!=null)? availableItems.get(storeId): null;
    }

    public List<MagicStoreItem> getUpsellItems(boolean isDolphin) {

        if(isDolphin) {
            return upsellDolphinStoreItems;
        }
        else
            return upsellRegularStoreItems;
    }
}
