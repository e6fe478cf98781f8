package com.ralretia.login;

/**
 * What a player logs in with.
 */
public interface Credentials {
}
