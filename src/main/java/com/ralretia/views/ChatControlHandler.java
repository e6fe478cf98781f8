/*
 * Connects a View's "chattext" field and "send" button to a ChatClient. init looks up the field
 * and registers this object as its action, text and completion listener, so it must run before the
 * other methods; release removes those registrations. A send goes through the view action
 * "chat.send". The typed text is offered to the command processor first and reaches the chat
 * client only when no command takes it. The player list given to setPlayersList, or the empty list
 * set by preventPrivateMessages, feeds both name completion and the "pm" command.
 */
package com.ralretia.views;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.ChatContent;
import com.ralretia.applet.ChatControl;
import com.ralretia.applet.View;
import com.ralretia.chat.ChatCommandsProcessor;
import com.ralretia.chat.PrivateMessage;
import com.ralretia.chat.PrivateMessageNotAllowedDuringGames;
import com.ralretia.client.ChatClient;
import com.ralretia.client.UserCompletionListener;
import com.ralretia.game.pb.PBGame;
import com.ralretia.ui.controls.TextFieldControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatControlHandler implements  ActionListener, TextListener {
	
	private static final Logger log = LoggerFactory.getLogger(ChatControlHandler.class);
	
	private View view;
	private ChatClient chat;
	private TextFieldControl fFreeChat;
	private ButtonControl fSendButton;
	private boolean fLoseFocusOnEnter = true;
	/**
	 * Starts with no "pm" command; setPlayersList or preventPrivateMessages adds one under that
	 * key.
	 */
	private ChatCommandsProcessor fCommandsProcessors = new ChatCommandsProcessor();
	private UserCompletionListener completionListener = new UserCompletionListener();
	
	public ChatControlHandler(View view, ChatClient chat) {
		this.view= view;
		this.chat=chat;
	}

	public void release() {
		fFreeChat.removeActionListener(this);
		fFreeChat.removeTextListener(this);
		fFreeChat.removeCompletionListener(completionListener);
	}
	
	public void init() {
        fFreeChat = (TextFieldControl) view.getControlByName("chattext");
        fFreeChat.addActionListener(this);
        fFreeChat.addTextListener(this);
        fFreeChat.addCompletionListener(completionListener);
        view.hasFocus(fFreeChat);
        fSendButton = (ButtonControl) view.getControlByName("send");
	}
	
	/**
	 * Handles only "chat.send", "chat.up" and "chat.down". Any other action name does nothing, and
	 * so does a "chat.send" that canSend refuses, because it falls through every branch.
	 */
	public void actionPerformed(Object source, String action, InputEvent evt)
	{
		if (action.equals("chat.send") && canSend()) {
			
			String text = fFreeChat.getText();
			
			// A false result from handle means no command claimed the text, so it goes out as a
			// plain chat line. The field is cleared in both cases.
			if(!fCommandsProcessors.handle(text, null)) {
				chat.chat(text, -1);
			}
			
			fFreeChat.setText("");
			// With the default true, the focus is dropped after sending, so keyPressed can move it
			// back to the field on the next typed character.
			if (isLoseFocusOnEnter()) {
				view.hasFocus(null);
			}

			return;
		} else if (action.equals("chat.up")) {
		    ChatControl chat = ((ChatControl) view.getControlByName("chat"));
		    chat.up();
		    return;
		} else if (action.equals("chat.down")) {
		    ChatControl chat = ((ChatControl) view.getControlByName("chat"));
		    chat.down();
		    return;
		}
	}
	
	public void actionPerformed(ActionEvent evt) {
		
		// Only action events fired by the chat field itself start a send. The send is passed to
		// the view's action handling as "chat.send", with the send button as the source.
		if (evt != null && evt.getSource() == fFreeChat) {
			
			if (fFreeChat.isVisible() && canSend() && fFreeChat.hasFocus()) {
				view.actionPerformed(fSendButton, "chat.send", null);
			}
			
		} 
	}
	
	public void textValueChanged(TextEvent e) {
		
		// Keeps the send button enabled only while the field holds at least one character.
		if(fFreeChat.getText().length() > 0) {
			fSendButton.setEnabled(true);
		} else {
			fSendButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns true when the visible field has non-empty text, and also whenever the field is
	 * hidden, so a hidden field never blocks a send.
	 */
	public boolean canSend() {
		
		boolean result = false;
		
		if(fFreeChat.isVisible() && fFreeChat.getText() != null && fFreeChat.getText().length() > 0) {
			result = true;
		} else if(!fFreeChat.isVisible()) {
			result = true;
		}
		
		return result;
	}
	
	public boolean isLoseFocusOnEnter(){
			return fLoseFocusOnEnter;
	}
	
	public void setLoseFocusOnEnter(boolean loseFocusOnEnter){
			fLoseFocusOnEnter = loseFocusOnEnter;
	}
	
	public void keyPressed(KeyEvent evt) {

		char newChar = evt.getKeyChar();
		int newKeyCode = evt.getKeyCode();
	
		// Typing ':', '/' or a letter or digit while no control has the focus (as after Enter)
		// moves focus to the field; numpad digits are excluded so they don't steal focus.
		if (fFreeChat.isVisible() && view.getControls().stream().noneMatch(c -> c.hasFocus()) && (newChar == ':' || newChar == '/' ||
				(Character.isLetterOrDigit((char) newChar) && (!isNumpad(newKeyCode))) ) ) {
			view.hasFocus(fFreeChat);
		}
	}

	private boolean isNumpad(int newKeyCode) {
		return  newKeyCode == KeyEvent.VK_NUMPAD0 ||
				newKeyCode == KeyEvent.VK_NUMPAD1 ||
				newKeyCode == KeyEvent.VK_NUMPAD2 ||
				newKeyCode == KeyEvent.VK_NUMPAD3 ||
				newKeyCode == KeyEvent.VK_NUMPAD4 ||
				newKeyCode == KeyEvent.VK_NUMPAD5 ||
				newKeyCode == KeyEvent.VK_NUMPAD6 ||
				newKeyCode == KeyEvent.VK_NUMPAD7 ||
				newKeyCode == KeyEvent.VK_NUMPAD8 ||
				newKeyCode == KeyEvent.VK_NUMPAD9;
	}
	
	public void setContent(ChatContent content) {
		ChatControl chat = ((ChatControl) view.getControlByName("chat"));
		chat.setContent(content);
	}
	
	/**
	 * Name completion and the "pm" command share this same list.
	 */
	public void setPlayersList( EventList<PBGame.Client> players) {
		completionListener.setPlayers(players);
		fCommandsProcessors.add("pm", new PrivateMessage(players, chat));
	}
	
	/**
	 * Clears the completion players and registers, under "pm", a handler that refuses private
	 * messages.
	 */
	public void preventPrivateMessages() {
		completionListener.setPlayers(new BasicEventList<PBGame.Client>());
		fCommandsProcessors.add("pm", new PrivateMessageNotAllowedDuringGames(chat));
	}
}
