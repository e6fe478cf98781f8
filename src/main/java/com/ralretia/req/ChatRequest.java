/*
 * Wraps a PBRequest.ChatRequest. The two sending constructors differ only in filling the free text
 * or the numbered message, and every getter reads the wrapped message, whether it was built here
 * or parsed from a received frame.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

import java.io.IOException;

/**
 * A chat line, free text or a message number; whisperId is the client it is whispered to, or -1.
 */
public class ChatRequest extends GameRequest {

	public static final int TYPE = 6;

	private final PBRequest.ChatRequest fChat;

	/**
	 * Sends free text, leaving the msg field unset.
	 */
	public ChatRequest(String login, String text, int whisperId) {
		this(PBRequest.ChatRequest.newBuilder().setName(login).setText(text).setWhisperId(whisperId).build());
	}

	public ChatRequest(String login, int msg, int whisperId) {
		this(PBRequest.ChatRequest.newBuilder().setName(login).setMsg(msg).setWhisperId(whisperId).build());
	}

	public ChatRequest(PBRequest.ChatRequest chat) {
		super(TYPE, chat);
		fChat = chat;
	}

	/**
	 * Parses the received payload and keeps the frame's type and id; a malformed payload throws
	 * IOException.
	 */
	public ChatRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.ChatRequest.parseFrom(raw.getPayload()));
	}

	private ChatRequest(GameRequest raw, PBRequest.ChatRequest chat) {
		super(raw, chat);
		fChat = chat;
	}

	public PBRequest.ChatRequest getMessage() {
		return fChat;
	}

	public boolean isBlocked() {
		return fChat.getBlocked();
	}

	/**
	 * Null, not an empty string, when the message has no name field; getGame does the same for the
	 * game field.
	 */
	public String getName() {
		return fChat.hasName() ? fChat.getName() : null;
	}

	public int getPlayerID() {
		return fChat.getPlayerId();
	}

	public boolean isInLobby() {
		return fChat.getInLobby();
	}

	public String getGame() {
		return fChat.hasGame() ? fChat.getGame() : null;
	}

	public int getChatMsg() {
		return fChat.getMsg();
	}

	public String getChatMsgString() {
		return fChat.getText();
	}

	public int getWhisperID() {
		return fChat.getWhisperId();
	}
}
