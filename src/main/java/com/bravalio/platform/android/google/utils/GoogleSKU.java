/*
 * Holds a Play Billing ProductDetails and a Purchase together for one product. Both start null and
 * are filled through the setters.
 */
package com.bravalio.platform.android.google.utils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public class GoogleSKU {

	private ProductDetails skuDetails = null;
	private Purchase parchase = null;
	
	public Purchase getParchase() {
		return parchase;
	}

	public ProductDetails getSkuDetails() {
		return skuDetails;
	}

	public void setParchase(Purchase parchase) {
		this.parchase = parchase;
	}

	public void setSkuDetails(ProductDetails skuDetails) {
		this.skuDetails = skuDetails;
	}
	
}
