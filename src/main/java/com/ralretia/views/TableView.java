/*
 * The table screen fills its player list from the game on init, wires up the chat, and starts a
 * reader thread named table. That thread takes each request from the client: table updates replace
 * the player list, chat goes to the chat client, and server errors go to the lobby's chat. The
 * reader stops when the server answers the leave this view sent, matched by request id, or reports
 * a leave with no players; it then closes the view. UI actions send the leave or ask the lobby to
 * kick the selected player.
 */
package com.ralretia.views;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;

import com.ralretia.applet.Control;
import com.ralretia.applet.DisconnectException;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.client.ChatClient;
import com.ralretia.client.LobbyClient;
import com.ralretia.client.OnlineClient;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.PBRequest.TableRequest.Type;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.ui.controls.DOWTableFormat;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.renderers.PlayerCellRenderer;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * A table: its players and its chat; the leader may kick a player; "leave" goes back to the
 * lobby. It reads the server on its own thread until the server confirms the leave (or a kick).
 */
public class TableView extends RespectAspectRatioView {

	private final LobbyClient fLobby;
	private final OnlineClient fClient;
	private final ChatClient fChat;
	private final TableGame fGame;
	private final EventList<PBGame.Player> fPlayers = new BasicEventList<PBGame.Player>();
	private final ListSelectionModel fSelection = new DefaultListSelectionModel();
	private ChatControlHandler fChatHandler;
	/**
	 * The id of the leave request sent, or -1 until one is sent. It is volatile because the UI
	 * thread writes it and the reader thread compares it.
	 */
	private volatile int fLeave = -1;

	public TableView(LobbyClient lobby, OnlineClient client) {
		super(new Dimension(800, 600), new Dimension(800, 600), null);
		fLobby = lobby;
		fClient = client;
		fChat = lobby.getChatClient();
		// The lobby's game must be a TableGame, or this cast throws ClassCastException.
		fGame = (TableGame) lobby.getGame();
	}

	@Override
	public String getUIFile() {
		return getUIFile("table");
	}

	@Override
	public String getMessageFile() {
		return getMessageFile("table");
	}

	@Override
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		return null;
	}

	@Override
	public void init() throws IOException {
		// Needs no write lock, because the reader thread that also writes this list has not
		// started yet.
		fPlayers.addAll(fGame.getPlayers());
		EventListControl players = (EventListControl) getControlByName("players");
		players.setModel(new EventListModel<PBGame.Player>(fPlayers, new PlayerFormat()), fSelection);
		players.setModelColumnRenderer(0, new PlayerCellRenderer(players));
		fChatHandler = new ChatControlHandler(this, fChat);
		fChatHandler.init();
		ChatContentStore.getInstance().init(fChatHandler);
		fChatHandler.preventPrivateMessages();
		((StaticTextControl) getControlByName("title")).setText(getStrings().getProperty(fGame.isLurking() ? "table.lurking" : "table.playing"));
		super.init();
		// Started last, so the controls and chat handler the reader uses already exist when the
		// first request arrives.
		new Thread(this::read, "table").start();
	}

	/** One column: the player. */
	private class PlayerFormat implements TableFormat<PBGame.Player>, DOWTableFormat {
		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int column) {
			return getStrings().getProperty("column.player");
		}

		public Object getColumnValue(PBGame.Player p, int column) {
			return p;
		}

		public int getColumnSize(int column) {
			return 100;
		}

		public int getMinColumnSize(int column) {
			return 20;
		}

		public EventListModel.Orientation getColumnOrientation(int column) {
			return EventListModel.Orientation.LEFT;
		}
	}

	/** Reads the server while at the table: player changes, chat, and the end of the stay. */
	private void read() {
		try {
			// Interruption or a disconnect ends the loop without a message, and close follows
			// either way.
			while (isRunning()) {
				GameRequest r = fClient.interruptibleDequeue();
				if (r instanceof ClientTableRequest) {
					ClientTableRequest t = (ClientTableRequest) r;
					// Since && binds tighter than ||, this ends on the reply to our own leave, or
					// on any LEAVE update whose player list is empty.
					if (r.id() == fLeave || t.getTableRequestType() == Type.LEAVE && t.getPlayers().isEmpty()) {
						break;
					}
					// Keeps the game's players in step with the list shown.
					fGame.setPlayers(t.getPlayers());
					// The write lock keeps the UI from reading the list between clear and addAll,
					// when it would see it empty.
					fPlayers.getReadWriteLock().writeLock().lock();
					try {
						fPlayers.clear();
						fPlayers.addAll(t.getPlayers());
					} finally {
						fPlayers.getReadWriteLock().writeLock().unlock();
					}
				} else if (r instanceof ChatRequest) {
					fChat.handle((ChatRequest) r, fGame);
				} else if (r instanceof ServerErrorRequest) {
					// said in the chat, whose content the lobby the player goes back to shows too
					fLobby.getController().chatError("lobby.error." + ((ServerErrorRequest) r).getErrorID(), new Object[0]);
				}
				// Repaints after every request, including those that match no branch.
				repaint();
			}
		} catch (InterruptedException | DisconnectException e) {
		} finally {
			// Runs on every exit path, including the break on leave.
			close();
		}
	}

	/** Typing with no control focused goes to the chat field. */
	@Override
	public void keyPressed(KeyEvent e) {
		// The chat handler sees the key before the view's own handling.
		fChatHandler.keyPressed(e);
		super.keyPressed(e);
	}

	@Override
	public void actionPerformed(Object source, String action, InputEvent e) {
		// Both super and the chat handler see every action before the table's own actions are
		// checked.
		super.actionPerformed(source, action, e);
		fChatHandler.actionPerformed(source, action, e);
		if (action.equals("table.leave")) {
			ClientTableRequest leave = new ClientTableRequest(PBRequest.TableRequest.newBuilder().setType(Type.LEAVE).setTableId(fGame.getTableId()).build());
			// The id is recorded before writing, so the server's reply cannot reach the reader
			// before fLeave holds the id to match.
			fLeave = leave.id();
			fClient.write(leave);
		} else if (action.equals("table.kick") && fGame.isTableLeader()) {
			// The lowest selected row, or -1 with no selection. The range check rejects -1, and
			// also a row that vanished when an update shrank the list.
			int row = fSelection.getMinSelectionIndex();
			if (row >= 0 && row < fPlayers.size()) {
				fLobby.kick(new Player(fPlayers.get(row).getId(), fPlayers.get(row).getName()));
			}
		}
	}

	/** Quitting from the table leaves the server too. */
	@Override
	public void shutdown() {
		super.shutdown();
		// Disconnects only after the view's own shutdown has run.
		fClient.disconnect();
	}
}
