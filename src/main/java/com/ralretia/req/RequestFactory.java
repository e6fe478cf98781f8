/*
 * Dispatches on a raw request's type number to the constructor of that type's request class.
 * makeRequest, the only member, is static, so no factory instance is needed.
 */
package com.ralretia.req;

import java.io.IOException;

/**
 * Turns a raw request read from the stream into the request class of its type number.
 */
public class RequestFactory {

	/**
	 * For the ping, OK, server error and kick types, the constructor parses raw's payload, so a
	 * payload that does not fit its type number fails here with IOException. The result is always
	 * a new object, never raw itself. For example, a raw request numbered 18 comes back as a
	 * KickRequest whose getPlayerID reads the parsed ID.
	 */
	public static GameRequest makeRequest(GameRequest raw) throws IOException {
		// The TYPE constants must be distinct compile-time constants, or this switch does not
		// compile.
		switch (raw.getTypeNumber()) {
		case NetworkPingRequest.TYPE: return new NetworkPingRequest(raw);
		case ClientDisconnectRequest.TYPE: return new ClientDisconnectRequest(raw);
		case ClientAuthRequest.TYPE: return new ClientAuthRequest(raw);
		case OK.TYPE: return new OK(raw);
		case ServerErrorRequest.TYPE: return new ServerErrorRequest(raw);
		case ChatRequest.TYPE: return new ChatRequest(raw);
		case ClientBuddyListRequest.TYPE: return new ClientBuddyListRequest(raw);
		case ClientTableListRequest.TYPE: return new ClientTableListRequest(raw);
		case ClientFindInfoRequest.TYPE: return new ClientFindInfoRequest(raw);
		case ClientLurkRequest.TYPE: return new ClientLurkRequest(raw);
		case ClientPlayerInfoRequest.TYPE: return new ClientPlayerInfoRequest(raw);
		case ClientTableRequest.TYPE: return new ClientTableRequest(raw);
		case GameInvitationRequest.TYPE: return new GameInvitationRequest(raw);
		case GameInvitationCancelledRequest.TYPE: return new GameInvitationCancelledRequest(raw);
		case GameInvitationDeniedRequest.TYPE: return new GameInvitationDeniedRequest(raw);
		case GameInvitationAcceptedRequest.TYPE: return new GameInvitationAcceptedRequest(raw);
		case GameInitiateInvitationRequest.TYPE: return new GameInitiateInvitationRequest(raw);
		case KickRequest.TYPE: return new KickRequest(raw);
		case ChangeVisibilityRequest.TYPE: return new ChangeVisibilityRequest(raw);
		case ClientCompressedTableListRequest.TYPE: return new ClientCompressedTableListRequest(raw);
		// A type number with no case raises IOException, the same exception a bad payload gives,
		// so callers handle both alike.
		default: throw new IOException("unknown request type " + raw.getTypeNumber());
		}
	}
}
