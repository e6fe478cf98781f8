/*
 * Checks the HTML tokenizer: text runs become data tokens, tag names come out lowercase, attribute
 * names are matched without case, a quoted value keeps its "&" as is, comments are skipped and the
 * end of input gives null. A tag left open at the end of input throws an IOException.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class TBHTMLTokenizerTest {

	@Test
	void tokenizesTagsLinksAndText() throws Exception {
		TBHTMLTokenizer html = new TBHTMLTokenizer();
		html.init(new StringReader("Hi <B>there</b><br/><!-- x --><a HREF=\"http://h/p?a=1&b=2\" class=x>link</a>"));
		TBHTMLTokenizer.TBHTMLToken t = html.nextToken();
		assertTrue(t.isData());
		assertEquals("Hi ", t.getData());
		t = html.nextToken();
		assertTrue(t.isOpenTag());
		assertEquals("b", t.getTagName());
		assertEquals("there", html.nextToken().getData());
		t = html.nextToken();
		assertTrue(t.isCloseTag());
		assertEquals("b", t.getTagName());
		// "<br/>" gives a tag named "br", and the comment after it yields no token.
		assertEquals("br", html.nextToken().getTagName());
		t = html.nextToken();
		assertEquals("a", t.getTagName());
		// Looked up in lowercase although written "HREF".
		assertEquals("http://h/p?a=1&b=2", t.getTagAttribute("href"));
		assertNull(t.getTagAttribute("title"));
		assertEquals("link", html.nextToken().getData());
		assertTrue(html.nextToken().isCloseTag());
		assertNull(html.nextToken());
	}

	@Test
	void unterminatedTagIsAnError() {
		TBHTMLTokenizer html = new TBHTMLTokenizer();
		html.init(new StringReader("<a href='x'"));
		assertThrows(java.io.IOException.class, html::nextToken);
	}
}
