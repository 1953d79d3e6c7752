// Stand-in for Amplitude's Revenue: a price and quantity that the stand-in AmplitudeClient keeps
// when logged.
package com.amplitude.api;

public final class Revenue {
    private double price;
    /**
     * Starts at 0 here. Amplitude's Revenue starts quantity at 1.
     */
    private int quantity;

    public Revenue setPrice(double price) {
        this.price = price;
        return this;
    }

    public Revenue setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return "Revenue{price=" + price + ", quantity=" + quantity + "}";
    }
}
