package com.ralretia.stubs.server;

import com.google.common.collect.ImmutableMap;
import com.ralretia.application.api.DowConnectAPI;
import com.ralretia.application.api.DowConnectPB;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Action;
import com.ralretia.game.pb.PBRequest.BuddyListRequest.Kind;
import com.ralretia.game.pb.PBRequest.TableRequest.Type;
import com.ralretia.req.ChangeVisibilityRequest;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientBuddyListRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientLurkRequest;
import com.ralretia.req.ClientPlayerInfoRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameInitiateInvitationRequest;
import com.ralretia.req.GameInvitationAcceptedRequest;
import com.ralretia.req.GameInvitationCancelledRequest;
import com.ralretia.req.GameInvitationDeniedRequest;
import com.ralretia.req.GameInvitationRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.KickRequest;
import com.ralretia.req.OK;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.util.ApiHelper;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;
import com.ralretia.util.pbjson.PBJSONException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the game server, which can't be had here. A small lobby server on 127.0.0.1 that
 * speaks the client's framing through the com.ralretia.req classes: logins from a users file,
 * and, in memory, the lobby's players, tables, buddy and ignore lists and invitations; it relays
 * chat and whispers.
 *
 * Users file: one user a line, "login password [trial]" (ids are given by line order, from 1;
 * a player's id is the user's id, but at a table, in its replies, its seat: 0 is the leader, who
 * may remove players); '#' starts a comment. Trial users may sit at most --trial-games tables
 * (sent as maxTrialGames). The seat of a player whose connection ends at a table is kept while
 * the table has players; logging in again, the player is told so and may resume it (RESURRECT).
 * A session login (SessionCredentials) is asked of the account service (--dowconnect, sub
 * session_account) and logs in its account's login, added as a user if the file has none;
 * without --dowconnect sessions are refused.
 *
 * Start: java com.ralretia.stubs.server.StandInGameServer --users FILE [--port 4100]
 *        [--max-clients 100] [--trial-games 3] [--protocol N]
 *        [--dowconnect URL --partner-id N --partner-key K]
 */
public class StandInGameServer {

	private static final Logger log = LoggerFactory.getLogger(StandInGameServer.class);

	public static final int ERR_INVALID_LOGIN = 1;
	public static final int ERR_SERVER_FULL = 10;
	public static final int ERR_NO_TABLE = 20;
	public static final int ERR_BAD_PASSWORD = 21;
	public static final int ERR_TRIAL_OVER = 22;
	public static final int ERR_NOTHING_TO_RESUME = 23;
	public static final int ERR_NOT_LOGGED = 24;
	public static final int ERR_NO_PLAYER = 25;
	public static final int ERR_KICKED = 30;

	public static class User {
		final int id;
		final String login, md5;
		final boolean trial;
		int games;
		final List<PBGame.Buddy> buddies = new ArrayList<PBGame.Buddy>(), ignored = new ArrayList<PBGame.Buddy>();

		User(int id, String login, String password, boolean trial) {
			this.id = id;
			this.login = login;
			this.md5 = md5(password);
			this.trial = trial;
		}

		PBGame.Player player() {
			return PBGame.Player.newBuilder().setId(id).setName(login).setWWWId(id).build();
		}
	}

	static class Table {
		final int id;
		final String name, password;
		final PBGame.GameData data;
		final List<Conn> players = new ArrayList<Conn>(), lurkers = new ArrayList<Conn>();

		Table(int id, String name, String password, PBGame.GameData data) {
			this.id = id;
			this.name = name;
			this.password = password == null ? "" : password;
			this.data = data;
		}

		boolean full() {
			return data.getMaxPlayers() > 0 && players.size() >= data.getMaxPlayers();
		}
	}

	static class Invitation {
		final PBGame.Invitation invitation;
		final Conn from;

		Invitation(PBGame.Invitation invitation, Conn from) {
			this.invitation = invitation;
			this.from = from;
		}
	}

	private final Map<String, User> fUsers;
	private final int fMaxClients, fProtocol, fTrialGames;
	private final List<Conn> fConns = new ArrayList<Conn>();
	private final Map<Integer, Table> fTables = new LinkedHashMap<Integer, Table>();
	private final Map<Integer, Invitation> fInvitations = new LinkedHashMap<Integer, Invitation>();
	private int fNextTable = 1, fNextInvitation = 1, fNextEntry = 1;
	private ServerSocket fServer;
	private AccountService fAccounts;

	/** The account service (DowConnectServer or the real one) that vouches for sessions. */
	static class AccountService extends ApiHelper {
		final String url, partnerID, partnerKey;

		AccountService(String url, int partnerID, String partnerKey) {
			this.url = url;
			this.partnerID = Integer.toString(partnerID);
			this.partnerKey = partnerKey;
		}

		/** The login of the account whose partner session this is, or null. */
		String login(String session) {
			try {
				DowConnectPB.DowAccount account = (DowConnectPB.DowAccount) postRequest(url, DowConnectPB.DowAccount.getDefaultInstance(), DowConnectAPI.registry,
						ImmutableMap.of("json", "1", "pid", partnerID, "pkey", partnerKey, "sub", "session_account", "session_ticket", session));
				if (account.getError() == DowConnectAPI.NO_ERROR) {
					return account.getLogin();
				}
				log.debug("session refused: {} {}", account.getError(), account.getErrorMessage());
			} catch (IOException | PBJSONException e) {
				log.error("account service", e);
			}
			return null;
		}
	}

	public StandInGameServer(Map<String, User> users, int maxClients, int protocol, int trialGames) {
		fUsers = users;
		fMaxClients = maxClients;
		fProtocol = protocol;
		fTrialGames = trialGames;
	}

	/** Session logins are asked of the account service at url; without one they are refused. */
	public void setAccountService(String url, int partnerID, String partnerKey) {
		fAccounts = new AccountService(url, partnerID, partnerKey);
	}

	public static Map<String, User> readUsers(String file) throws IOException {
		Map<String, User> users = new LinkedHashMap<String, User>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f.length >= 2) {
				users.put(f[0], new User(users.size() + 1, f[0], f[1], f.length > 2 && f[2].equals("trial")));
			}
		}
		return users;
	}

	static String md5(String password) {
		return Utilities.dumpRawBytes(new TBMD5MessageDigest().digest(password.getBytes(Charset.forName("ISO8859-15"))));
	}

	/** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		fServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!fServer.isClosed()) {
				try {
					Socket s = fServer.accept();
					Conn c = new Conn(s);
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					if (!fServer.isClosed()) {
						log.error("accept", e);
					}
				}
			}
		}, "stand-in game server");
		t.setDaemon(true);
		t.start();
		return fServer.getLocalPort();
	}

	public void close() throws IOException {
		fServer.close();
		synchronized (this) {
			for (Conn c : new ArrayList<Conn>(fConns)) {
				c.close();
			}
		}
	}

	class Conn extends Thread {
		final Socket socket;
		final OutputStream out;
		User user;
		Table table;
		boolean visible = true, wantsTables;
		/** The connection ended at a table whose seat is kept for the user to resume. */
		boolean gone;

		Conn(Socket s) throws IOException {
			socket = s;
			out = new BufferedOutputStream(s.getOutputStream());
		}

		public void run() {
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				while (true) {
					GameRequest raw = new GameRequest();
					int code;
					do {
						code = raw.readFromStream(in);
					} while (code != -2 && code != -1);
					if (code == -1) {
						break;
					}
					GameRequest r = RequestFactory.makeRequest(raw);
					if (r instanceof ClientDisconnectRequest) {
						break;
					}
					if (!r.isPing()) {
						synchronized (StandInGameServer.this) {
							handle(this, r);
						}
					}
				}
			} catch (IOException e) {
				log.debug("connection ends: {}", e.toString());
			}
			synchronized (StandInGameServer.this) {
				gone(this);
			}
			close();
		}

		synchronized void send(GameRequest r) {
			try {
				r.prepareToWrite();
				r.writeToStream(out);
			} catch (IOException e) {
				log.debug("write failed: {}", e.toString());
			}
		}

		void reply(GameRequest question, GameRequest answer) {
			answer.setId(question.id());
			send(answer);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Conn c, GameRequest r) {
		log.debug("from {}: {}", c.user == null ? "?" : c.user.login, r);
		if (r instanceof ClientAuthRequest) {
			login(c, (ClientAuthRequest) r);
		} else if (c.user == null) {
			c.reply(r, new ServerErrorRequest(ERR_NOT_LOGGED));
		} else if (r instanceof ClientTableListRequest) {
			c.wantsTables = true;
			c.reply(r, tableList());
		} else if (r instanceof ChatRequest) {
			chat(c, ((ChatRequest) r).getMessage());
		} else if (r instanceof ClientBuddyListRequest) {
			buddies(c, (ClientBuddyListRequest) r);
		} else if (r instanceof ClientPlayerInfoRequest) {
			ClientPlayerInfoRequest info = (ClientPlayerInfoRequest) r;
			User u = userById(info.getPlayerID());
			if (u == null) {
				c.reply(r, new ServerErrorRequest(ERR_NO_PLAYER));
			} else if (info.shouldRing()) {
				for (Conn to : connsOf(u.id)) {
					to.send(new ClientPlayerInfoRequest(c.user.id, true));
				}
			} else {
				c.reply(r, new ClientPlayerInfoRequest(PBRequest.PlayerInfoRequest.newBuilder().setPlayerId(u.id).setPlayer(u.player()).build()));
			}
		} else if (r instanceof ClientTableRequest) {
			table(c, (ClientTableRequest) r);
		} else if (r instanceof ClientLurkRequest) {
			Table t = fTables.get(((ClientLurkRequest) r).getMessage().getTableId());
			if (t == null) {
				c.reply(r, new ServerErrorRequest(ERR_NO_TABLE));
			} else {
				leave(c);
				cancelInvitations(c, -1);
				t.lurkers.add(c);
				c.table = t;
				c.reply(r, new ClientLurkRequest(tableReply(t, null).build()));
			}
		} else if (r instanceof KickRequest) {
			Table t = c.table;
			if (t != null && !t.players.isEmpty() && t.players.get(0) == c) {
				for (Conn k : new ArrayList<Conn>(t.players)) {
					if (t.players.indexOf(k) == ((KickRequest) r).getPlayerID() && k != c) {
						leave(k);
						k.send(new ServerErrorRequest(ERR_KICKED));
						k.send(new ClientTableRequest(PBRequest.TableRequest.newBuilder().setType(Type.LEAVE).setTableId(t.id).build()));
					}
				}
				lobbyChanged();
			}
		} else if (r instanceof ChangeVisibilityRequest) {
			c.visible = ((ChangeVisibilityRequest) r).isVisible();
			lobbyChanged();
		} else if (r instanceof GameInitiateInvitationRequest) {
			PBGame.Invitation inv = ((GameInitiateInvitationRequest) r).getInvitation();
			List<Conn> to = connsOf(inv.getTo().getId());
			if (to.isEmpty()) {
				c.reply(r, new ServerErrorRequest(ERR_NO_PLAYER));
				return;
			}
			inv = inv.toBuilder().setId(fNextInvitation++).setFrom(c.user.player()).build();
			fInvitations.put(inv.getId(), new Invitation(inv, c));
			for (Conn t : to) {
				t.send(new GameInvitationRequest(PBRequest.InvitationRequest.newBuilder().setInvitation(inv).build()));
			}
		} else if (r instanceof GameInvitationCancelledRequest) {
			// the inviter's invitations to its addressee (the inviter is not told their ids)
			cancelInvitations(c, ((GameInvitationCancelledRequest) r).getInvitation().getTo().getId());
		} else if (r instanceof GameInvitationDeniedRequest) {
			Invitation inv = fInvitations.remove(((GameInvitationDeniedRequest) r).getInvitation().getId());
			if (inv != null && inv.invitation.getTo().getId() == c.user.id) {
				inv.from.send(new GameInvitationDeniedRequest(inv.invitation));
			}
		} else if (r instanceof GameInvitationAcceptedRequest) {
			Invitation inv = fInvitations.remove(((GameInvitationAcceptedRequest) r).getInvitation().getId());
			if (inv != null && inv.invitation.getTo().getId() == c.user.id) {
				// a private table for both; each joins it with the password
				PBGame.GameData data = inv.invitation.getData();
				Table t = newTable(data.hasName() ? data.getName() : inv.from.user.login, UUID.randomUUID().toString().substring(0, 8), data);
				GameInvitationAcceptedRequest accepted = new GameInvitationAcceptedRequest(PBRequest.InvitationRequest.newBuilder()
						.setInvitation(inv.invitation).setGame(t.id).setPassword(t.password).build());
				inv.from.send(accepted);
				c.send(accepted);
				lobbyChanged();
			}
		}
	}

	private void login(Conn c, ClientAuthRequest r) {
		PBRequest.AuthRequest auth = r.getMessage();
		// nonce and HMAC are not checked
		User u = auth.hasSession() ? null : fUsers.get(auth.getLogin());
		String login = auth.hasSession() && fAccounts != null ? fAccounts.login(auth.getSession()) : null;
		if (login != null) {
			u = fUsers.computeIfAbsent(login, l -> new User(fUsers.size() + 1, l, UUID.randomUUID().toString(), false));
		}
		if (u == null || login == null && !u.md5.equalsIgnoreCase(auth.getPassword())) {
			c.reply(r, new ServerErrorRequest(ERR_INVALID_LOGIN));
		} else if (fConns.size() >= fMaxClients) {
			c.reply(r, new ServerErrorRequest(ERR_SERVER_FULL));
		} else {
			c.user = u;
			fConns.add(c);
			c.reply(r, new OK(PBRequest.OKRequest.newBuilder().setProtocolVersion(fProtocol).setResumableGame(heldSeat(u) != null)
					.setPlayer(u.player()).setMaxTrialGames(u.trial ? fTrialGames : 0).build()));
			lobbyChanged();
		}
	}

	private void gone(Conn c) {
		if (fConns.remove(c)) {
			if (c.table != null && c.table.players.contains(c) && c.table.players.stream().anyMatch(p -> p != c && !p.gone)) {
				c.gone = true;
			} else {
				leave(c);
			}
			cancelInvitations(c, -1);
			lobbyChanged();
		}
	}

	/** Cancels the invitations c sent to the addressee of id to (-1: to anyone, c left the lobby), telling the addressees. */
	private void cancelInvitations(Conn c, int to) {
		for (Iterator<Invitation> it = fInvitations.values().iterator(); it.hasNext();) {
			Invitation inv = it.next();
			if (inv.from == c && (to == -1 || inv.invitation.getTo().getId() == to)) {
				it.remove();
				for (Conn t : connsOf(inv.invitation.getTo().getId())) {
					t.send(new GameInvitationCancelledRequest(inv.invitation));
				}
			}
		}
	}

	/** The kept seat of the user at a table, or null. */
	private Conn heldSeat(User u) {
		for (Table t : fTables.values()) {
			for (Conn p : t.players) {
				if (p.gone && p.user == u) {
					return p;
				}
			}
		}
		return null;
	}

	private User userById(int id) {
		for (User u : fUsers.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private List<Conn> connsOf(int userId) {
		List<Conn> l = new ArrayList<Conn>();
		for (Conn c : fConns) {
			if (c.user.id == userId) {
				l.add(c);
			}
		}
		return l;
	}

	private static boolean ignores(User u, int id) {
		for (PBGame.Buddy b : u.ignored) {
			if (b.getBuddyId() == id) {
				return true;
			}
		}
		return false;
	}

	private void chat(Conn c, PBRequest.ChatRequest in) {
		PBRequest.ChatRequest.Builder b = in.toBuilder().setName(c.user.login).setPlayerId(c.user.id).setInLobby(c.table == null);
		if (c.table != null) {
			b.setGame(c.table.name);
		} else {
			b.clearGame();
		}
		List<Conn> to = new ArrayList<Conn>();
		for (Conn o : fConns) {
			boolean whisper = in.getWhisperId() != -1;
			if (o != c && !ignores(o.user, c.user.id) && (whisper ? o.user.id == in.getWhisperId() : o.table == c.table)) {
				to.add(o);
			}
		}
		for (Conn o : to) {
			o.send(new ChatRequest(b.build()));
		}
	}

	private void buddies(Conn c, ClientBuddyListRequest r) {
		PBRequest.BuddyListRequest m = r.getMessage();
		List<PBGame.Buddy> list = m.getKind() == Kind.BUDDY ? c.user.buddies : c.user.ignored;
		if (m.getAction() == Action.UNSUBSCRIBE) {
			return;
		}
		if (m.getAction() == Action.ADD) {
			User b = userById(m.getBuddyId());
			boolean known = false;
			for (PBGame.Buddy e : list) {
				known |= e.getBuddyId() == m.getBuddyId();
			}
			if (b == null) {
				c.reply(r, new ServerErrorRequest(ERR_NO_PLAYER));
				return;
			}
			if (!known) {
				list.add(PBGame.Buddy.newBuilder().setId(fNextEntry++).setBuddyId(b.id).setName(b.login).build());
			}
		} else if (m.getAction() == Action.REMOVE) {
			list.removeIf(e -> e.getBuddyId() == m.getBuddyId());
		}
		c.reply(r, new ClientBuddyListRequest(PBRequest.BuddyListRequest.newBuilder().setAction(m.getAction()).setKind(m.getKind()).addAllBuddies(list).build()));
	}

	private Table newTable(String name, String password, PBGame.GameData data) {
		Table t = new Table(fNextTable++, name, password, data);
		fTables.put(t.id, t);
		return t;
	}

	private PBRequest.TableRequest.Builder tableReply(Table t, Type type) {
		PBRequest.TableRequest.Builder b = PBRequest.TableRequest.newBuilder().setTableId(t.id).setData(t.data);
		if (type != null) {
			b.setType(type);
		}
		for (Conn p : t.players) {
			b.addPlayers(p.user.player().toBuilder().setId(t.players.indexOf(p)).setHotSwapped(p.gone));
		}
		return b;
	}

	private void table(Conn c, ClientTableRequest r) {
		PBRequest.TableRequest m = r.getMessage();
		Type type = m.getType();
		Table t = fTables.get(m.getTableId());
		if (type == Type.LEAVE) {
			leave(c);
			c.reply(r, new ClientTableRequest(PBRequest.TableRequest.newBuilder().setType(Type.LEAVE).setTableId(m.getTableId()).build()));
			lobbyChanged();
			return;
		}
		if (type == Type.RESURRECT) {
			Conn held = heldSeat(c.user);
			if (held == null) {
				c.reply(r, new ServerErrorRequest(ERR_NOTHING_TO_RESUME));
				return;
			}
			leave(c);
			cancelInvitations(c, -1);
			t = held.table;
			t.players.set(t.players.indexOf(held), c);
			c.table = t;
			c.reply(r, new ClientTableRequest(tableReply(t, type).setPlayerId(t.players.indexOf(c)).build()));
			tableChanged(t, c, Type.JOIN);
			lobbyChanged();
			return;
		}
		if (type == Type.JOIN_OR_CREATE) {
			t = null;
			for (Table o : fTables.values()) {
				if (t == null && o.password.isEmpty() && !o.full() && o.data.getGame().equals(m.getData().getGame())) {
					t = o;
				}
			}
			type = t == null ? Type.CREATE : Type.JOIN;
		}
		if (type == Type.JOIN && (t == null || t.full())) {
			c.reply(r, new ServerErrorRequest(ERR_NO_TABLE));
			return;
		}
		if (type == Type.JOIN && !t.password.isEmpty() && !t.password.equals(m.getPassword())) {
			c.reply(r, new ServerErrorRequest(ERR_BAD_PASSWORD));
			return;
		}
		// the trial limit: a trial account sits at no more than fTrialGames tables
		if (c.user.trial && c.user.games >= fTrialGames) {
			c.reply(r, new ServerErrorRequest(ERR_TRIAL_OVER));
			return;
		}
		c.user.games++;
		leave(c);
		cancelInvitations(c, -1);
		if (type == Type.CREATE) {
			String name = m.getDetail().hasName() ? m.getDetail().getName() : m.getData().hasName() ? m.getData().getName() : c.user.login;
			t = newTable(name, m.getDetail().getPassword(), m.getData());
		}
		t.players.add(c);
		c.table = t;
		c.reply(r, new ClientTableRequest(tableReply(t, type).setPlayerId(t.players.indexOf(c)).build()));
		tableChanged(t, c, Type.JOIN);
		lobbyChanged();
	}

	/** Tells the other players of the table its new players. */
	private void tableChanged(Table t, Conn except, Type type) {
		for (Conn p : t.players) {
			if (p != except && !p.gone) {
				p.send(new ClientTableRequest(tableReply(t, type).setPlayerId(t.players.indexOf(p)).build()));
			}
		}
	}

	private void leave(Conn c) {
		Table t = c.table;
		if (t != null) {
			c.table = null;
			t.lurkers.remove(c);
			if (t.players.remove(c)) {
				tableChanged(t, null, Type.LEAVE);
			}
			if (t.players.stream().allMatch(p -> p.gone)) {
				fTables.remove(t.id);
				for (Conn l : t.lurkers) {
					l.table = null;
					l.send(new ClientTableRequest(PBRequest.TableRequest.newBuilder().setType(Type.LEAVE).setTableId(t.id).build()));
				}
			}
		}
	}

	private ClientCompressedTableListRequest tableList() {
		PBRequest.TableListRequest.Builder b = PBRequest.TableListRequest.newBuilder().setNbTables(fTables.size()).setOpen(true);
		for (Table t : fTables.values()) {
			PBGame.Table.Builder tb = PBGame.Table.newBuilder().setId(t.id).setName(t.name).setData(t.data).setLocked(!t.password.isEmpty());
			for (Conn p : t.players) {
				tb.addPlayers(p.user.player().toBuilder().setHotSwapped(p.gone));
			}
			b.addTables(tb);
		}
		for (Conn c : fConns) {
			if (c.visible) {
				b.addClients(PBGame.Client.newBuilder().setId(c.user.id).setPlayer(c.user.player()));
			}
		}
		return new ClientCompressedTableListRequest(b.build());
	}

	/** Sends the new table list to the lobby players who asked for it. */
	private void lobbyChanged() {
		for (Conn c : fConns) {
			if (c.wantsTables && c.table == null) {
				c.send(tableList());
			}
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String users = null, dowconnect = null, partnerKey = null;
		int partnerID = 0;
		int port = 4100, max = 100, trial = 3, protocol = ProtocolVersion.getInstance().getProtocolVersion();
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--users": users = args[i + 1]; break;
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--max-clients": max = Integer.parseInt(args[i + 1]); break;
			case "--trial-games": trial = Integer.parseInt(args[i + 1]); break;
			case "--protocol": protocol = Integer.parseInt(args[i + 1]); break;
			case "--dowconnect": dowconnect = args[i + 1]; break;
			case "--partner-id": partnerID = Integer.parseInt(args[i + 1]); break;
			case "--partner-key": partnerKey = args[i + 1]; break;
			default: throw new IllegalArgumentException(args[i]);
			}
		}
		if (users == null) {
			System.err.println("usage: StandInGameServer --users FILE [--port 4100] [--max-clients 100] [--trial-games 3] [--protocol N] [--dowconnect URL --partner-id N --partner-key K]");
			System.exit(2);
		}
		StandInGameServer server = new StandInGameServer(readUsers(users), max, protocol, trial);
		if (dowconnect != null) {
			server.setAccountService(dowconnect, partnerID, partnerKey);
		}
		System.out.println("stand-in game server listening on 127.0.0.1:" + server.start(port));
		Thread.currentThread().join();
	}
}
