/*
 * Defines one constant, BRAND, holding a name, a boost of 2.0 and a variant of 1; only the boost
 * can be read.
 */
package com.alrarel.browser.models.ads;

public enum BeaconBrandBoost {
  BRAND("brand", 2.0, 1);
  private final static String TAG = BeaconBrandBoost.class.getSimpleName();

  private final String name;
  private final Double boost;
  private final int variant;

  BeaconBrandBoost(String name, Double boost, int variant) {
    this.name = name;
    this.boost = boost;
    this.variant = variant;
  }

  public Double getBoost() {
    return boost;
  }
}
