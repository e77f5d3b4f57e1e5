/*
 * Holds one purchasable bundle's display texts, SKU, price and crystal count; the constructor
 * takes cost before crys, the reverse of their field order.
 */
package com.welvoto.framework;

public class NativePaymentBundle {
	public String name;
	public String description;
	public String costText;
	/** Уникальный идентификатор (SKU) bundle'а в Google Play. */
	public String id;
	public int crys;
	public int cost;

	public NativePaymentBundle(final String name, final String description, final String costText, final String idSKU, final int cost,
			final int crys) {
		this.name = name;
		this.description = description;
		this.costText = costText;
		this.id = idSKU;
		this.cost = cost;
		this.crys = crys;
	}
};
