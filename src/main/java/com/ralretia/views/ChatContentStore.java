package com.ralretia.views;

import com.ralretia.applet.ChatContent;
import com.ralretia.applet.ChatControl;

/** manage a single chat content across different views in the same pane*/
public class ChatContentStore {
	private static final int MAXSIZE = 100;
	private static ChatContentStore instance = new ChatContentStore();
	/**
	 * One content object shared by every control this store initialises, so all views show the
	 * same history; the content is built with a size of 100.
	 */
	private ChatContent content = new ChatContent(MAXSIZE);
	private ChatContentStore(){		
	}
	
	public static ChatContentStore getInstance(){
		return instance;
	}
	
	public void init(ChatControl ctl) {
		ctl.setContent(content);
	}
	
	public void init(ChatControlHandler handler) {
		handler.setContent(content);
	}
}
