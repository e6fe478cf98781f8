/*
 * Runs two client programs against one StandInGameServer. Each Program starts the out-of-game
 * state machine at the login screen on a daemon thread. The installer passed to OnlineScreens
 * readies every view and queues it, so the test takes views in the order the machine shows them.
 * The test acts on the views from its own thread, and because server updates arrive asynchronously
 * it waits for their effects with await. Both players log in and see each other, chat publicly and
 * privately, deny, cancel and lose invitations, share a table, leave it and return to the lobby.
 */
package com.ralretia.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.applet.ChatControl;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.applet.View;
import com.ralretia.application.AbstractOutOfGameFSM;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.client.ConnectedUser.LoginResult;
import com.ralretia.game.ProtocolVersion;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.awt.AWTGraphicContext;
import com.ralretia.stubs.server.StandInGameServer;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Config;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two programs' online screens against the stand-in server, as the out-of-game state machine runs them. */
class OnlineScreensTest {

	/** One program: its state machine on its own thread, each view it installs handed over. */
	static class Program {
		/**
		 * Hands views from the state machine's thread to the test thread.
		 */
		final BlockingQueue<View> views = new LinkedBlockingQueue<View>();

		Program(int port) {
			Config config = new Config();
			config.setProperty(LoginView.PORT, "" + port);
			// Checked exceptions from installing are rethrown unchecked, and the view is queued
			// only after installUI and init succeed.
			OnlineScreens screens = new OnlineScreens(config, v -> {
				try {
					v.setControlFactory(new AppsControlFactory());
					v.installUI();
					v.init();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				views.add(v);
			}, null);
			Thread t = new Thread(new AbstractOutOfGameFSM() {
				protected State getInitialState() {
					return screens.login();
				}
			}::run);
			// Daemon, so a machine that never ends does not keep the test JVM alive.
			t.setDaemon(true);
			t.start();
		}

		<V extends View> V next(Class<V> kind) throws InterruptedException {
			// Waits at most 5 seconds. On timeout poll gives null, which the cast passes through,
			// while a view of another class makes the cast throw ClassCastException.
			return kind.cast(views.poll(5, TimeUnit.SECONDS));
		}
	}

	/**
	 * Checks the condition up to 100 times, 50 ms apart, about 5 seconds in all, then asserts it
	 * so that a timeout fails the test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static int rows(View v, String list) {
		return ((EventListControl) v.getControlByName(list)).getNrOfRows();
	}

	/** Lays out and paints the screen, as the frame does; returns the strings drawn, "red " before those drawn red. */
	static List<String> paint(View v) {
		List<String> drawn = new ArrayList<String>();
		v.layout();
		v.paint(new Recorder(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics(), drawn));
		return drawn;
	}

	/**
	 * Records each drawn string in paint order while still drawing it to the image.
	 */
	static class Recorder extends AWTGraphicContext {
		final List<String> drawn;

		Recorder(Graphics g, List<String> drawn) {
			super(g);
			this.drawn = drawn;
		}

		/**
		 * Child contexts are Recorders on the same list, so strings that controls draw through a
		 * created context are recorded too.
		 */
		public GraphicContext create(int x, int y, int w, int h) {
			return new Recorder(((Graphics) getNativeContext()).create(x, y, w, h), drawn);
		}

		public void drawString(String s, int x, int y) {
			drawn.add((Color.RED.equals(getColor()) ? "red " : "") + s);
			super.drawString(s, x, y);
		}
	}

	/**
	 * Types into the chat field, then fires chat.send on the test thread.
	 */
	static void say(View v, String text) {
		((TextFieldControl) v.getControlByName("chattext")).setText(text);
		v.actionPerformed(null, "chat.send", null);
	}

	/**
	 * True only for a whole chat line equal to the given one, mark codes such as %r included.
	 */
	static boolean chatHas(View v, String line) {
		for (String l : ((ChatControl) v.getControlByName("chat")).getContent()) {
			if (l.equals(line)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void twoPlayersMeetChatAndShareATable(@TempDir Path dir) throws Exception {
		LoginViewTest.useClasspathUIFiles();
		StandInGameServer server = new StandInGameServer(StandInGameServer.readUsers(Files.writeString(dir.resolve("users"), "ann annpw\nbob bobpw\n").toString()),
				10, ProtocolVersion.getInstance().getProtocolVersion(), 0);
		int port = server.start(0);
		try {
			Program one = new Program(port), two = new Program(port);
			assertEquals(LoginResult.LOGIN_OK, one.next(LoginView.class).login("ann", "annpw"));
			LobbyView ann = one.next(LobbyView.class);
			assertEquals(LoginResult.LOGIN_OK, two.next(LoginView.class).login("bob", "bobpw"));
			LobbyView bob = two.next(LobbyView.class);
			// Each lobby must list both players before chat and invitations are tried.
			await(() -> rows(ann, "players") == 2 && rows(bob, "players") == 2);

			say(bob, "hello");
			await(() -> chatHas(ann, "bob: hello"));
			paint(ann);
			bob.getChat().setLastChat(0);
			say(bob, "/pm @ann psst");
			await(() -> chatHas(ann, "*bob: %r@ann: psst"));
			// a line naming the reader is drawn red, without its mark
			List<String> drawn = paint(ann);
			// The double space in "red  @ann: psst" is the "red " prefix followed by a drawn
			// segment that begins with a space.
			assertTrue(drawn.contains("red *bob:") && drawn.contains("red  @ann: psst") && drawn.stream().noneMatch(s -> s.contains("%r")), drawn.toString());

			for (int i = 0; i < 2; i++) {
				// Row order is not fixed, so bob's row is found by player name before inviting.
				if (((PBLobby.LobbyClient) ((EventListControl) ann.getControlByName("players")).getModel().getElementAt(i)).getClient().getPlayer().getName().equals("bob")) {
					((EventListControl) ann.getControlByName("players")).select(i);
				}
			}
			ann.actionPerformed(null, "lobby.invite", null);
			// The deny control shows on bob's lobby once the invitation reaches him.
			await(() -> bob.getControlByName("deny").isVisible());
			bob.actionPerformed(null, "lobby.deny", null);
			await(() -> "bob denied your invitation.".equals(((StaticTextControl) ann.getControlByName("message")).getText()));
			// cancelled by ann, then by her leaving the lobby for a table
			ann.actionPerformed(null, "lobby.invite", null);
			await(() -> bob.getControlByName("deny").isVisible());
			ann.actionPerformed(null, "lobby.cancelinvitation", null);
			await(() -> !bob.getControlByName("deny").isVisible() && "The invitation was cancelled.".equals(((StaticTextControl) bob.getControlByName("message")).getText()));
			ann.actionPerformed(null, "lobby.invite", null);
			await(() -> bob.getControlByName("deny").isVisible());

			ann.actionPerformed(null, "lobby.create", null);
			TableView annTable = one.next(TableView.class);
			await(() -> !bob.getControlByName("deny").isVisible());
			await(() -> rows(bob, "tables") == 1);
			((EventListControl) bob.getControlByName("tables")).select(0);
			bob.actionPerformed(null, "lobby.join", null);
			TableView bobTable = two.next(TableView.class);
			// Both tables list both players once the join has reached ann.
			await(() -> rows(annTable, "players") == 2 && rows(bobTable, "players") == 2);

			paint(annTable);
			bobTable.actionPerformed(null, "table.leave", null);
			LobbyView bobAgain = two.next(LobbyView.class);
			// Leaving takes bob back to a new LobbyView, where ann's table is still listed.
			await(() -> rows(annTable, "players") == 1 && rows(bobAgain, "tables") == 1);

			// after watching a table, bob's lobby chat reaches ann again (only the reader marks her name)
			((EventListControl) bobAgain.getControlByName("tables")).select(0);
			bobAgain.actionPerformed(null, "lobby.lurk", null);
			// Watching opens a TableView too, which is left at once to get bob back into the
			// lobby.
			two.next(TableView.class).actionPerformed(null, "table.leave", null);
			LobbyView bobBack = two.next(LobbyView.class);
			annTable.actionPerformed(null, "table.leave", null);
			LobbyView annAgain = one.next(LobbyView.class);
			bobBack.getChat().setLastChat(0);
			say(bobBack, "back, ann");
			await(() -> chatHas(annAgain, "bob: %rback, ann"));
			bobBack.actionPerformed(null, "lobby.quit", null);
		} finally {
			server.close();
		}
	}
}
