/*
 * Holds one product's store listing. The sku is fixed at construction, and every other field
 * starts unset (null, or 0 for the price) until its setter fills it.
 */
package com.solvavex.solitaire.magic;

/**
 * Store listing of one product, as the store in force reports it.
 */
public class ProductDetails {
    private String sku;
    private String title;
    private String description;
    /**
     * Text shown to the user, while priceValue and currencyCode carry the price separately.
     */
    private String priceDisplay;
    private String currencyCode;
    /**
     * A double, so a price such as 0.99 may not be exact; it is 0 until set.
     */
    private double priceValue;

    public ProductDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }
}
