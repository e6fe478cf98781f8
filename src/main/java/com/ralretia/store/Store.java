package com.ralretia.store;

/**
 * A store front, selling in one currency.
 */
public class Store {

	/** Currencies a store sells in (ISO 4217 codes; the name is what the API is sent). */
	public enum Currency {
		/**
		 * Renaming a constant changes the code sent.
		 */
		EUR,
		USD,
		GBP;
	}

	private final Currency fCurrency;

	public Store(Currency currency) {
		fCurrency = currency;
	}

	public Currency getCurrency() {
		return fCurrency;
	}
}
