package com.ralretia.util;

import java.util.LinkedList;

/**
 * A plain linked list of lines or nodes, iterated through a DOWIterator.
 */
public class DOWList extends LinkedList<Object> {

	@Override
	public DOWIterator iterator() {
		// The covariant return type gives callers a DOWIterator without a cast.
		return new DOWIterator(super.iterator());
	}
}
