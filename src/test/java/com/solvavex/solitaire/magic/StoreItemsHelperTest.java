/*
 * Checks two things in StoreItemsHelper: how it parses a SKU name into a MagicStoreItem's
 * quantity, original quantity and flags, and how buildStoreItems files a product list into
 * per-audience lists. The first test calls generateItemFromSku directly. The second feeds
 * ProductDetails made by products() and compares item ids, read back in order by ids(), against
 * each list getter.
 */
package com.solvavex.solitaire.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvavex.solitaire.models.MagicStoreItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StoreItemsHelperTest {
    /**
     * JUnit makes a new test class instance for each test method, so each test starts with an
     * empty helper and items built in one test never reach another.
     */
    private final StoreItemsHelper helper = new StoreItemsHelper();

    @Test
    public void skuNameGivesQuantitySaleAndAudience() {
        // A single leading number is the quantity, here 15, and with only one number the item is
        // not a sale.
        MagicStoreItem plain = helper.generateItemFromSku("15_magic_regularuser_normalday");
        assertEquals(15, plain.getQuantity());
        assertFalse(plain.isSale());
        assertTrue(plain.isRegularuser());

        // With two leading numbers the first, 160, is the quantity and the second, 80, is the
        // original quantity, and the pair marks a sale. "dolphins" sets the dolphin flag and
        // leaves regularuser false.
        MagicStoreItem sale = helper.generateItemFromSku("160_80_magic_dolphins_megaday");
        assertEquals(160, sale.getQuantity());
        assertEquals(80, sale.getOriginalQuantity());
        assertTrue(sale.isSale());
        assertTrue(sale.isDolphin());
        assertFalse(sale.isRegularuser());

        // The words after "magic" set the remaining flags: nonpayer, scheduled, zerom and upsell
        // each switch on their own getter.
        assertTrue(helper.generateItemFromSku("10_5_magic_nonpayer_sale").isNonPayer());
        assertTrue(helper.generateItemFromSku("20_magic_scheduled_megaday").isScheduledSale());
        assertTrue(helper.generateItemFromSku("10_magic_dolphins_zerom").isZeroMagic());
        assertTrue(helper.generateItemFromSku("30_15_magic_regularuser_upsell").isUpsell());
        assertEquals(10, helper.generateItemFromSku(GoogleMagicHelper.TEST_SKU).getQuantity());

        // A name that does not start with a number parses without throwing: quantity 0 and every
        // audience and sale flag false.
        MagicStoreItem odd = helper.generateItemFromSku("magic_15_regularuser");
        assertEquals(0, odd.getQuantity());
        assertFalse(odd.isRegularuser() || odd.isDolphin() || odd.isSale());
    }

    @Test
    public void productsAreSortedIntoAudienceListsLargestFirst() {
        helper.buildStoreItems(products("5_magic_regularuser_normalday", "40_magic_regularuser_normalday",
                "10_5_magic_regularuser_megaday", "10_magic_dolphins_normalday", "20_10_magic_dolphins_megaday",
                "5_magic_regularuser_zerom", "30_magic_dolphins_zerom", "30_15_magic_regularuser_upsell",
                "10_5_magic_nonpayer_sale", "magic_15_regularuser"));

        // getStoreItems takes (sale, dolphin): (false, false) holds regular normal-day items,
        // largest quantity first, so 40 comes before 5.
        assertEquals(List.of("40_magic_regularuser_normalday", "5_magic_regularuser_normalday"),
                ids(helper.getStoreItems(false, false)));
        assertEquals(List.of("10_5_magic_regularuser_megaday"), ids(helper.getStoreItems(true, false)));
        assertEquals(List.of("10_magic_dolphins_normalday"), ids(helper.getStoreItems(false, true)));
        assertEquals(List.of("20_10_magic_dolphins_megaday"), ids(helper.getStoreItems(true, true)));
        // zerom items appear only in the zero-magic lists, split by the dolphin flag, and not in
        // any getStoreItems list.
        assertEquals(List.of("5_magic_regularuser_zerom"), ids(helper.getZeroMagicStoreItems(false)));
        assertEquals(List.of("30_magic_dolphins_zerom"), ids(helper.getZeroMagicStoreItems(true)));
        // The only upsell product is a regular-user one, so the dolphin upsell list is empty
        // rather than null.
        assertEquals(List.of("30_15_magic_regularuser_upsell"), ids(helper.getUpsellItems(false)));
        assertTrue(helper.getUpsellItems(true).isEmpty());

        // a name outside the pattern is known by id but offered in no list
        assertEquals(10, helper.countAvailableItems());
        // The malformed name is counted among the ten and can still be looked up by its id.
        assertNotNull(helper.getStoreItem("magic_15_regularuser"));
        // The item's name comes from the ProductDetails title that products() set, not from the
        // SKU itself.
        assertEquals("title of 40_magic_regularuser_normalday",
                helper.getStoreItem("40_magic_regularuser_normalday").getName());
    }

    /**
     * Wraps each SKU in a ProductDetails whose id is the SKU and whose title is "title of " plus
     * the SKU, keeping argument order.
     */
    private static List<ProductDetails> products(String... skus) {
        List<ProductDetails> products = new ArrayList<>();
        for (String sku : skus) {
            ProductDetails product = new ProductDetails(sku);
            product.setTitle("title of " + sku);
            products.add(product);
        }
        return products;
    }

    /**
     * Maps items to their ids in list order, so each assertEquals on a list checks the sort order
     * as well as the members.
     */
    private static List<String> ids(List<MagicStoreItem> items) {
        List<String> ids = new ArrayList<>();
        for (MagicStoreItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
