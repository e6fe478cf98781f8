/*
 * Builds the login message from one of several credential shapes and sends it as type 3. Every
 * public sending constructor goes through the builder constructor, which stamps the protocol
 * version from ProtocolVersion before building, so no sent login lacks it. A received request
 * instead keeps whatever version the parsed payload holds.
 */
package com.ralretia.req;

import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.login.SessionCredentials;

import java.io.IOException;

/**
 * Logs in: by login and MD5 password (optionally with a nonce and HMAC), by session, or as a bot.
 * Answered by OK or ServerErrorRequest with the same id.
 */
public class ClientAuthRequest extends GameRequest {

	public static final int TYPE = 3;

	private final PBRequest.AuthRequest fAuth;

	private ClientAuthRequest(PBRequest.AuthRequest.Builder auth) {
		this(auth.setProtocolVersion(ProtocolVersion.getInstance().getProtocolVersion()).build());
	}

	private ClientAuthRequest(PBRequest.AuthRequest auth) {
		super(TYPE, auth);
		fAuth = auth;
	}

	/**
	 * The user agent type is sent as the enum constant's name, so renaming a UserAgent constant
	 * changes what the server receives.
	 */
	public ClientAuthRequest(String login, String password, UserAgent ua, String userAgent) {
		this(PBRequest.AuthRequest.newBuilder().setLogin(login).setPassword(password).setUserAgentType(ua.name()).setUserAgent(userAgent));
	}

	public ClientAuthRequest(String login, String password, String nonce, String hmac, UserAgent ua, String userAgent) {
		this(PBRequest.AuthRequest.newBuilder().setLogin(login).setPassword(password).setNonce(nonce).setHmac(hmac).setUserAgentType(ua.name()).setUserAgent(userAgent));
	}

	/**
	 * With bot false this is a plain login and password with no user agent fields; with bot true
	 * the bot name is added as well.
	 */
	public ClientAuthRequest(String login, String password, boolean bot, String botName) {
		this(bot ? PBRequest.AuthRequest.newBuilder().setLogin(login).setPassword(password).setBot(botName)
				: PBRequest.AuthRequest.newBuilder().setLogin(login).setPassword(password));
	}

	public ClientAuthRequest(SessionCredentials session, UserAgent ua, String userAgent) {
		this(PBRequest.AuthRequest.newBuilder().setSession(session.getSession()).setUserAgentType(ua.name()).setUserAgent(userAgent));
	}

	/**
	 * A bot logging in by session sends no user agent fields.
	 */
	public ClientAuthRequest(SessionCredentials session, String botName) {
		this(PBRequest.AuthRequest.newBuilder().setSession(session.getSession()).setBot(botName));
	}

	public ClientAuthRequest(GameRequest raw) throws IOException {
		this(raw, PBRequest.AuthRequest.parseFrom(raw.getPayload()));
	}

	private ClientAuthRequest(GameRequest raw, PBRequest.AuthRequest auth) {
		super(raw, auth);
		fAuth = auth;
	}

	public PBRequest.AuthRequest getMessage() {
		return fAuth;
	}
}
