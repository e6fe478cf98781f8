/*
 * A bounded, synchronized buffer of chat lines. add drops the oldest line once maxsize is reached,
 * and iteration walks a snapshot from newest to oldest.
 */
package com.ralretia.applet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatContent implements Iterable<String> {
	
	private List<String> content;
	private int maxsize;
	
	public ChatContent(int maxsize) {
		this.content = new ArrayList<String>();
		this.maxsize = maxsize;		
	}
	
	public synchronized int size() { return content.size(); }
	public synchronized int maxsize() { return maxsize; }
	
	public synchronized void add(String s) {
		// With maxsize 3 holding a, b and c, adding d removes a and leaves b, c, d.
		if (size()>=maxsize) content.remove(0);		
		content.add(s);
	}

	@Override
	public synchronized Iterator<String> iterator() {
		// The list is copied under the lock, so adds made during iteration are not seen.
		return Lists.reverse(ImmutableList.copyOf(content)).iterator();
	}

}
