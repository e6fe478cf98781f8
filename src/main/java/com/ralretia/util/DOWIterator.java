/*
 * Forwards hasNext, next and remove unchanged to the wrapped iterator. Its constructor is
 * package-private, so only code in this package creates one.
 */
package com.ralretia.util;

import java.util.Iterator;

/**
 * The iterator of a DOWList.
 */
public class DOWIterator implements Iterator<Object> {

	private final Iterator<Object> fIterator;

	DOWIterator(Iterator<Object> iterator) {
		fIterator = iterator;
	}

	public boolean hasNext() {
		return fIterator.hasNext();
	}

	public Object next() {
		return fIterator.next();
	}

	public void remove() {
		fIterator.remove();
	}
}
