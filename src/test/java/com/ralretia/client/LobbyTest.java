/*
 * Drives the lobby client against a StandInGameServer on loopback: logins, table lists, chat relay
 * and its flood limits, private messages, buddies, invitations, tables created, joined and
 * observed, resumed seats, trial limits and lost connections. The server and a three-account users
 * file are set up once for all tests. Each Session logs in on its own socket, then lobby() wires a
 * LobbyClient with invitation and chat clients and starts dispatch on a daemon thread; every
 * callback lands in the session's events queue, which tests read with next. Before each test the
 * game factory is replaced by one whose games record their calls into the session whose dispatch
 * thread made them, and after each test every session is shut down and disconnected.
 */
package com.ralretia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.ralretia.applet.DisconnectException;
import com.ralretia.applet.DummyController;
import com.ralretia.applet.Game;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.NetworkLayer;
import com.ralretia.chat.ChatCommandsProcessor;
import com.ralretia.chat.PrivateMessage;
import com.ralretia.client.ConnectedUser.LoginResult;
import com.ralretia.game.BuddyList;
import com.ralretia.game.ContactList;
import com.ralretia.game.Player;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.game.UserAgent;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest.TableRequest.GameDetail;
import com.ralretia.login.UserCredentials;
import com.ralretia.req.GameRequest;
import com.ralretia.stubs.server.StandInGameServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lobby client's jobs against the stand-in game server on loopback. */
class LobbyTest {

	@TempDir
	static Path dir;
	static String users;
	static StandInGameServer server;
	static int port;
	/**
	 * Every session that tried to log in during this test; JUnit makes a new instance per test, so
	 * the list starts empty. createGame uses it to find a game's session, and logout tears each
	 * one down.
	 */
	final List<Session> sessions = new ArrayList<Session>();

	static final PBGame.GameData DATA = PBGame.GameData.newBuilder().setGame("cards").setMaxPlayers(4).build();
	static final PBGame.PlayerPreferences PREFS = PBGame.PlayerPreferences.getDefaultInstance();

	@BeforeAll
	static void start() throws IOException {
		// One account per line: login, password and, for the third, the word trial; the returned
		// path is what readUsers reads.
		users = Files.writeString(dir.resolve("users"), "ann annpw\nbob bobpw\ncid cidpw trial\n").toString();
		// Room for 10 clients at this build's protocol version; the login test starts a second
		// server that differs in both.
		server = new StandInGameServer(StandInGameServer.readUsers(users), 10, ProtocolVersion.getInstance().getProtocolVersion(), 1);
		// start(0) binds a free port and returns it.
		port = server.start(0);
		// Boolean methods get false, since a null could not be unboxed; every other call gets
		// null.
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(LobbyTest.class.getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
	}

	@AfterAll
	static void stop() throws IOException {
		server.close();
	}

	/** A logged-in program: its lobby dispatching on its own thread, every callback noted in events. */
	class Session extends DummyController implements TableChangeListener, ContactChangeListener, InvitationListener {
		/**
		 * Each callback adds one item: chat lines and table client lists as List, alerts as their
		 * Integer key, table lists as PBGame.Table[], contact lists, invitations, "denied" or
		 * "cancelled", accepted tables as an entry of game id and password, and the recorded
		 * games' "game." strings.
		 */
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		OnlineClientImpl client;
		ConnectedUser user;
		LobbyClient lobby;
		ChatClient chat;
		Thread thread;

		LoginResult login(int port, String login, String password) throws IOException {
			// Each session opens its own socket; it joins sessions before login, so teardown
			// disconnects it even when the login is refused.
			client = new OnlineClientImpl(new NetworkLayer(new Socket(InetAddress.getLoopbackAddress(), port)), "127.0.0.1", port);
			user = new ConnectedUser(client);
			sessions.add(this);
			return user.login(new UserCredentials(login, password), UserAgent.DESKTOP, "test");
		}

		Session lobby() {
			// Both contact lists start from empty buddy lists; every listener is added before
			// dispatch starts, so no early message goes unheard.
			lobby = new LobbyClient(client, new ContactListClient(new BuddyList()), new ContactListClient(new BuddyList()));
			lobby.setConnectedUser(user);
			lobby.setInvitationClient(new InvitationClient(client));
			lobby.getInvitationClient().addListener(this);
			chat = new ChatClient(client, user, this);
			lobby.setChatClient(chat);
			lobby.setController(this);
			lobby.addTableChangeListener(this);
			lobby.addBuddyListChangeListener(this);
			dispatch();
			return this;
		}

		void dispatch() {
			// The thread is a daemon so that one left blocked does not keep the JVM alive;
			// dispatch can be started again once a previous one has ended.
			thread = new Thread(lobby::dispatch);
			thread.setDaemon(true);
			thread.start();
		}

		/** The next event of the given kind, skipping others. */
		@SuppressWarnings("unchecked")
		<T> T next(Class<T> kind) throws InterruptedException {
			// Each poll waits up to 5 s; items of other kinds are dropped, and 5 s with no item at
			// all fails the test, naming the kind.
			while (true) {
				Object e = events.poll(5, TimeUnit.SECONDS);
				assertNotNull(e, "no " + kind.getSimpleName());
				if (kind.isInstance(e)) {
					return (T) e;
				}
			}
		}

		public void chat(String name, String text, int whisper) {
			events.add(List.of(name, text, whisper));
		}

		public void alert(int key, Object[] parameters) {
			events.add(key);
		}

		/**
		 * A table change adds two items, the clients list first and then the tables as an array,
		 * so next can tell them apart by class.
		 */
		public boolean tableChanged(int nb, boolean open, List<PBGame.Table> tables, List<PBGame.Client> clients) {
			events.add(clients);
			events.add(tables.toArray(new PBGame.Table[0]));
			return true;
		}

		public void contactChanged(ContactList list) {
			events.add(list);
		}

		public void invitationReceived(PBGame.Invitation invitation) {
			events.add(invitation);
		}

		public void invitationCancelled(PBGame.Invitation invitation) {
			events.add("cancelled");
		}

		public void invitationDenied(PBGame.Invitation invitation) {
			events.add("denied");
		}

		public void invitationAccepted(PBGame.Invitation invitation, int gameId, String password) {
			events.add(Map.entry(gameId, password));
		}
	}

	/**
	 * Passwords in the users file are the login followed by "pw".
	 */
	Session session(String login) throws IOException {
		Session s = new Session();
		assertEquals(LoginResult.LOGIN_OK, s.login(port, login, login + "pw"));
		return s.lobby();
	}

	/** The game a table reply made: the Game calls it received, in order. */
	static List<String> game(Session s) throws InterruptedException {
		// Waits up to 5 s for the dispatch thread to end, then keeps the game. strings in their
		// order; the queue is only read, so they also stay in events.
		s.thread.join(5000);
		List<String> calls = new ArrayList<String>();
		for (Object e : s.events) {
			if (e instanceof String && ((String) e).startsWith("game.")) {
				calls.add((String) e);
			}
		}
		return calls;
	}

	/** Makes each game a recorder of the calls it gets, in the events of the session it is made for. */
	@BeforeEach
	void games() {
		new GameFactory() {
			{
				// The initializer makes this factory the instance in use, replacing the previous
				// test's.
				fInstance = this;
			}

			public Game createGame(PBGame.GameData data) {
				// A game belongs to the session whose dispatch thread asks for it; a game made on
				// any other thread fails here with no session found.
				Session s = sessions.stream().filter(x -> x.thread == Thread.currentThread()).findFirst().get();
				return (Game) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Game.class }, (p, m, a) -> {
					// The recorded argument is nothing for calls with no arguments or a
					// GameRequest first, the names of a player list, or otherwise the first
					// argument itself; trim drops the space an empty one leaves, giving for
					// example "game.join" or "game.setMyID 1".
					Object arg = a == null || a[0] instanceof GameRequest ? "" : a[0] instanceof List ? ((List<?>) a[0]).stream()
							.map(x -> ((PBGame.Player) x).getName()).toList() : a[0];
					s.events.add(("game." + m.getName() + " " + arg).trim());
					return null;
				});
			}

			public Player createPlayer(PBGame.Player player) {
				return new Player(player.getId(), player.getName());
			}
		};
	}

	@AfterEach
	void logout() {
		for (Session s : sessions) {
			// Sessions that only logged in have no lobby and are just disconnected.
			if (s.lobby != null) {
				s.lobby.shutdown(s.thread);
			}
			s.client.disconnect();
		}
	}

	@Test
	void loginOutcomes() throws IOException {
		Session ann = new Session();
		assertEquals(LoginResult.LOGIN_OK, ann.login(port, "ann", "annpw"));
		assertEquals("ann", ann.user.getLogin());
		// A normal account allows 0 trial games and the trial account 1; a wrong password gives
		// INVALID_LOGIN.
		assertEquals(0, ann.user.getMaxTrialGames());
		Session cid = new Session();
		assertEquals(LoginResult.LOGIN_OK, cid.login(port, "cid", "cidpw"));
		assertEquals(1, cid.user.getMaxTrialGames());
		assertEquals(LoginResult.INVALID_LOGIN, new Session().login(port, "ann", "wrong"));

		// a server of another protocol version, room for one
		StandInGameServer other = new StandInGameServer(StandInGameServer.readUsers(users), 1, 99, 1);
		int otherPort = other.start(0);
		try {
			// The second server speaks protocol 99 and has room for one: the first login is
			// refused for its version, the second as full.
			assertEquals(LoginResult.PROTOCOL_MISMATCH, new Session().login(otherPort, "ann", "annpw"));
			assertEquals(LoginResult.SERVERFULL, new Session().login(otherPort, "bob", "bobpw"));
		} finally {
			// The second server is closed even when an assertion fails.
			other.close();
		}
	}

	@Test
	void tableListShowsTheLobby() throws Exception {
		Session ann = session("ann");
		session("bob");
		// The reply's client list names every logged-in user; the names are sorted so that their
		// order does not matter.
		ann.lobby.askForTableList();
		List<String> names = new ArrayList<String>();
		for (Object c : ann.next(List.class)) {
			names.add(((PBGame.Client) c).getPlayer().getName());
		}
		Collections.sort(names);
		assertEquals(List.of("ann", "bob"), names);
	}

	@Test
	void chatIsRelayedAndFloodingIsHeldBack() throws Exception {
		Session ann = session("ann"), bob = session("bob");
		ann.chat.chat("hi", -1);
		// The first line reaches the other session as name, text and the -1 it was sent with.
		assertEquals(List.of("ann", "hi", -1), bob.next(List.class));
		// within 750 ms of the last line: shown locally, not sent
		ann.chat.chat("again", -1);
		// the same line: the first and three repeats are sent, the rest dropped
		for (int i = 0; i < 6; i++) {
			// Setting the last chat time to 0 before each line puts it well past the 750 ms limit,
			// so only the repeat rule decides.
			ann.chat.setLastChat(0);
			ann.chat.chat("spam", -1);
		}
		ann.chat.setLastChat(0);
		ann.chat.chat("bye", -1);
		List<Object> got = new ArrayList<Object>();
		// Collects relayed texts up to "bye"; "again" must be absent and only four of the six
		// "spam" lines present.
		for (Object e = null; !"bye".equals(e);) {
			got.add(e = bob.next(List.class).get(1));
		}
		assertEquals(List.of("spam", "spam", "spam", "spam", "bye"), got);
	}

	@Test
	void privateMessageReachesOnlyItsRecipient() throws Exception {
		Session ann = session("ann"), bob = session("bob"), cid = session("cid");
		ann.lobby.askForTableList();
		EventList<PBGame.Client> clients = new BasicEventList<PBGame.Client>();
		for (Object c : ann.next(List.class)) {
			clients.add((PBGame.Client) c);
		}
		ChatCommandsProcessor commands = new ChatCommandsProcessor();
		commands.add(PrivateMessage.COMMAND, new PrivateMessage(clients, ann.chat));
		// The recipient is written in upper case yet found; the line arrives with the recipient's
		// website id in the whisper place.
		assertTrue(commands.handle("/pm @BOB psst", null));
		// "%r" marks a line holding the reader's name
		assertEquals(List.of("ann", "%r@BOB: psst", bob.user.getWebsiteID()), bob.next(List.class));
		ann.chat.setLastChat(0);
		ann.chat.chat("all", -1);
		// The third session's first chat line is the public one, so the private line never reached
		// it.
		assertEquals(List.of("ann", "all", -1), cid.next(List.class));
		// no other player: the command is handled, nothing is sent
		assertTrue(new PrivateMessage(new BasicEventList<PBGame.Client>(), ann.chat).process("/pm @bob psst", null));
	}

	@Test
	void buddiesAreAddedAndRemoved() throws Exception {
		Session ann = session("ann"), bob = session("bob");
		int bobId = bob.user.getWebsiteID();
		// subscribe brings the first contact list, and each add or remove sends a new one.
		ann.lobby.subscribe();
		assertFalse(ann.next(ContactList.class).contains(bobId));
		ann.lobby.addBuddy(bobId, "bob");
		assertEquals("bob", ann.next(ContactList.class).getByID(bobId).getName());
		assertTrue(ann.lobby.buddyExists(bobId));
		ann.lobby.removeBuddy(bobId);
		assertFalse(ann.next(ContactList.class).contains(bobId));
	}

	@Test
	void invitationsAreDeniedAndAccepted() throws Exception {
		Session ann = session("ann"), bob = session("bob");
		// Invitations carry DATA to the other session's player; denying one sends "denied" back to
		// the inviter.
		ann.lobby.getInvitationClient().sendInvitation(bob.user.getPlayer(), DATA);
		PBGame.Invitation inv = bob.next(PBGame.Invitation.class);
		assertEquals("ann", inv.getFrom().getName());
		bob.lobby.getInvitationClient().denyInvitation(inv);
		assertEquals("denied", ann.next(String.class));

		ann.lobby.getInvitationClient().sendInvitation(bob.user.getPlayer(), DATA);
		bob.lobby.getInvitationClient().acceptInvitation(bob.next(PBGame.Invitation.class));
		// Accepting gives both sides the same game id and password; each then selects the table,
		// the inviter's game joining and the other's getting both players.
		Map.Entry<?, ?> table = ann.next(Map.Entry.class);
		assertEquals(table, bob.next(Map.Entry.class));
		ann.lobby.selectTable((Integer) table.getKey(), (String) table.getValue(), PREFS);
		assertTrue(game(ann).contains("game.join"));
		bob.lobby.selectTable((Integer) table.getKey(), (String) table.getValue(), PREFS);
		assertTrue(game(bob).contains("game.setPlayers [ann, bob]"));
	}

	@Test
	void tablesAreCreatedJoinedAndLurked() throws Exception {
		Session ann = session("ann"), bob = session("bob"), cid = session("cid");
		// A named table with a password shows as locked; its creator's game gets the players, id
		// 0, leadership and the table id before create.
		ann.lobby.createTable(GameDetail.newBuilder().setName("t1").setPassword("pw").build(), DATA, PREFS);
		List<String> created = game(ann);
		bob.lobby.askForTableList();
		PBGame.Table t = bob.next(PBGame.Table[].class)[0];
		assertEquals(List.of("game.setPlayers [ann]", "game.setMyID 0", "game.setTableLeader true", "game.setTableId " + t.getId(), "game.create"), created);
		assertTrue(t.getLocked());

		// A wrong password comes back as the server's ERR_BAD_PASSWORD alert; the right one seats
		// the player as id 1, and observing gives id -1 and lurk.
		bob.lobby.selectTable(t.getId(), "bad", PREFS);
		assertEquals(StandInGameServer.ERR_BAD_PASSWORD, bob.next(Integer.class));
		bob.lobby.selectTable(t.getId(), "pw", PREFS);
		assertEquals(List.of("game.setPlayers [ann, bob]", "game.setMyID 1", "game.join"), game(bob));
		cid.lobby.observeTable(t.getId());
		assertEquals(List.of("game.setPlayers [ann, bob]", "game.setMyID -1", "game.lurk"), game(cid));
	}

	@Test
	void aPlayerWhoseProgramEndedAtATableResumesItsSeat() throws Exception {
		Session ann = session("ann"), bob = session("bob"), cid = session("cid");
		// This session asks for the table list so that the loop below has table lists to read.
		cid.lobby.askForTableList();
		ann.lobby.createTable(GameDetail.getDefaultInstance(), DATA, PREFS);
		game(ann);
		bob.lobby.joinOrCreateTable(DATA, PREFS);
		game(bob);
		// Removed from sessions before disconnecting, so teardown does not touch the closed
		// client; the loop below reads table lists until player 0 of the first table shows as
		// hot-swapped, and next fails after 5 s without news.
		sessions.remove(ann);
		ann.client.disconnect();
		// the lobby is told the table keeps her seat
		while (List.of(cid.next(PBGame.Table[].class)).stream().noneMatch(t -> t.getPlayers(0).getHotSwapped())) {
		}
		Session again = session("ann");
		// The new login is resumable, and resurrecting gives back seat id 0 with setResurrected
		// before resurrect.
		assertTrue(again.user.isResumable());
		again.lobby.resurrectNow(PREFS);
		assertEquals(List.of("game.setPlayers [ann, bob]", "game.setMyID 0", "game.setResurrected true", "game.resurrect"), game(again));
	}

	@Test
	void trialAccountsPlayNoMoreThanTheirGames() throws Exception {
		Session cid = session("cid");
		// The first game uses the trial account's single game; game() waited for the dispatch
		// thread to end, so dispatch starts again before the next request.
		cid.lobby.joinOrCreateTable(DATA, PREFS);
		assertFalse(game(cid).isEmpty());
		cid.dispatch();
		cid.lobby.createTable(GameDetail.getDefaultInstance(), DATA, PREFS);
		// The second table is refused with ERR_TRIAL_OVER.
		assertEquals(StandInGameServer.ERR_TRIAL_OVER, cid.next(Integer.class));
	}

	@Test
	void shutdownEndsWhenThePeerResetTheConnection() throws Exception {
		// A local listener with a backlog of 1; SO_LINGER 0 makes close reset the connection
		// instead of ending it normally.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetworkLayer layer = new NetworkLayer(new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort()));
			Socket peer = listener.accept();
			peer.setSoLinger(true, 0);
			peer.close();
			((Thread) layer.getReader()).join(5000);
			// The reader thread first gets up to 5 s to end on the reset; shutdown must then
			// finish within 5 s.
			assertTimeoutPreemptively(Duration.ofSeconds(5), layer::shutdown);
		}
	}

	@Test
	void aLostServerIsADisconnection() throws Exception {
		StandInGameServer other = new StandInGameServer(StandInGameServer.readUsers(users), 10, ProtocolVersion.getInstance().getProtocolVersion(), 1);
		Session ann = new Session();
		// The server closes right after a successful login; a new lobby on that client, with no
		// contact lists, must throw DisconnectException from dispatch.
		assertEquals(LoginResult.LOGIN_OK, ann.login(other.start(0), "ann", "annpw"));
		other.close();
		assertThrows(DisconnectException.class, () -> new LobbyClient(ann.client, null, null).dispatch());
	}
}
