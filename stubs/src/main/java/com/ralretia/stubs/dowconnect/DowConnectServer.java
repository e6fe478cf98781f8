package com.ralretia.stubs.dowconnect;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import com.google.protobuf.Message;
import com.ralretia.application.api.DowConnectAPI;
import com.ralretia.application.api.DowConnectPB;
import com.ralretia.steam.SteamPoweredApplicationInterface;
import com.ralretia.util.Config;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the account and store web service that DowConnectAPI talks to; not the real
 * service. It listens on 127.0.0.1 only, knows one partner (id and key), and keeps accounts and
 * partner sessions in memory until it stops. It answers each `sub` with the reply message
 * DowConnectAPI reads, in JSON. Nothing is ever paid: billing and feature grants are refused.
 * For a game server it also answers session_account: the account (partner_user_id, login) whose
 * partner session a client's session ticket (session_ticket, in hex) is, or 4.
 *
 * Start: java -cp ... com.ralretia.stubs.dowconnect.DowConnectServer [config file, default "config"]
 * It listens on the port of dowconnect.url and takes dowconnect.partner.id / dowconnect.partner.key.
 */
public class DowConnectServer {

	/** Answer of the billing calls; not one of DowConnectAPI's codes, which only test for != 0. */
	public static final int ERR_UNPAID = 5;

	private static class Account {
		String login, email, password;
	}

	private final int fPartnerID;
	private final String fPartnerKey;
	private final HttpServer fServer;
	private final Map<String, Account> fAccounts = new HashMap<String, Account>();	// by partner user id
	private final Map<String, String> fSessions = new HashMap<String, String>();	// session ticket -> partner user id
	private final AtomicLong fNextID = new AtomicLong(1);
	private final SecureRandom fRandom = new SecureRandom();

	/** Starts serving on 127.0.0.1:port (0 = any free port). */
	public DowConnectServer(int port, int partnerID, String partnerKey) throws IOException {
		fPartnerID = partnerID;
		fPartnerKey = partnerKey;
		fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		fServer.createContext("/", this::handle);
		fServer.start();
	}

	public int getPort() {
		return fServer.getAddress().getPort();
	}

	public void stop() {
		fServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Message reply;
		synchronized (this) {
			reply = answer(params);
		}
		StringWriter json = new StringWriter();
		try {
			PB2JSON.protobufToJson(reply, json, false);
		} catch (PBJSONException e) {
			throw new IOException(e);
		}
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static DowConnectPB.DowConnectResponse error(int error, String message) {
		return DowConnectPB.DowConnectResponse.newBuilder().setError(error).setErrorMessage(message).build();
	}

	private Message answer(Map<String, String> p) {
		if (!String.valueOf(fPartnerID).equals(p.get("pid")) || !fPartnerKey.equals(p.get("pkey")))
			return error(DowConnectAPI.ERR_BADKEY, "unknown partner or wrong partner key");
		String sub = p.getOrDefault("sub", "");
		String uid = p.get("uid");
		switch (sub) {
			case "create_account": {
				if (uid == null || uid.isEmpty() || p.get("email") == null)
					return error(DowConnectAPI.ERR_BADDATA, "uid and email are required");
				if (fAccounts.containsKey(uid))
					return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.INFO_ACCOUNT_REUSED).setPartnerUserId(uid).build();
				Account account = newAccount(uid, p.get("login"));
				account.email = p.get("email");
				return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.INFO_ACCOUNT_CREATED).setPartnerUserId(uid).setPassword(account.password).build();
			}
			case "pass_set": {
				String password = p.get("password");
				if (password == null || password.isEmpty())
					return error(DowConnectAPI.ERR_BADDATA, "password is required");
				Account account = fAccounts.get(uid);
				if (account == null)
					return error(DowConnectAPI.ERR_NOACCOUNT, "no account for uid " + uid);
				account.password = password;
				return error(DowConnectAPI.NO_ERROR, "");
			}
			case "connection_key": {
				if (!fAccounts.containsKey(uid))
					return DowConnectPB.LoginConnectionKey.newBuilder().setError(DowConnectAPI.ERR_NOACCOUNT).setErrorMessage("no account for uid " + uid).build();
				return DowConnectPB.LoginConnectionKey.newBuilder().setSdow(randomHex(16)).build();
			}
			case "open_session": {
				String ticket = ticket(p);
				if (ticket == null)
					return DowConnectPB.OpenSessionResponse.newBuilder().setError(DowConnectAPI.ERR_BADDATA).setErrorMessage("session_ticket (hex) and appid are required").build();
				if (!fSessions.containsKey(ticket))
					return DowConnectPB.OpenSessionResponse.newBuilder().setError(DowConnectAPI.ERR_NOACCOUNT).setErrorMessage("no account for this session ticket").build();
				return DowConnectPB.OpenSessionResponse.getDefaultInstance();
			}
			case "create_account_for_session": {
				String ticket = ticket(p);
				if (ticket == null)
					return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.ERR_BADDATA).setErrorMessage("session_ticket (hex) and appid are required").build();
				String known = fSessions.get(ticket);
				if (known != null)
					return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.INFO_ACCOUNT_REUSED).setPartnerUserId(known).build();
				String newUid = "p" + fNextID.getAndIncrement();
				Account account = newAccount(newUid, p.get("login"));
				fSessions.put(ticket, newUid);
				return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.INFO_ACCOUNT_CREATED).setPartnerUserId(newUid).setPassword(account.password).build();
			}
			case "session_account": {
				String known = fSessions.get(p.getOrDefault("session_ticket", "").toLowerCase());
				if (known == null)
					return DowConnectPB.DowAccount.newBuilder().setError(DowConnectAPI.ERR_NOACCOUNT).setErrorMessage("no partner session for this ticket").build();
				return DowConnectPB.DowAccount.newBuilder().setPartnerUserId(known).setLogin(fAccounts.get(known).login).build();
			}
			case "initialize_purchase":
			case "finalize_purchase":
			case "sync_purchases":
			case "grant_features": {
				if (!fAccounts.containsKey(uid))
					return error(DowConnectAPI.ERR_NOACCOUNT, "no account for uid " + uid);
				if (p.containsKey("purchase_data") && !sub.equals("finalize_purchase")) {
					try {
						PB2JSON.jsonToProtobuf(new StringReader(p.get("purchase_data")), DowConnectPB.PurchaseData.newBuilder());
					} catch (IOException | PBJSONException e) {
						return error(DowConnectAPI.ERR_BADDATA, "purchase_data: " + e.getMessage());
					}
				}
				return error(ERR_UNPAID, "unpaid: " + sub + " refused, this stand-in takes no payment and grants nothing");
			}
			default:
				return error(DowConnectAPI.ERR_BADDATA, "unknown sub '" + sub + "'");
		}
	}

	private Account newAccount(String uid, String login) {
		Account account = new Account();
		account.login = login != null ? login : "player" + fNextID.getAndIncrement();
		account.password = randomHex(6);
		fAccounts.put(uid, account);
		return account;
	}

	/** The session ticket in lowercase hex, or null when it or appid is missing or it is not hex. */
	private static String ticket(Map<String, String> p) {
		String ticket = p.get("session_ticket");
		if (ticket == null || ticket.isEmpty() || p.get("appid") == null)
			return null;
		try {
			return Hex.encodeHexString(Hex.decodeHex(ticket));
		} catch (DecoderException e) {
			return null;
		}
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		fRandom.nextBytes(b);
		return Hex.encodeHexString(b);
	}

	public static void main(String[] args) throws IOException {
		Config config = new Config();
		config.load(new FileInputStream(args.length > 0 ? args[0] : "config"), true);
		URI url = URI.create(config.getProperty("dowconnect.url", "http://127.0.0.1:8380/api"));
		DowConnectServer server = new DowConnectServer(url.getPort(),
				config.getIntProperty("dowconnect.partner.id", SteamPoweredApplicationInterface.PARTNER_ID_STEAM),
				config.getProperty("dowconnect.partner.key", SteamPoweredApplicationInterface.PARTNER_KEY_STEAM));
		System.out.println("DowConnect stand-in on http://127.0.0.1:" + server.getPort() + url.getPath());
	}
}
