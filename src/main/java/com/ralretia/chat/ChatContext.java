package com.ralretia.chat;

/**
 * Where a chat command is run (client or server side).
 */
public interface ChatContext {
}
