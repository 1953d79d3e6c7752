/*
 * Holds one store entry: its sku id, quantity granted, the sale's original quantity, display text
 * and price, and flags naming the audience and offer it belongs to. StoreItemsHelper sets the
 * quantity and flags from the sku and the rest from product details. It then uses the flags to
 * pick a list and compareTo to order that list.
 */
package com.solvavex.solitaire.models;

public class MagicStoreItem implements Comparable<MagicStoreItem>{

  private String id;
  /**
   * Set from the first number of the sku; 0 when the sku did not match.
   */
  private int quantity;
  /**
   * The second number of a sale sku; stays 0 for any other item.
   */
  private int originalQuantity;
  private String priceDisplay;
  private String description;
  private String name;
  private boolean sale;
  private boolean regularuser;
  private double priceValue;

  private double priceLocalized = -1;
  private String currencyLocalized;

  private String priceCurrency;

  private boolean free;
  private boolean dolphin;

  private boolean nonPayer;
  private boolean scheduledSale;
  private boolean upsell;

  private boolean zeroMagic;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
  public String getName() {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
  /**
   * The id is fixed here and has no setter.
   */
  public MagicStoreItem(String id)
  {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean isSale() {
    return sale;
  }

  public void setSale(boolean sale) {
    this.sale = sale;
  }

  public boolean isDolphin() {
    return dolphin;
  }

  public boolean isRegularuser() {
    return regularuser;
  }

  public void setRegularuser(boolean regularuser) {
    this.regularuser = regularuser;
  }

  public void setDolphin(boolean dolphin) {
    this.dolphin = dolphin;
  }

  public boolean isUpsell() {
    return upsell;
  }

  public void setUpsell(boolean upsell) {
    this.upsell = upsell;
  }

  public boolean isZeroMagic() {
    return zeroMagic;
  }

  public void setZeroMagic(boolean zeroMagic) {
    this.zeroMagic = zeroMagic;
  }

  public boolean isNonPayer() {
    return nonPayer;
  }

  public void setNonPayer(boolean nonPayer) {
    this.nonPayer = nonPayer;
  }

  public boolean isScheduledSale() {
    return scheduledSale;
  }

  public void setScheduledSale(boolean scheduledSale) {
    this.scheduledSale = scheduledSale;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public int getOriginalQuantity() {
    return originalQuantity;
  }

  public void setOriginalQuantity(int originalQuantity) {
    this.originalQuantity = originalQuantity;
  }

  public String getPriceDisplay() {
    return priceDisplay;
  }

  public void setPriceDisplay(String priceDisplay) {
    this.priceDisplay = priceDisplay;
  }

  public boolean isFree() {
    return free;
  }

  public void setFree(boolean free) {
    this.free = free;
  }

  public void setPriceValue(double priceValue)
  {
    this.priceValue = priceValue;
  }

  public double getPriceValue()
  {
    return priceValue;
  }

  public void setCurrency(String priceCurrency)
  {
    this.priceCurrency = priceCurrency;
  }

  public String getCurrency()
  {
    return priceCurrency;
  }

  /**
   * Orders by quantity, largest first: with this at 500 and other at 100 the result is 100 - 500 =
   * -400, so this sorts earlier. Equal quantities give 0 and keep their order under
   * Collections.sort.
   */
  @Override
  public int compareTo(MagicStoreItem other) {
    return other.quantity - this.quantity;
  }
}
