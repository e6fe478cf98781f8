/*
 * Reads characters through a one-character lookahead and returns one token per call. A token is
 * either a run of text up to the next '<', or a tag whose body runs to the first unquoted '>'.
 * That body is then treated as a comment, a close tag or an open tag. init must be called before
 * nextToken; it also resets the lookahead, so one tokenizer can be reused on a new reader.
 */
package com.ralretia.util;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * A pull tokenizer for the small HTML of the text controls: open tags with their attributes,
 * close tags and the text between them. Tag and attribute names are lowercased; comments are
 * skipped.
 */
public class TBHTMLTokenizer {

	public static class TBHTMLToken {
		private final int fKind;
		private final String fText;
		/**
		 * Null for data tokens, so getTagAttribute applies only to tags.
		 */
		private final Map<String, String> fAttributes;

		private TBHTMLToken(int kind, String text, Map<String, String> attributes) {
			fKind = kind;
			fText = text;
			fAttributes = attributes;
		}

		public boolean isOpenTag() {
			return fKind == OPEN;
		}

		public boolean isCloseTag() {
			return fKind == CLOSE;
		}

		public boolean isData() {
			return fKind == DATA;
		}

		public String getTagName() {
			return fText;
		}

		public String getTagAttribute(String name) {
			return fAttributes.get(name.toLowerCase());
		}

		public String getData() {
			return fText;
		}
	}

	private static final int OPEN = 0, CLOSE = 1, DATA = 2;

	private Reader fReader;
	/**
	 * -2 means nothing has been peeked yet. The reader's -1 at end of stream is kept, so repeated
	 * peeks at the end stay -1 without reading again.
	 */
	private int fPeek = -2;

	public void init(Reader reader) {
		fReader = reader;
		fPeek = -2;
	}

	/** The next token, or null at the end of the text. */
	public TBHTMLToken nextToken() throws IOException {
		int c = peek();
		if (c < 0)
			return null;
		if (c != '<') {
			StringBuilder sb = new StringBuilder();
			while ((c = peek()) >= 0 && c != '<')
				sb.append((char) take());
			return new TBHTMLToken(DATA, sb.toString(), null);
		}
		// Drops the '<' so it is not part of the tag body.
		take();
		StringBuilder tag = new StringBuilder();
		char quote = 0;
		// Quotes are tracked only when the body does not start with '!'. So a '>' inside a quoted
		// attribute value does not end the tag, while a stray quote in a comment cannot swallow
		// the rest of the text.
		while ((c = take()) >= 0 && (quote != 0 || c != '>')) {
			if (quote == 0 && (c == '"' || c == '\'') && (tag.length() == 0 || tag.charAt(0) != '!'))
				quote = (char) c;
			else if (c == quote)
				quote = 0;
			tag.append((char) c);
		}
		// Reaching the end of the text before the closing '>' is an error, not a truncated token.
		if (c < 0)
			throw new IOException("unterminated tag: <" + tag);
		String body = tag.toString().trim();
		// Comments and declarations are skipped by recursing, once per consecutive skipped tag.
		if (body.startsWith("!"))
			return nextToken();
		if (body.startsWith("/"))
			return new TBHTMLToken(CLOSE, body.substring(1).trim().toLowerCase(), new HashMap<String, String>());
		// A self-closing tag such as <br/> becomes a plain open tag, and no close token follows
		// it.
		if (body.endsWith("/"))
			body = body.substring(0, body.length() - 1);
		return parseOpenTag(body);
	}

	private static TBHTMLToken parseOpenTag(String body) {
		int i = 0, n = body.length();
		// The name runs to the first whitespace: for <font color=red> the name is font and the map
		// holds color mapped to red.
		while (i < n && !Character.isWhitespace(body.charAt(i)))
			i++;
		String name = body.substring(0, i).toLowerCase();
		Map<String, String> attributes = new HashMap<String, String>();
		while (i < n) {
			while (i < n && Character.isWhitespace(body.charAt(i)))
				i++;
			int start = i;
			while (i < n && body.charAt(i) != '=' && !Character.isWhitespace(body.charAt(i)))
				i++;
			String key = body.substring(start, i).toLowerCase();
			while (i < n && Character.isWhitespace(body.charAt(i)))
				i++;
			String value = "";
			// An attribute written without '=' keeps an empty value, as in <td nowrap>.
			if (i < n && body.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(body.charAt(i)))
					i++;
				if (i < n && (body.charAt(i) == '"' || body.charAt(i) == '\'')) {
					char quote = body.charAt(i++);
					start = i;
					while (i < n && body.charAt(i) != quote)
						i++;
					value = body.substring(start, i);
					// Steps past the closing quote; if the quote never closes, i ends above n and
					// the loop stops.
					i++;
				} else {
					start = i;
					while (i < n && !Character.isWhitespace(body.charAt(i)))
						i++;
					value = body.substring(start, i);
				}
			}
			// An empty key, as from a stray '=', is dropped, and a repeated key keeps its last
			// value.
			if (key.length() > 0)
				attributes.put(key, value);
		}
		return new TBHTMLToken(OPEN, name, attributes);
	}

	private int peek() throws IOException {
		if (fPeek == -2)
			fPeek = fReader.read();
		return fPeek;
	}

	private int take() throws IOException {
		int c = peek();
		fPeek = -2;
		return c;
	}
}
