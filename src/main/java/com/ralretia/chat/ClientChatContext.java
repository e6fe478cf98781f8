package com.ralretia.chat;

/**
 * A chat command context used on client side
 * @see ChatContext
 */
public class ClientChatContext implements ChatContext {

}
