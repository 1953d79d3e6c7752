// Stand-in for Amazon IAP's Product: a listing the stand-in PurchasingService answers with
// (title and description are the SKU, at a stand-in price).
package com.amazon.device.iap.model;

public final class Product {
    private final String title;
    private final String description;
    private final Price price;

    public Product(String title, String description, Price price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
