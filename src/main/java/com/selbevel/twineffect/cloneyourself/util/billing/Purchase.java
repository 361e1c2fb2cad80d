/*
 * Immutable holder of the SKU that the store reports as owned.
 */
package com.selbevel.twineffect.cloneyourself.util.billing;

/**
 * An item the store reports as owned.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
