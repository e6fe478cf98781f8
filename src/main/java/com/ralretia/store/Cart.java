/*
 * Pairs one store with a growing list of products. addOrder appends and keeps duplicates, and
 * getOrders hands out the live list, so a caller's changes show in the cart.
 */
package com.ralretia.store;

import java.util.ArrayList;
import java.util.List;

import com.ralretia.store.pb.PBProducts;

/**
 * The products a player is buying in one store, in the order they were added.
 */
public class Cart {

	private final Store fStore;
	private final List<PBProducts.Product> fOrders = new ArrayList<PBProducts.Product>();

	public Cart(Store store) {
		fStore = store;
	}

	public Store getStore() {
		return fStore;
	}

	public void addOrder(PBProducts.Product product) {
		fOrders.add(product);
	}

	public List<PBProducts.Product> getOrders() {
		return fOrders;
	}

	@Override
	public String toString() {
		// Prints the currency, then each product ID in the order added, all space-separated.
		StringBuilder s = new StringBuilder("Cart[").append(fStore.getCurrency());
		for (PBProducts.Product product : fOrders)
			s.append(' ').append(product.getId());
		return s.append(']').toString();
	}
}
