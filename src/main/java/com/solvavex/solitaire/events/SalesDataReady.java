/*
 * Event built with either a Sales object or a package id; each constructor sets the other field to
 * null. hasSalesInfo and hasPackageId tell subscribers which form arrived, and hasSalesInfo also
 * requires the Sales object to report sale info.
 */
package com.solvavex.solitaire.events;

import com.solvavex.solitaire.sales.cdn.Sales;

public class SalesDataReady extends BaseEvent {
    Sales sales;

    public Sales getSales() {
        return sales;
    }

    public boolean hasSalesInfo()
    {
        return this.sales != null && this.sales.hasSaleInfo();
    }

    public boolean hasPackageId()
    {
        return packageId != null;
    }

    Long packageId;

    public SalesDataReady(Object sender, Sales sales) {
        super(sender);
        this.sales = sales;
        this.packageId = null;
    }

    public SalesDataReady(Object sender, Long packageId) {
        super(sender);
        this.packageId = packageId;
        this.sales = null;
    }

    public Long getPackageId() {
        return packageId;
    }


}
