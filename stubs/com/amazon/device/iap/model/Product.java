/** Stand-in for Amazon's in-app purchasing model: a product on sale. */
package com.amazon.device.iap.model;

public final class Product {

	private final String sku;
	private final Price price;
	private final ProductType productType;

	public Product( String sku, Price price, ProductType productType ) {
		this.sku = sku;
		this.price = price;
		this.productType = productType;
	}

	public String getSku() {
		return sku;
	}

	public Price getPrice() {
		return price;
	}

	public ProductType getProductType() {
		return productType;
	}
}
