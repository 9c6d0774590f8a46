/*
 * Holds a donation entry's title, price and sku as plain strings, each of which can be replaced
 * later.
 */
package at.zenvebex.android.entity;

public class DonateItem {
	private String title;
	private String sku;
	private String price;

	/**
	 * The arguments come in the order title, price, sku, which is not the order of the fields.
	 */
	public DonateItem(String title, String price, String sku) {
		super();
		this.title = title;
		this.sku = sku;
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}
}
