package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;

/**
 * The chat box: the lines of a ChatContent (newest first), painted by ChatControlUI from the
 * current line on; up() and down() scroll through older lines.
 */
public class ChatControl extends Control {

	private ChatContent fContent;
	private int fCurrentLine;

	public ChatControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fContent = new ChatContent(ui.getInt("maxlines", name, getType(), 100));
	}

	@Override
	public String getType() {
		return isTypeSet() ? super.getType() : "chat";
	}

	public ChatContent getContent() {
		return fContent;
	}

	/** Shows another content (chat boxes of several views may share one), from its newest line. */
	public void setContent(ChatContent content) {
		fContent = content;
		fCurrentLine = 0;
		repaint();
	}

	/** The number of newest lines scrolled past. */
	public int getCurrentLine() {
		return fCurrentLine;
	}

	/** Scrolls one line towards older messages. */
	public void up() {
		if (fCurrentLine < fContent.size() - 1)
			fCurrentLine++;
		repaint();
	}

	/** Scrolls one line towards the newest message. */
	public void down() {
		if (fCurrentLine > 0)
			fCurrentLine--;
		repaint();
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		return false;
	}
}
